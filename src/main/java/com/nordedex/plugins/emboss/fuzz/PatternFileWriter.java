/*
 * Writes a motif map to a temporary pattern file that is deleted when the JVM exits. Each map
 * entry becomes two lines: a header holding ">" and the key, with an optional mismatch tag, then
 * the pattern. Entries are written in the map's iteration order, and any write failure is rethrown
 * as a DocumentOperationException.
 */
package com.nordedex.plugins.emboss.fuzz;

import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Map;

/**
 * Writes fuzz pattern files
 */
class PatternFileWriter {

    static File writePatternFile(Map<String,MotifInfo> motifs) throws DocumentOperationException {
        File outputFile = FuzzUtils.createTempFile("fuzzin", ".pat");
        writeMotifs(outputFile, motifs);
        return outputFile;
    }

    private static void writeMotifs(File file, Map<String, MotifInfo> motifs) throws DocumentOperationException {
        FileWriter writer = null;
        try {
            writer = new FileWriter(file);
            for (Map.Entry<String, MotifInfo> entry : motifs.entrySet()) {
                writeMotifEntry(writer, entry);
            }
        } catch (IOException e) {
            throw new DocumentOperationException(e.getMessage(), e);
        } finally {
            // Runs on both success and failure; closing also flushes the written records, and a
            // failure to close is ignored.
            FuzzUtils.closeQuietly(writer);
        }
    }

    private static void writeMotifEntry(Writer writer, Map.Entry<String, MotifInfo> outEntry) throws IOException {
        String motifRecordHeader = ">" + outEntry.getKey();
        MotifInfo motifInfo = outEntry.getValue();
        // The tag is added only for a positive count: key "m1" with 2 mismatches gives ">m1
        // <mismatch=2>", and with 0 mismatches gives ">m1".
        if (motifInfo.mismatches > 0) {
            motifRecordHeader += " <mismatch=" + motifInfo.mismatches + ">";
        }
        writer.write(motifRecordHeader + LINE_SEPARATOR + motifInfo.pattern + LINE_SEPARATOR);
    }

    /**
     * Records are ended with the platform line separator.
     */
    private static String LINE_SEPARATOR = System.getProperty("line.separator");
}

package com.nordedex.plugins.emboss.fuzz;

import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotation;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.implementations.SequenceExtractionUtilities;
import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A reader for hit files produced by the EMBOSS fuzznuc and fuzzpro programs.
 * The file content is parsed into Geneious sequence annotations.
 */
class HitFileReader {

    private final MotifHitBuilder hitParser;
    private final List<SequenceAnnotation> annotations;

    /**
     * Read the given file and parse the result into a list of annotations.
     * @param sequence which was searched
     * @param inputFile hit information for this sequence - produced by fuzznuc or fuzzpro
     * @param searchedComplement whether or not the complement strand was searched
     * @param fuzzRunner fuzz runner that was used to do the search
     * @throws DocumentOperationException if the input file couldn't be read.
     */
    HitFileReader(SequenceDocument sequence, File inputFile,
                  boolean searchedComplement, FuzzRunner fuzzRunner) throws DocumentOperationException {

        // Built before the file is opened, so it is ready for the first hit line.
        hitParser = new MotifHitBuilder(sequence, searchedComplement, fuzzRunner);

        FileReader reader = null;
        try {
            reader = new FileReader(inputFile);

            List<SequenceAnnotation> unadjustedAnnotations = readHits(new BufferedReader(reader));
            // Hit coordinates are passed through adjustAnnotationsForGaps against the document's
            // own sequence string before being stored.
            annotations = SequenceExtractionUtilities.adjustAnnotationsForGaps(
                    sequence.getSequenceString(), unadjustedAnnotations);
        } catch (IOException e) {
            throw new DocumentOperationException(e.getMessage(), e);
        } finally {
            // Closes the FileReader underneath the BufferedReader; the BufferedReader holds no
            // resource of its own.
            FuzzUtils.closeQuietly(reader);
        }
    }

    List<SequenceAnnotation> getAnnotations() {
        return annotations;
    }

    private List<SequenceAnnotation> readHits(BufferedReader reader)
            throws IOException, DocumentOperationException {

        // A file without a HitCount line yields no annotations rather than an error.
        if (!seekLinePrefix(reader, "# HitCount:")) {
            return Collections.emptyList();
        }

        // seekLinePrefix rewinds to the matching line, so this readLine returns the "# HitCount:"
        // line itself.
        int hitCount = parseHitCount(reader.readLine());
        // The hit table header begins with two spaces then "Start". Without it, the result is
        // empty even if HitCount was non-zero.
        if (!seekLinePrefix(reader, "  Start")) {
            return Collections.emptyList();
        }

        // skip the header line
        reader.readLine();

        return readHitRecords(reader, hitCount);
    }

    /**
     * Expects "# HitCount: N"; for example, "# HitCount: 3" gives 3. A non-numeric remainder
     * becomes a DocumentOperationException.
     */
    private static int parseHitCount(String hitCountLine) throws DocumentOperationException {
        try {
            return Integer.parseInt(hitCountLine.substring("# HitCount: ".length()));
        } catch (RuntimeException e) {
            throw new DocumentOperationException(e.getMessage(), e);
        }
    }

    /**
     * Reads exactly hitCount lines after the header. One line may yield more than one annotation,
     * so the result can be longer than hitCount.
     */
    private List<SequenceAnnotation> readHitRecords(BufferedReader reader, int hitCount)
            throws IOException, DocumentOperationException {

        List<SequenceAnnotation> hits = new ArrayList<SequenceAnnotation>();
        String line = reader.readLine();
        for (int i = 0; i < hitCount; i++) {
            hits.addAll(hitParser.createAnnotations(line));
            line = reader.readLine();
        }
        return hits;
    }

    /**
     * Position the reader at the first line found which starts with the prefix,
     * so that the next read returns that line.
     * @return true if a line with the prefix was found, or false if no such line was found
     */
    private static boolean seekLinePrefix(BufferedReader reader, String prefix) throws IOException {
        // Each pass marks before reading the next line, so reset() rewinds to the start of the
        // line that matched.
        String line = reader.readLine();

        while (line != null && !line.startsWith(prefix)) {
            // The read-ahead limit needs to be greater than the longest line in the file.
            reader.mark(999); // reset should now back up to the start of the next line
            line = reader.readLine();
        }
        reader.reset();
        return line != null;
    }
}

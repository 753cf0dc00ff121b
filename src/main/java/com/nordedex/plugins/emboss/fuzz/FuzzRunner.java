package com.nordedex.plugins.emboss.fuzz;

import com.nordedex.geneious.publicapi.documents.sequence.SequenceCharSequence;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;
import com.nordedex.geneious.publicapi.utilities.Execution;
import com.nordedex.geneious.publicapi.utilities.FileUtilities;
import com.nordedex.geneious.publicapi.utilities.GeneralUtilities;
import com.nordedex.geneious.publicapi.utilities.SequenceUtilities;
import com.nordedex.plugins.emboss.EmbossRunner;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jebl.evolution.sequences.SequenceType;
import jebl.util.ProgressListener;

/**
 * Runner for fuzz, which is the core of fuzznuc and fuzzpro.
 * This class takes sequence as input, runs the appropriate executable for the alphabet (nuc or pro),
 * and returns the output file, which can be processed by the hit file parser.
 */
class FuzzRunner {

    /**
     * Set once in the constructor and reused by every runFuzz call.
     */
    private final FuzzOptions options;

    /**
     * Built once from the pattern file written in the constructor, so all runs on this runner
     * search the same motifs.
     */
    private final List<String> patternArguments;
    private final String       programName;

    Map<String, MotifInfo> motifs;

    /**
     * Writes the motif pattern file straight away, so a runner cannot exist without one. Failure
     * to write it surfaces here as a DocumentOperationException.
     */
    FuzzRunner(SequenceDocument.Alphabet alphabet, FuzzOptions options) throws DocumentOperationException {
        this.options = options;
        motifs = options.getMotifInfo();
        File patFile = PatternFileWriter.writePatternFile(motifs);
        // The "@" prefix makes fuzz take the patterns from the named file rather than from the
        // argument itself.
        patternArguments = Arrays.asList("-pattern", "@" + patFile.getPath());
        programName = FuzzUtils.getProgramName(alphabet);
    }

    /**
     * Run fuzz, which searches for pattern matches in the given sequence.
     *
     * @param sequence sequence to search for patterns
     * @param searchComplement whether to search the reverse strand
     * @return the output file written by fuzz
     * @throws com.nordedex.geneious.publicapi.plugin.DocumentOperationException if the operation fails
     */
    File runFuzz(SequenceDocument sequence, boolean searchComplement) throws DocumentOperationException {

        List<String> arguments = new ArrayList<String>();

        File temporarySequenceFile;
        FileWriter sequenceFileWriter = null;
        try {
            SequenceCharSequence chars = sequence.getCharSequence();
            temporarySequenceFile = FileUtilities.createTempFile("fuzzInput", ".sequence", true);
            sequenceFileWriter = new FileWriter(temporarySequenceFile);
            BufferedWriter fuzzInputWriter = new BufferedWriter(sequenceFileWriter);

            SequenceType sequenceType = SequenceUtilities.getSequenceType(sequence);
            writeSequence(sequenceType, chars, fuzzInputWriter);

            // circular sequences are written twice so that matches across the origin are found
            if(sequence.isCircular())  {
                writeSequence(sequenceType, chars, fuzzInputWriter);
            }

            // Closing the buffered writer flushes it. If only the underlying FileWriter were
            // closed in the finally block, buffered residues would never reach the file.
            fuzzInputWriter.close();
        } catch (IOException e) {
            throw new DocumentOperationException("Error writing temp input file", e);
        } finally {
            // Runs on both paths, so the file handle is released even when writing fails.
            GeneralUtilities.attemptClose(sequenceFileWriter);
        }


        // "plain" format matches what writeSequence produces: bare residues with no header line.
        arguments.addAll(Arrays.asList("-sequence", temporarySequenceFile.getAbsolutePath(), "-sformat1",  "plain"));
        arguments.addAll(patternArguments);

        // Deleted when the JVM exits, not when this method returns, because the caller still has
        // to parse it.
        File outFile = FuzzUtils.createTempFile("fuzzout", "." + programName);
        arguments.addAll(Arrays.asList("-outfile", outFile.getPath()));

        if (searchComplement) {
            arguments.add("-sreverse1");
        }


        // No standard input is given; fuzz reads the sequence from the temporary file.
        int exitCode = EmbossRunner.execute(programName, arguments, null, options, createSilentListener(), ProgressListener.EMPTY);

        // Any non-zero exit code becomes an exception, so callers only ever get an output file
        // from a zero exit.
        checkExitStatus(programName, exitCode);

        return outFile;
    }

    /**
     * Writes the residues in 4096-character pieces with no line breaks between them, so the file
     * holds one unbroken line. For example, length 10000 gives 3 pieces: 0-4096, 4096-8192 and
     * 8192-10000. An exact multiple such as 8192 also gives 3, the last one empty. An empty
     * sequence writes one empty piece.
     */
    private static void writeSequence(SequenceType sequenceType, CharSequence sequence, BufferedWriter writer) throws IOException {
        int sequenceDisplayChunkSize = 4 * 1024;
        int numLines = sequence.length() / sequenceDisplayChunkSize + 1;

        for (int lineNumber = 0; lineNumber < numLines; lineNumber++) {
            final String line = sequence.subSequence(lineNumber * sequenceDisplayChunkSize,
                                                     Math.min((lineNumber+1)*sequenceDisplayChunkSize, sequence.length())).toString();
            // '?' is replaced by the alphabet's maximal ambiguity symbol before writing.
            writer.write(SequenceUtilities.replaceQuestionMarksWithMaximalAmbiguitySymbol(sequenceType, line));
        }
    }

    private static void checkExitStatus(String programName, int exitCode)
            throws DocumentOperationException {

        if (exitCode != 0) {
            throw new DocumentOperationException("Operation failed; " + programName +
                    " encountered an unknown error.");
        }
    }

    /**
     * Only stdoutWritten is overridden, so fuzz's standard output lines are discarded.
     */
    private static Execution.OutputListener createSilentListener() {

        return new EmbossRunner.StderrCollector() {
            public void stdoutWritten(String line) { }
        };
    }
}

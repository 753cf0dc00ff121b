/*
 * Runs the external "marscan" tool on each selected nucleotide sequence and returns a list of
 * annotations for each sequence entry. Sequence data comes from EmbossUtilities.filterSequences
 * with no characters removed. Each non-empty sequence goes to EmbossRunner along with the -filter
 * argument and a collector that ignores stdout. A non-zero exit code becomes a
 * DocumentOperationException carrying the stderr text. After the loop, if the found flag is still
 * false, a message dialog is posted to the Swing event thread.
 */
package com.nordedex.plugins.emboss;

import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.documents.sequence.NucleotideSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotation;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;
import com.nordedex.geneious.publicapi.plugin.DocumentSelectionSignature;
import com.nordedex.geneious.publicapi.plugin.GeneiousActionOptions;
import com.nordedex.geneious.publicapi.plugin.Options;
import com.nordedex.geneious.publicapi.plugin.SequenceAnnotationGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import jebl.util.CompositeProgressListener;
import jebl.util.ProgressListener;

class MarscanAnnotationGenerator extends SequenceAnnotationGenerator {
    /**
     * Name of the executable that EmbossRunner launches.
     */
    private String applicationName = "marscan";

    public GeneiousActionOptions getActionOptions() {
        return null;
    }

    public String getHelp() {
        return null;
    }

    /**
     * Accepts one or more nucleotide sequence documents.
     */
    public DocumentSelectionSignature[] getSelectionSignatures() {
        return new DocumentSelectionSignature[] {
                new DocumentSelectionSignature(
                        new DocumentSelectionSignature.DocumentSelectionSignatureAtom(
                                NucleotideSequenceDocument.class, 1, Integer.MAX_VALUE)
                )
        };
    }

    public List<List<SequenceAnnotation>> generateAnnotations(AnnotatedPluginDocument[] documents, SelectionRange selectionRange, ProgressListener progressListener, Options options) throws DocumentOperationException {
        List<List<SequenceAnnotation>> annotations = new ArrayList<List<SequenceAnnotation>>();
        
        List<String> args = new ArrayList<String>();
        // EMBOSS's -filter qualifier makes the tool read its sequence from standard input and
        // write to standard output, which matches passing the sequence string straight to
        // EmbossRunner.
        args.add("-filter");
        boolean foundAtLeastOneScar = false;
        // Left empty, so filterSequences removes no characters.
        List<Character> charactersToFilterOut = new ArrayList<Character>();
        Map<SequenceDocument, String> sequenceData = EmbossUtilities.filterSequences(documents, charactersToFilterOut);

        // One progress subtask for each entry in the map returned by filterSequences.
        CompositeProgressListener compositeProgressListener = new CompositeProgressListener(progressListener, sequenceData.size());
        int count = 0;
        for (String sequence : sequenceData.values()) {
            compositeProgressListener.beginSubtask();
            // The document name is picked by the position of the entry: count goes up by one per
            // entry and indexes into documents.
            compositeProgressListener.setMessage("Predicting signal cleavage sites of "+documents[count++].getName());
            // Empty sequences skip the tool run but still add an empty list, so the result keeps
            // one list per entry.
            if (sequence.length() > 0) {
                // The stdout override has an empty body, so the tool's standard output is thrown
                // away; stderr is still gathered through getStderr.
                EmbossRunner.StderrCollector collector = new EmbossRunner.StderrCollector() {
                    @Override
                    public void stdoutWritten(String s) {

                    }


                };

                int exitCode = EmbossRunner.execute(applicationName, args, sequence, options, collector, compositeProgressListener);

                // Cancelling returns null and drops any lists built so far.
                if (compositeProgressListener.isCanceled()) {
                    return null;
                }

                String stderr = collector.getStderr();
                // With a non-zero exit, the stderr text becomes the exception message when there
                // is any; otherwise a generic message is used.
                if (exitCode != 0) {
                    if (stderr.length() > 0) {
                        throw new DocumentOperationException(stderr);
                    }                                       
                    throw new DocumentOperationException("Operation failed, sigcleave encountered an unknown error");
                }

                List<SequenceAnnotation> scars = new ArrayList<SequenceAnnotation>();

                if (!scars.isEmpty()) {
                    foundAtLeastOneScar = true;
                }

                annotations.add(scars);
            } else {
                annotations.add(Collections.<SequenceAnnotation>emptyList());
            }
        }
        if (!foundAtLeastOneScar) {
            // invokeLater runs the dialog on the Swing event thread instead of the thread that
            // generates annotations.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    JOptionPane.showMessageDialog(null, "No signal cleavage sites were found");
                }
            });
        }
        return annotations;
    }


}

/*
 * Makes shuffled copies of the selected nucleotide or protein sequences by running shuffleseq.
 * getOptions builds the form that holds the "numberOfShuffles" integer, and performOperation reads
 * that key into the command line, so the options must come from getOptions. Each document is
 * filtered on its own, with '?' removed, and each of its sequences is shuffled. Every output
 * sequence becomes a new sequence document with a unique name and the source's type and
 * description. The shuffled sequences of each source document are then wrapped into result
 * documents through EmbossUtilities.splitIntoDocuments, and the results of all documents are
 * returned together.
 */
package com.nordedex.plugins.emboss;

import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.documents.DocumentUtilities;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.plugin.DocumentOperation;
import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;
import com.nordedex.geneious.publicapi.plugin.DocumentSelectionSignature;
import com.nordedex.geneious.publicapi.plugin.GeneiousActionOptions;
import com.nordedex.geneious.publicapi.plugin.Options;
import com.nordedex.geneious.publicapi.utilities.SequenceUtilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jebl.util.CompositeProgressListener;
import jebl.util.ProgressListener;

/**
 * Uses EMBOSS shuffleseq to randomly shuffle the sequence ordering
 */
class ShuffleSequenceOperation extends DocumentOperation {
    /**
     * Puts the action in the Sequence main menu, with the HTML text as its description.
     */
    public GeneiousActionOptions getActionOptions() {
        return new GeneiousActionOptions("Generate Shuffled Sequences...", "<html>" +
                "Uses the EMBOSS tool <b>shuffleseq</b> to randomly shuffle (reorder) a sequence.<br>" +
                "Only the ordering is changed, no bases or residues are added or removed.</html>",
                null, null, GeneiousActionOptions.MainMenu.Sequence, false, false, null, true);
    }

    public String getHelp() {
        return "Select any number of nucleotide or protein sequences to shuffle the composition of.";
    }

    /**
     * Together the two signatures accept a selection with at least one nucleotide sequence or at
     * least one protein sequence.
     */
    public DocumentSelectionSignature[] getSelectionSignatures() {
        return new DocumentSelectionSignature[] {
                DocumentSelectionSignature.forNucleotideAndProteinSequences(1, Integer.MAX_VALUE, 0, Integer.MAX_VALUE, false),
                DocumentSelectionSignature.forNucleotideAndProteinSequences(0, Integer.MAX_VALUE, 1, Integer.MAX_VALUE, false),            
        };
    }

    public List<AnnotatedPluginDocument> performOperation(AnnotatedPluginDocument[] documents, ProgressListener progressListener, Options op) throws DocumentOperationException {
        List<AnnotatedPluginDocument> newDocuments = new ArrayList<AnnotatedPluginDocument>();

        List<String> args = new ArrayList<String>();
        // The count is passed as text: with numberOfShuffles 3 the arguments are "-shuffle", "3",
        // "-filter".
        args.add("-shuffle");
        args.add(op.getValueAsString("numberOfShuffles"));

        args.add("-filter");
        List<Character> charactersToFilterOut = new ArrayList<Character>();
        // '?' characters are removed from the sequence data before it reaches shuffleseq.
        charactersToFilterOut.add('?');

        // One outer subtask for each selected document.
        CompositeProgressListener compositeProgress = new CompositeProgressListener(progressListener, documents.length);
        for (AnnotatedPluginDocument document : documents) {
            compositeProgress.beginSubtask();
            // Filtering one document at a time keeps each document's shuffled sequences grouped so
            // they can be returned with that source.
            Map<SequenceDocument, String> sequences = EmbossUtilities.filterSequences(
                    new AnnotatedPluginDocument[] {document}, charactersToFilterOut);

            int totalSteps = sequences.size();

            List<SequenceDocument> shuffleSequences = new ArrayList<SequenceDocument>();
            // The document's subtask is split into one step for each of its sequences.
            CompositeProgressListener internalProgress = EmbossUtilities.createCompositeProgressListener(totalSteps, compositeProgress);
            for(Map.Entry<SequenceDocument, String> entry : sequences.entrySet()) {
                SequenceDocument sequence = entry.getKey();
                internalProgress.beginSubtask();

                internalProgress.setMessage("Performing shuffle on "+sequence.getName());

                String data = entry.getValue();
                if (data.length() > 0) {
                    SequenceOutputCollector collector = new SequenceOutputCollector();
                    // Errors are detected from stderr below; the exit code returned here is not
                    // stored.
                    EmbossRunner.execute("shuffleseq", args, data, op, collector, internalProgress);
                    // Cancelling returns null and drops the documents built so far.
                    if (internalProgress.isCanceled()) {
                        return null;
                    }

                    String stderr = collector.getStderr();
                    // Any stderr text at all aborts the whole operation with that text as the
                    // message.
                    if (stderr.length() > 0) {
                        System.out.println(args);
                        throw new DocumentOperationException(stderr);
                    }

                    // One new document for each sequence parsed from the output, so
                    // numberOfShuffles 3 gives three documents for each input sequence.
                    for(String shuffled : collector.getSequences()) {
                        // The base name is "<source name> (shuffled)", passed through
                        // getUniqueNameForDocument so that repeated shuffles of one sequence still
                        // get unique names.
                        String name = DocumentUtilities.getUniqueNameForDocument(sequence.getName()+" (shuffled)");
                        // Keeps the source's sequence type and description and stamps the new
                        // document with the current date.
                        SequenceDocument newSequence = SequenceUtilities.createSequenceDocument(
                                SequenceUtilities.getSequenceType(sequence), name,
                                sequence.getDescription(), shuffled, new Date());
                        shuffleSequences.add(newSequence);
                    }
                } else {
                    // An empty sequence stops the whole operation instead of being skipped.
                    throw new DocumentOperationException("Cannot shuffle zero length sequence: "+sequence.getName());
                }
            }
            // Wraps this document's shuffled sequences into result documents derived from the
            // source document.
            newDocuments.addAll(EmbossUtilities.splitIntoDocuments(document, shuffleSequences, null, false, false));
        }

        return newDocuments;
    }

    public Options getOptions(final AnnotatedPluginDocument... documents) throws DocumentOperationException {
        // The two-argument constructor turns on both the custom executable option and the
        // citation.
        Options options = new BaseEmbossOptions(this.getClass(), "shuffleseq");
        // Defaults to 1 and is limited to the range 1 to Integer.MAX_VALUE, so at least one
        // shuffle is always requested.
        options.addIntegerOption("numberOfShuffles", "Number of shuffled sequences to generate:", 1, 1, Integer.MAX_VALUE);
        return options;
    }
}

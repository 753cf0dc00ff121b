/*
 * Back-translates each selected protein sequence into a nucleotide sequence by running the EMBOSS
 * program backtranambig once per sequence, giving it the residues and reading its output back.
 * Documents are handled one at a time. Their amino-acid sequences are pulled out with a check for
 * '?', each is sent through EmbossRunner with a fresh SequenceOutputCollector, and every sequence
 * the collector gathers becomes a new nucleotide document. Each input's results are regrouped
 * against that input by EmbossUtilities.splitIntoDocuments, so a list input comes back as one
 * list. An empty sequence, a cancel or any standard-error text ends the whole run.
 */
package com.nordedex.plugins.emboss;

import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.documents.DocumentUtilities;
import com.nordedex.geneious.publicapi.documents.sequence.AminoAcidSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.plugin.DocumentOperation;
import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;
import com.nordedex.geneious.publicapi.plugin.DocumentSelectionSignature;
import com.nordedex.geneious.publicapi.plugin.GeneiousActionOptions;
import com.nordedex.geneious.publicapi.plugin.Options;
import com.nordedex.geneious.publicapi.utilities.SequenceUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jebl.evolution.sequences.SequenceType;
import jebl.util.CompositeProgressListener;
import jebl.util.ProgressListener;

/**
 * Uses EMBOSS backtranambig to back-translate protein sequences to nucleotide sequences with ambiguity codes
 */
class BackTranAmbigOperation extends DocumentOperation {
    public GeneiousActionOptions getActionOptions() {
        return new GeneiousActionOptions("Back-translate protein to ambiguous nucleotide", "<html>" +
                "Uses the EMBOSS tool <b>backtranambig</b> to back-translate a protein sequence.<br>" +
                "Each codon is written with the ambiguity codes that cover every codon for its amino acid.</html>",
                null, null, GeneiousActionOptions.MainMenu.Sequence, false, false, null, true);
    }

    public String getHelp() {
        return "Select any number of protein sequences to back-translate to ambiguous nucleotide sequences.";
    }

    /**
     * Accepts from one protein sequence up to Integer.MAX_VALUE of them, so the operation is
     * offered for any non-empty protein selection.
     */
    public DocumentSelectionSignature[] getSelectionSignatures() {
        return new DocumentSelectionSignature[] {
                DocumentSelectionSignature.forProteinSequences(1, Integer.MAX_VALUE)
        };
    }

    public List<AnnotatedPluginDocument> performOperation(AnnotatedPluginDocument[] documents, ProgressListener progressListener, Options op) throws DocumentOperationException {
        List<AnnotatedPluginDocument> newDocuments = new ArrayList<AnnotatedPluginDocument>();

        // With -filter an EMBOSS program reads its input from standard input and writes its result
        // to standard output, which is how the residue string and the collector are wired to it.
        List<String> args = Collections.singletonList("-filter");
        // A document with a '?' is refused before anything runs; SequenceOperationsTest expects
        // "Could not run operation because the following document contains a ?:" followed by the
        // document name.
        List<Character> charactersToFilterOut = Collections.singletonList('?');

        // Each input document gets an equal share of the overall progress, and that share is split
        // again below among the sequences it holds.
        CompositeProgressListener compositeProgress = new CompositeProgressListener(progressListener, documents.length);
        for (AnnotatedPluginDocument document : documents) {
            compositeProgress.beginSubtask();
            // Only the current document is passed in, so the map holds just its amino-acid
            // sequences and the results can be split back against that one document.
            Map<SequenceDocument, String> sequences = EmbossUtilities.filterSequencesByType(
                    new AnnotatedPluginDocument[] {document}, charactersToFilterOut, AminoAcidSequenceDocument.class);

            List<SequenceDocument> backTranslations = new ArrayList<SequenceDocument>();
            CompositeProgressListener internalProgress = EmbossUtilities.createCompositeProgressListener(sequences.size(), compositeProgress);
            for (Map.Entry<SequenceDocument, String> entry : sequences.entrySet()) {
                SequenceDocument sequence = entry.getKey();
                internalProgress.beginSubtask();
                internalProgress.setMessage("Back-translating " + sequence.getName());

                String data = entry.getValue();
                // Checked before launching the program; one empty sequence aborts the whole
                // operation, and results already made for earlier documents are not returned.
                if (data.length() == 0) {
                    throw new DocumentOperationException("Cannot back-translate zero length sequence: " + sequence.getName());
                }
                SequenceOutputCollector collector = new SequenceOutputCollector();
                EmbossRunner.execute("backtranambig", args, data, op, collector, internalProgress);
                // A cancel returns null rather than the documents finished so far.
                if (internalProgress.isCanceled()) {
                    return null;
                }

                String stderr = collector.getStderr();
                // Any text at all on standard error, even a warning, is treated as failure and
                // becomes the exception message.
                if (stderr.length() > 0) {
                    throw new DocumentOperationException(stderr);
                }

                for (String nucleotides : collector.getSequences()) {
                    // Every sequence read from the output is named after its source plus "
                    // (back-translated)"; for the test protein "tiny" that gives "tiny
                    // (back-translated)".
                    String name = DocumentUtilities.getUniqueNameForDocument(sequence.getName() + " (back-translated)");
                    backTranslations.add(SequenceUtilities.createSequenceDocument(SequenceType.NUCLEOTIDE, name,
                            sequence.getDescription(), nucleotides, new Date()));
                }
            }
            newDocuments.addAll(EmbossUtilities.splitIntoDocuments(document, backTranslations, null, true, false));
        }

        return newDocuments;
    }

    public Options getOptions(final AnnotatedPluginDocument... documents) throws DocumentOperationException {
        return new BaseEmbossOptions(this.getClass(), "backtranambig");
    }
}

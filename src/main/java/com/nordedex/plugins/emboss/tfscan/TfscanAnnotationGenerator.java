/*
 * Offers a menu action that runs the EMBOSS tfscan tool over each selected nucleotide sequence and
 * returns the transcription factor hits as annotations. The options object from getOptions is read
 * once in generateAnnotations to get the tfscan arguments and the class label. Each document then
 * gets its own output parser, which EmbossRunner feeds while the tool runs. Results come back as
 * one annotation list per document, in the same order as the input array.
 */
package com.nordedex.plugins.emboss.tfscan;

import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.documents.sequence.NucleotideSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotation;
import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;
import com.nordedex.geneious.publicapi.plugin.DocumentSelectionSignature;
import com.nordedex.geneious.publicapi.plugin.GeneiousActionOptions;
import com.nordedex.geneious.publicapi.plugin.Options;
import com.nordedex.geneious.publicapi.plugin.SequenceAnnotationGenerator;
import com.nordedex.plugins.emboss.EmbossRunner;

import java.util.ArrayList;
import java.util.List;

import jebl.util.CompositeProgressListener;
import jebl.util.ProgressListener;

public class TfscanAnnotationGenerator extends SequenceAnnotationGenerator {

    @Override
    public GeneiousActionOptions getActionOptions() {
        return new GeneiousActionOptions("Search for Transcription Factors").setProOnly(true).setMainMenuLocation(GeneiousActionOptions.MainMenu.AnnotateAndPredict);
    }

    @Override
    public String getHelp() {
        return "Select any number of nucleotide sequences to search for transcription factors using the EMBOSS tool tfscan";
    }

    @Override
    public DocumentSelectionSignature[] getSelectionSignatures() {
        // Accepts one or more nucleotide sequence documents, up to Integer.MAX_VALUE.
        return new DocumentSelectionSignature[] {
                new DocumentSelectionSignature(NucleotideSequenceDocument.class, 1, Integer.MAX_VALUE)
        };
    }

    @Override
    public Options getOptions(AnnotatedPluginDocument[] documents, SelectionRange selectionRange) throws DocumentOperationException {
        return new TfscanOptions();
    }

    @Override
    public List<List<SequenceAnnotation>> generateAnnotations(AnnotatedPluginDocument[] documents, SelectionRange selectionRange, ProgressListener progressListener, Options options) throws DocumentOperationException {
        // Both casts assume the options came from getOptions; the arguments and label are computed
        // once and reused for every document.
        List<String> commandLineValues = ((TfscanOptions)options).getCommandLineValues();
        String transcriptionFactorClass = ((TfscanOptions)options).getTranscriptionFactorClass();
        List<List<SequenceAnnotation>> associatedResults = new ArrayList<List<SequenceAnnotation>>();
        // Progress is split into one subtask per document, but a single document gets a message
        // and an indeterminate bar instead.
        CompositeProgressListener progress = new CompositeProgressListener(progressListener, documents.length);
        for (AnnotatedPluginDocument doc : documents) {
            progress.beginSubtask();
            if (documents.length == 1) {
                progress.setMessage("Scanning document");
                progress.setIndeterminateProgress();
            }
            NucleotideSequenceDocument seqDoc = (NucleotideSequenceDocument)doc.getDocument();

            // A new parser per document keeps hits from different sequences apart. It is given the
            // sequence text so it can tell whether to report matched bases with U.
            TfscanOutputParser outputParser = new TfscanOutputParser(seqDoc.getCharSequence(), transcriptionFactorClass);
            EmbossRunner.execute("tfscan", commandLineValues, seqDoc.getSequenceString(), options, outputParser, progress);
            // The list is added to after execute returns, so its index matches the document index.
            associatedResults.add(outputParser.getAnnotations());
            progress.setComplete();
        }

        return associatedResults;
    }

    @Override
    public String getUniqueId() {
        return "com.nordedex.plugins.emboss.TfscanAnnotationGenerator";
    }
}

/*
 * Adds a menu action that searches selected sequences or alignments for user-entered motifs and
 * returns the hits as annotations. getOptions and generateAnnotations each build a
 * SequenceCollector over the selected documents and take the alphabet from its first sequence, so
 * the options and the single FuzzRunner are set up for that one sequence type. generateAnnotations
 * calls findMotifs once for each requested strand of every collected sequence. Each findMotifs
 * call gets an output file from FuzzRunner.runFuzz and passes it, with the sequence and strand, to
 * HitFileReader for annotations. The result holds one annotation list per collected sequence, in
 * collection order.
 */
package com.nordedex.plugins.emboss.fuzz;

import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.documents.sequence.AminoAcidSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.NucleotideSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAlignmentDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotation;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;
import com.nordedex.geneious.publicapi.plugin.DocumentSelectionSignature;
import com.nordedex.geneious.publicapi.plugin.GeneiousActionOptions;
import com.nordedex.geneious.publicapi.plugin.Options;
import com.nordedex.geneious.publicapi.plugin.SequenceAnnotationGenerator;
import com.nordedex.geneious.publicapi.utilities.SequenceUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jebl.evolution.sequences.SequenceType;
import jebl.util.ProgressListener;

public class FuzzAnnotationGenerator extends SequenceAnnotationGenerator {

    public GeneiousActionOptions getActionOptions() {
        // Marked pro-only and placed in the Annotate and Predict main menu at position 0.05.
        return new GeneiousActionOptions("Search for Motifs...", "<html>Uses the EMBOSS tools <b>fuzznuc</b>  and <b>fuzzpro</b> to search a sequence for motifs.</html>")
                .setProOnly(true).setMainMenuLocation(GeneiousActionOptions.MainMenu.AnnotateAndPredict, 0.05);
    }

    public String getHelp() {
        return "Select any number of sequences or alignments of the same sequence type to search for PROSITE motifs in." +
                "\n\nSelect one sequence or alignment and any number of shorter sequences of the same sequence type to search for occurrences of the shorter sequences in the longer sequence or alignment";
    }

    /** One alignment, or one or more sequence documents that are either all nucleotides or all amino acids.  */
    public DocumentSelectionSignature[] getSelectionSignatures() {
        // Each non-alignment signature names a single document class, so a selection mixing
        // nucleotide and protein sequences matches none of them.
        return new DocumentSelectionSignature[] {
                new DocumentSelectionSignature(SequenceAlignmentDocument.class, 1, 1),
                getSignature(SequenceType.NUCLEOTIDE),
                getSignature(SequenceType.AMINO_ACID)
        };
    }

    private static DocumentSelectionSignature getSignature(SequenceType sequenceType) {
        // Accepts from 1 up to Integer.MAX_VALUE documents of that one class, which puts no
        // practical upper limit on the selection.
        return new DocumentSelectionSignature(new DocumentSelectionSignature.DocumentSelectionSignatureAtom(getDocumentClass(sequenceType), 1, Integer.MAX_VALUE));
    }

    private static Class<? extends SequenceDocument> getDocumentClass(SequenceType sequenceType) {
        // Every type other than AMINO_ACID, null included, maps to the nucleotide document class.
        return sequenceType == SequenceType.AMINO_ACID  ?
                AminoAcidSequenceDocument.class                :
                NucleotideSequenceDocument.class;
    }

    public Options getOptions(AnnotatedPluginDocument[] docs, SelectionRange selectionRange) throws DocumentOperationException {
        // Needs at least one collected sequence, because get(0) on an empty list throws.
        SequenceCollector sequenceCollector = new SequenceCollector(docs);
        List<SequenceDocument> sequenceDocuments = sequenceCollector.getSequences();
        return new FuzzOptions(SequenceUtilities.getAlphabet(sequenceDocuments.get(0)));  //Can only do 1 sequence type so just use the first
    }

    public List<List<SequenceAnnotation>> generateAnnotations(AnnotatedPluginDocument[] docs, SelectionRange selectionRange,
                                                              ProgressListener progressListener, Options o)
            throws DocumentOperationException {
        SequenceCollector sequenceCollector = new SequenceCollector(docs);
        List<SequenceDocument> sequenceDocuments = sequenceCollector.getSequences();

        List<List<SequenceAnnotation>> result = new ArrayList<List<SequenceAnnotation>>();

        FuzzOptions options = (FuzzOptions) o;
        SequenceDocument.Alphabet alphabet = SequenceUtilities.getAlphabet(sequenceDocuments.get(0));
        FuzzRunner fuzzRunner = new FuzzRunner(alphabet, options);
        // Progress stays indeterminate for the whole run; findMotifs only changes the message
        // text.
        progressListener.setIndeterminateProgress();
        for(int i = 0; i < sequenceDocuments.size(); i++) {
            List<SequenceAnnotation> annotationsForSequence = new ArrayList<SequenceAnnotation>();
            SequenceDocument sequence = sequenceDocuments.get(i);
            // The suffix stays empty for a single sequence; with three sequences the second one
            // gets " (sequence 2 of 3)".
            String sequenceIndexString = "";
            if(sequenceDocuments.size() > 1) {
                sequenceIndexString = " (sequence "+(i + 1)+" of "+sequenceDocuments.size()+")";
            }
            // Forward hits come first in each list, then reverse hits; if neither strand is chosen
            // the list stays empty, although FuzzOptions.verifyOptionsAreValid rejects that
            // choice.
            if(options.doForward()) {
                annotationsForSequence.addAll(findMotifs(fuzzRunner, sequence, false, progressListener, sequenceIndexString));
            }
            if(options.doReverse()) {
                annotationsForSequence.addAll(findMotifs(fuzzRunner, sequence, true, progressListener, sequenceIndexString));
            }
            // A list is added for every sequence even when it is empty, so result index i matches
            // collected sequence i.
            result.add(annotationsForSequence);
        }
        return result;
    }

    /**
     * Cancellation is checked both before and after runFuzz, so a cancel during the search takes
     * effect before its output is parsed.
     */
    List<SequenceAnnotation> findMotifs(FuzzRunner fuzzRunner, SequenceDocument sequence,
                                        Boolean reverse, ProgressListener progressListener, String sequenceIndexString) throws DocumentOperationException {
        if(progressListener.isCanceled()) {
            throw new DocumentOperationException.Canceled();
        }
        String strand = getStrandName(reverse);
        // For sequences longer than 500000 the message adds a warning that the search may take a
        // while.
        progressListener.setMessage("Finding " + strand + " motifs in " + sequence.getName() + sequenceIndexString + (sequence.getSequenceLength() > 500000 ? ". This may take a while. " : ""));
        // A null strand flag gives an empty strand name in the message and is then treated as
        // forward for the search and the parsing.
        if (reverse == null) reverse = false;

        File fuzzOutput = fuzzRunner.runFuzz(sequence, reverse);
        if(progressListener.isCanceled()) {
            throw new DocumentOperationException.Canceled();
        }
        HitFileReader reader = new HitFileReader(sequence, fuzzOutput, reverse, fuzzRunner);

        return reader.getAnnotations();
    }

    private static String getStrandName(Boolean reverse) {
        if (reverse == null) return "";
        return reverse ? "reverse" : "forward";
    }

}

/*
 * Runs the EMBOSS msbar tool to produce randomly mutated copies of selected nucleotide or protein
 * sequences. getOptions inspects the selection to decide which controls the options panel shows,
 * and performOperation then uses those MsbarOptions for every input document. For each document it
 * filters the sequences, rejects deletion-only settings that could remove more than the shortest
 * sequence holds, builds one msbar command per run and turns each returned sequence into a new
 * document. The options must be the MsbarOptions built by getOptions, because performOperation
 * casts them and reads nucleotide-only option names.
 */
package com.nordedex.plugins.emboss.msbar;

import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.documents.DocumentUtilities;
import com.nordedex.geneious.publicapi.documents.sequence.AminoAcidSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.NucleotideSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceListDocument;
import com.nordedex.geneious.publicapi.plugin.DocumentOperation;
import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;
import com.nordedex.geneious.publicapi.plugin.DocumentSelectionSignature;
import com.nordedex.geneious.publicapi.plugin.DocumentType;
import com.nordedex.geneious.publicapi.plugin.GeneiousActionOptions;
import com.nordedex.geneious.publicapi.plugin.Options;
import com.nordedex.geneious.publicapi.utilities.SequenceUtilities;
import com.nordedex.plugins.emboss.EmbossRunner;
import com.nordedex.plugins.emboss.EmbossUtilities;
import com.nordedex.plugins.emboss.SequenceOutputCollector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jebl.util.CompositeProgressListener;
import jebl.util.ProgressListener;

public class MsbarDocumentOperation extends DocumentOperation {


    public GeneiousActionOptions getActionOptions() {
        return new GeneiousActionOptions("Generate Mutated Sequences...",
        "<html>Mutates a sequence using the EMBOSS tool <b>msbar</b>.<br>" +
        "Options are given to mutate the sequence by point, codon and block mutations.</html>",
        null, null, GeneiousActionOptions.MainMenu.Sequence, false, false, null, true);
    }

    public String getHelp() {
        return "Select any number of nucleotide or protein sequences that you wish to mutate.";
    }

    /**
     * A sequence list counts toward a flag if it holds any sequences of that kind; other documents
     * are classified by their document class.
     */
    public Options getOptions(AnnotatedPluginDocument... documents) throws DocumentOperationException {
        boolean hasNucleotideSequence = false;
        boolean hasAminoAcidSequence = false;
        for(AnnotatedPluginDocument annotatedPluginDocument : documents) {
            if(DocumentType.isSequenceList(annotatedPluginDocument)) {
                hasNucleotideSequence |= !((SequenceListDocument)annotatedPluginDocument.getDocument()).getNucleotideSequences().isEmpty();
                hasAminoAcidSequence |= !((SequenceListDocument)annotatedPluginDocument.getDocument()).getAminoAcidSequences().isEmpty();
            }
            else if(NucleotideSequenceDocument.class.isAssignableFrom(annotatedPluginDocument.getDocumentClass())) {
                hasNucleotideSequence = true;
            }
            else if(AminoAcidSequenceDocument.class.isAssignableFrom(annotatedPluginDocument.getDocumentClass())) {
                hasAminoAcidSequence = true;
            }
        }
        // isNucleotide is true when any nucleotide sequence is present, so a mixed selection still
        // gets the codon and in-frame controls; the both-types flag only adds an explanatory note
        // above them.
        return new MsbarOptions(getClass(), hasNucleotideSequence, hasNucleotideSequence && hasAminoAcidSequence);
    }

    @Override
     public DocumentSelectionSignature[] getSelectionSignatures() {
        return new DocumentSelectionSignature[]{
                DocumentSelectionSignature.forNucleotideSequences(1, Integer.MAX_VALUE),
                DocumentSelectionSignature.forProteinSequences(1, Integer.MAX_VALUE)
        };
    }

    /**
     * Each input document gets its own progress subtask and is processed on its own. For every
     * filtered sequence msbar runs NUM_DOCUMENTS times, so two sequences with NUM_DOCUMENTS 3 give
     * six runs. A zero-length sequence, any stderr output or a failed deletion check throws, which
     * discards everything gathered so far.
     */
    public List<AnnotatedPluginDocument> performOperation(AnnotatedPluginDocument[] annotatedDocuments,
                                                          ProgressListener progressListener, Options options)
            throws DocumentOperationException {
        List<AnnotatedPluginDocument> annotatedDocumentsGenerated = new ArrayList<AnnotatedPluginDocument>();
        MsbarOptions msbarOptions = (MsbarOptions) options;
        CompositeProgressListener compositeProgressListener = new CompositeProgressListener(progressListener, annotatedDocuments.length);
        for(AnnotatedPluginDocument annotatedPluginDocument : annotatedDocuments) {
            compositeProgressListener.beginSubtask();
            List<SequenceDocument> mutatedDocuments = new ArrayList<SequenceDocument>();
            // '?' is the only character passed to filterSequences; the keys are the source
            // sequence documents and the values are the strings handed to msbar.
            Map<SequenceDocument, String> filteredSequences = EmbossUtilities.filterSequences(new AnnotatedPluginDocument[]{annotatedPluginDocument}, Collections.singletonList('?'));
            // Checked before msbar runs for this document; a throw here also loses the results of
            // earlier documents, since the list is only returned at the end.
            if(wouldExceedSequenceLength(msbarOptions, filteredSequences.keySet())) {
                throw new DocumentOperationException("The options you have specified may result in a sequence of negative length, please change your options");
            }
            // Arguments shared by every sequence of this document: the mutation count plus the
            // point and block settings.
            List<String> commandLineOptions = new ArrayList<String>();
            commandLineOptions.add("-count");
            commandLineOptions.add(msbarOptions.getValueAsString(MsbarOptions.NUM_MUTATIONS));
            commandLineOptions.addAll(msbarOptions.getCommandOptionsFor(MsbarOptions.POINT));
            commandLineOptions.addAll(msbarOptions.getCommandOptionsFor(MsbarOptions.BLOCK));
            int numDocumentsToCreate = (Integer) options.getValue(MsbarOptions.NUM_DOCUMENTS);
            CompositeProgressListener documentListener = EmbossUtilities.createCompositeProgressListener(filteredSequences.size() * numDocumentsToCreate, compositeProgressListener);
            for(Map.Entry<SequenceDocument, String> entry : filteredSequences.entrySet()) {
                String s = entry.getValue();
                SequenceDocument sequenceDocument = entry.getKey();
                if(s.length() > 0) {
                    documentListener.setMessage("Mutating " + sequenceDocument.getName());
                    for(int i = 0; i < numDocumentsToCreate; i++) {
                        SequenceOutputCollector output = new SequenceOutputCollector();
                        //One molecule type per call
                        List<String> thisDocumentOptions = new ArrayList<String>(commandLineOptions);
                        // Codon options exist only when MsbarOptions was built with isNucleotide
                        // true, which getOptions ensures whenever a nucleotide sequence is
                        // selected.
                        if(sequenceDocument instanceof NucleotideSequenceDocument) {
                            thisDocumentOptions.addAll(msbarOptions.getCommandOptionsFor(MsbarOptions.CODON));
                            thisDocumentOptions.add("-inframe");
                            thisDocumentOptions.add((Boolean)options.getValue(MsbarOptions.IN_FRAME) ? "Y" : "N");
                        }
                        thisDocumentOptions.add("-filter");
                        EmbossRunner.execute("msbar", thisDocumentOptions, s, options, output, documentListener);

                        // Checked after each run; returning null abandons all documents generated
                        // so far.
                        if(documentListener.isCanceled()) {
                            return null;
                        }

                        // Any stderr text at all, warnings included, is treated as failure.
                        String error = output.getStderr();
                        if(error.length() > 0) {
                            throw new DocumentOperationException(error);
                        }

                        List<String> sequences = output.getSequences();
                        // Each returned sequence becomes a document of the source's sequence type,
                        // with a unique name built from the source name plus " (mutated)", the
                        // source description and the current date.
                        for(String sequence : sequences) {
                            documentListener.beginSubtask();
                            String name = DocumentUtilities.getUniqueNameForDocument(sequenceDocument.getName()+" (mutated)");
                            mutatedDocuments.add(SequenceUtilities.createSequenceDocument(SequenceUtilities.getSequenceType(sequenceDocument), name, sequenceDocument.getDescription(), sequence, new Date()));
                        }
                    }
                }
                else {
                    throw new DocumentOperationException("Cannot mutate zero length sequence: "+sequenceDocument.getName());
                }
            }
            annotatedDocumentsGenerated.addAll(EmbossUtilities.splitIntoDocuments(annotatedPluginDocument, mutatedDocuments, null, false, false));
        }
        return annotatedDocumentsGenerated;
    }

    /**
     * True only when at least one checkbox of mutationType is ticked and no checkbox of any other
     * type is, across all methods. Per-type boxes are read even when their method's own toggle is
     * off. Codon is skipped for protein-only options because its options are never created then.
     * Example: point and block deletions ticked, all else clear, gives true for DO_DELETIONS; also
     * ticking point insertions gives false.
     */
    private boolean isOnlyMutationTypeEnabled(MsbarOptions options, String mutationType) {
        boolean turnedOnSomething = false;
        for(String typeOfMutation : MsbarOptions.METHODS_OF_MUTATION) {
            if(!options.isNucleotide() && typeOfMutation.equals(MsbarOptions.CODON)) {
                continue;
            }
            for(String mutation : MsbarOptions.TYPES_OF_MUTATION) {
                if((Boolean)options.getValue(MsbarOptions.createOptionName(typeOfMutation, mutation))) {
                    if(mutation.equals(mutationType)) {
                        turnedOnSomething = true;
                    }
                    else {
                        return false;
                    }
                }
            }
        }
        return turnedOnSomething;
    }

    /**
     * Only deletion-only settings are checked; any other mix returns false. The worst case is
     * compared with the shortest sequence: up to BLOCK_MAX per block deletion, 3 per codon
     * deletion, or 1 per point deletion. The isNucleotide test comes first so the codon option is
     * never read when it does not exist.
     */
    private boolean wouldExceedSequenceLength(MsbarOptions options, Collection<SequenceDocument> sequences) {
        if(isOnlyMutationTypeEnabled(options, MsbarOptions.DO_DELETIONS)) {
            Boolean performBlock = (Boolean)options.getValue(MsbarOptions.createOptionName(MsbarOptions.BLOCK, MsbarOptions.MUTATE));
            Boolean performCodon = options.isNucleotide() &&(Boolean)options.getValue(MsbarOptions.createOptionName(MsbarOptions.CODON, MsbarOptions.MUTATE));
            int smallestSequenceLength = Integer.MAX_VALUE;
            int smallestNucleotideLength = Integer.MAX_VALUE;
            for(SequenceDocument annotatedDocument : sequences) {
                // Null keys are skipped; smallestNucleotideLength stays at Integer.MAX_VALUE with
                // no nucleotide sequence, so the codon test cannot fire then.
                if(annotatedDocument == null) {
                    continue;
                }
                int length = annotatedDocument.getSequenceLength();
                if(length < smallestSequenceLength) {
                    smallestSequenceLength = length;
                }
                if(annotatedDocument instanceof NucleotideSequenceDocument && length < smallestNucleotideLength) {
                    smallestNucleotideLength = length;
                }
            }
            int numberOfDeletions = (Integer)options.getValue(MsbarOptions.NUM_MUTATIONS);
            Integer maxRange = (Integer)options.getValue(MsbarOptions.BLOCK_MAX);
            // The block estimate applies when blocks are on and either BLOCK_MAX exceeds 3 or
            // codon is off. Example: block on, BLOCK_MAX 10, 5 mutations, shortest 40 gives 50 >
            // 40, so true. With block on, BLOCK_MAX 2 and codon on, the codon branch runs instead:
            // 4 mutations against a 10-base sequence gives 12 > 10, so true.
            if((performBlock && maxRange > 3) || (performBlock && !performCodon)) {
                if(maxRange * numberOfDeletions > smallestSequenceLength) {
                    return true;
                }
            }
            else if(performCodon) {
                if(numberOfDeletions * 3 > smallestNucleotideLength) {
                    return true;
                }
            }
            else {
                // Point-only deletions remove one unit each, so 6 mutations on a 5-residue
                // sequence returns true.
                if(numberOfDeletions > smallestSequenceLength) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public String getUniqueId() {
        return "com.nordedex.plugins.emboss.MsbarDocumentOperation";
    }
}

/*
 * Gathers SequenceDocuments from a selection, replacing each alignment with its member sequences,
 * and keeps one sequence type for plain sequences and one for alignments. The constructor adds
 * every document in order and then compares those two types, throwing if both were set and they
 * differ. Each type field is overwritten by every later document of its kind, so only the last
 * plain sequence's type and the first-row type of the last alignment are compared.
 */
package com.nordedex.plugins.emboss.fuzz;

import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAlignmentDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;
import com.nordedex.geneious.publicapi.plugin.DocumentType;
import com.nordedex.geneious.publicapi.utilities.SequenceUtilities;

import java.util.ArrayList;
import java.util.List;

import jebl.evolution.sequences.SequenceType;

/**
 * Collect the sequences from a set of selected documents.
 * Also keep track of the types so that an error can be given if mixed alphabets were present.
 */
class SequenceCollector {

    /**
     * Type of the most recently added non-alignment document; stays null when the selection has no
     * plain sequences.
     */
    private SequenceType  sequenceType          = null;
    /**
     * Type of row 0 of the most recently added alignment; stays null when no alignment was
     * selected.
     */
    private SequenceType  alignmentSequenceType = null;

    /**
     * getSequences returns this list itself, so callers see and share the same instance.
     */
    private List<SequenceDocument> sequences = new ArrayList<SequenceDocument>();

    /**
     * Collect up all the sequences from a set of selected documents.
     * @param documents documents to collect sequences from
     * @throws DocumentOperationException if the sequence type cannot be determined or if there's an alphabet mismatch
     */
    SequenceCollector(AnnotatedPluginDocument[] documents) throws DocumentOperationException {
        for (AnnotatedPluginDocument document : documents) {
            addDocument(document);
        }
        // Validation runs only after every document has been added, so it compares the final
        // values of the two type fields.
        validateSequenceTypes();
    }

    List<SequenceDocument> getSequences(){
        return sequences;
    }

    private void validateSequenceTypes() throws DocumentOperationException {
        String validationError = getTypeMismatchMessage();

        if (validationError != null) {
            throw new DocumentOperationException(validationError);
        }
    }
    
    private void addDocument(AnnotatedPluginDocument document) throws DocumentOperationException {
        if (DocumentType.isAlignment(document)) {
            addAlignmentDocument(document);
        } else {
            addSequenceDocument(document);
        }
    }

    private void addSequenceDocument(AnnotatedPluginDocument document) throws DocumentOperationException {
        SequenceDocument sequenceDocument = (SequenceDocument) document.getDocument();
        // The cast assumes every non-alignment document holds a SequenceDocument.
        sequenceType = SequenceUtilities.getSequenceType(sequenceDocument);
        sequences.add(sequenceDocument);
    }

    private void addAlignmentDocument(AnnotatedPluginDocument document) throws DocumentOperationException {
        SequenceAlignmentDocument alignmentDocument =
                (SequenceAlignmentDocument) document.getDocument();

        // The alignment's type is read from its first sequence only; the other rows are added
        // without having their own types read.
        alignmentSequenceType = SequenceUtilities.getSequenceType(alignmentDocument.getSequence(0));
        for (SequenceDocument alignmentSequence : alignmentDocument.getSequences()) {
            sequences.add(alignmentSequence);
        }
    }

    private String getTypeMismatchMessage() {
        // Returns null whenever either side is null, so a selection of only sequences or only
        // alignments always passes. For example, protein sequences together with a nucleotide
        // alignment produce a message naming both types.
        if (sequenceType != alignmentSequenceType &&
                sequenceType != null && alignmentSequenceType != null) {
            return describeTypeMismatch(sequenceType, alignmentSequenceType);
        } else {
            return null;
        }
    }

    private static String describeTypeMismatch(SequenceType expected, SequenceType actual) {
        return "Sequences and alignment are of different types. Sequences are " + describeSequenceType(expected)
                   + " and alignment contains " + describeSequenceType(actual) + ".";
    }

    /**
     * Builds the text from the SequenceType's own name, followed by " sequences".
     */
    private static String describeSequenceType(SequenceType type) {
        return type.getName() + " sequences";
    }
}

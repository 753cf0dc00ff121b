// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.utilities;

import com.nordedex.geneious.publicapi.documents.sequence.NucleotideSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.implementations.sequence.DefaultSequenceDocument;

import java.util.Date;

import jebl.evolution.sequences.SequenceType;
import jebl.evolution.sequences.State;
import jebl.evolution.sequences.Utils;

public class SequenceUtilities {
    /**
     * The creation date is ignored in this stub, unlike Geneious, which gives the new document
     * that date.
     */
    public static SequenceDocument createSequenceDocument(SequenceType type, String name, String description, String residues, Date creationDate) {
        if (type == SequenceType.NUCLEOTIDE) {
            return new DefaultSequenceDocument.Nucleotide(name, description, residues);
        }
        return new DefaultSequenceDocument.AminoAcid(name, description, residues);
    }

    public static SequenceType getSequenceType(SequenceDocument sequence) {
        return sequence instanceof NucleotideSequenceDocument ? SequenceType.NUCLEOTIDE : SequenceType.AMINO_ACID;
    }

    public static SequenceDocument.Alphabet getAlphabet(SequenceDocument sequence) {
        return sequence instanceof NucleotideSequenceDocument ? SequenceDocument.Alphabet.NUCLEOTIDE : SequenceDocument.Alphabet.PROTEIN;
    }

    public static CharSequence removeGaps(CharSequence sequence) {
        return sequence.toString().replace("-", "");
    }

    public static CharSequence reverseComplement(CharSequence sequence) {
        return Utils.reverseComplement(sequence.toString());
    }

    /** @return the sequence with each '?' replaced by N (nucleotides) or X (amino acids) */
    public static String replaceQuestionMarksWithMaximalAmbiguitySymbol(SequenceType type, String sequence) {
        return sequence.replace('?', type == SequenceType.NUCLEOTIDE ? 'N' : 'X');
    }

    /** @return true if every residue that assignedState may stand for is one that state may stand for */
    public static boolean isStateAssignableFrom(State state, State assignedState) {
        return state.getCanonicalStates().containsAll(assignedState.getCanonicalStates());
    }

    public static boolean isRna(String sequence) {
        String upper = sequence.toUpperCase();
        return upper.indexOf('U') >= 0 && upper.indexOf('T') < 0;
    }

    public static CharSequence asDna(String sequence) {
        return sequence.replace('U', 'T').replace('u', 't');
    }
}

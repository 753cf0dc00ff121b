// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.implementations.sequence;

import com.nordedex.geneious.publicapi.documents.sequence.AminoAcidSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.NucleotideSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceCharSequence;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;

/** The host's plain in-memory sequence documents. */
public abstract class DefaultSequenceDocument implements SequenceDocument {
    private final String name;
    private final String description;
    private final SequenceCharSequence residues;

    DefaultSequenceDocument(String name, String description, String residues) {
        this.name = name;
        this.description = description;
        this.residues = new SequenceCharSequence(residues);
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getSequenceString() {
        return residues.toString();
    }

    public SequenceCharSequence getCharSequence() {
        return residues;
    }

    public int getSequenceLength() {
        return residues.length();
    }

    /**
     * Always false in this stub, whereas the host's own sequence documents can be marked circular
     * and then report true here.
     */
    public boolean isCircular() {
        return false;
    }

    public static class Nucleotide extends DefaultSequenceDocument implements NucleotideSequenceDocument {
        public Nucleotide(String name, String description, String residues) {
            super(name, description, residues);
        }
    }

    public static class AminoAcid extends DefaultSequenceDocument implements AminoAcidSequenceDocument {
        public AminoAcid(String name, String description, String residues) {
            super(name, description, residues);
        }
    }
}

// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.documents.sequence;

/** The residues of a sequence document. */
public class SequenceCharSequence implements CharSequence {
    private final String residues;

    public SequenceCharSequence(String residues) {
        this.residues = residues;
    }

    public int length() {
        return residues.length();
    }

    public char charAt(int index) {
        return residues.charAt(index);
    }

    public CharSequence subSequence(int start, int end) {
        return residues.substring(start, end);
    }

    public String toString() {
        return residues;
    }
}

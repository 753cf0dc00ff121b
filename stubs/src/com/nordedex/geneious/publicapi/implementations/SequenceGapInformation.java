// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.implementations;

/** Maps between the (0-based) indices of a gapped sequence and of the same sequence without its gaps. */
public class SequenceGapInformation {
    private final CharSequence gapped;
    private final int[] gappedIndexOfResidue;
    private final int[] residuesBefore;

    public SequenceGapInformation(CharSequence gapped) {
        this.gapped = gapped;
        residuesBefore = new int[gapped.length() + 1];
        int residues = 0;
        for (int i = 0; i < gapped.length(); i++) {
            residuesBefore[i] = residues;
            if (!isGap(i)) {
                residues++;
            }
        }
        residuesBefore[gapped.length()] = residues;
        gappedIndexOfResidue = new int[residues + 1];
        for (int i = 0; i < gapped.length(); i++) {
            if (!isGap(i)) {
                gappedIndexOfResidue[residuesBefore[i]] = i;
            }
        }
        gappedIndexOfResidue[residues] = gapped.length();
    }

    /** @return the gapped index of the residue at this ungapped index; the gapped length for the ungapped length */
    public int getGappedIndex(int ungappedIndex) {
        return gappedIndexOfResidue[ungappedIndex];
    }

    public boolean isGap(int gappedIndex) {
        return gapped.charAt(gappedIndex) == '-';
    }

    public int getUngappedIndexOfThisOrNextResidue(int gappedIndex) {
        return residuesBefore[gappedIndex];
    }

    public int getUngappedIndexOfThisOrPreviousResidue(int gappedIndex) {
        return isGap(gappedIndex) ? residuesBefore[gappedIndex] - 1 : residuesBefore[gappedIndex];
    }
}

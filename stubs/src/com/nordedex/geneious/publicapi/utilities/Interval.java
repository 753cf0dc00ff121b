// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.utilities;

/** A 0-based range of residues, min inclusive, max exclusive. */
public class Interval {
    private final int min;
    private final int max;

    public Interval(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public int getMaxInclusive() {
        return max - 1;
    }

    public int getLength() {
        return max - min;
    }
}

// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.documents.sequence;

/** A 1-based inclusive range of residues; from is greater than to on the reverse strand. */
public class SequenceAnnotationInterval {
    public enum Direction { leftToRight, rightToLeft, none }

    private final int from;
    private final int to;
    private final Direction direction;

    public SequenceAnnotationInterval(int from, int to) {
        this(from, to, from <= to ? Direction.leftToRight : Direction.rightToLeft);
    }

    public SequenceAnnotationInterval(int minimumIndex, int maximumIndex, Direction direction) {
        this.from = direction == Direction.rightToLeft ? Math.max(minimumIndex, maximumIndex) : Math.min(minimumIndex, maximumIndex);
        this.to = direction == Direction.rightToLeft ? Math.min(minimumIndex, maximumIndex) : Math.max(minimumIndex, maximumIndex);
        this.direction = direction;
    }

    public int getFrom() {
        return from;
    }

    public int getTo() {
        return to;
    }

    public Direction getDirection() {
        return direction;
    }

    public int getMinimumIndex() {
        return Math.min(from, to);
    }

    public int getMaximumIndex() {
        return Math.max(from, to);
    }

    public int getLength() {
        return getMaximumIndex() - getMinimumIndex() + 1;
    }

    public boolean contains(int index) {
        return index >= getMinimumIndex() && index <= getMaximumIndex();
    }

    public boolean equals(Object o) {
        if (!(o instanceof SequenceAnnotationInterval)) {
            return false;
        }
        SequenceAnnotationInterval other = (SequenceAnnotationInterval) o;
        return from == other.from && to == other.to && direction == other.direction;
    }

    public int hashCode() {
        return 31 * from + to;
    }

    public String toString() {
        return from + "-" + to;
    }
}

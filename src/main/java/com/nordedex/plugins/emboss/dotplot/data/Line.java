package com.nordedex.plugins.emboss.dotplot.data;

import java.util.Comparator;

/**
 * A class to represent an alignment (or part of one).
 * Translation from sequence coordinates to absolute coordinates (starting at 0,0 at the upper left) is not performed in this class.
 *
 */
public class Line {
    /**
     * All fields are final and are in sequence coordinates only.
     */
    public final int startX;
    public final int endX;
    public final int startY;
    public final int endY;
    public final float length;
    public enum DiagonalType { PRINCIPAL_DIAGONAL, ANTI_DIAGONAL }
    public final DiagonalType diagonalType;

    public Line(final int startX, final int startY, final int endX, final int endY) {
        this.startX = startX;
        this.endX = endX;
        this.startY = startY;
        this.endY = endY;
        // The deltas are widened to long before squaring. For example, dx=50000 squared is 2.5e9,
        // which would overflow an int.
        long dx = endX - startX;
        long dy = endY - startY;
        this.length = (float)Math.sqrt(dx*dx + dy*dy);
        // A line is principal only when x and y both increase or both decrease. Every other case
        // counts as ANTI_DIAGONAL.
        if((startX < endX && startY < endY) || (endX < startX && endY < startY)) {
            diagonalType = DiagonalType.PRINCIPAL_DIAGONAL;
        } else {
            diagonalType = DiagonalType.ANTI_DIAGONAL;
        }
    }

    public String toString() {
        return this.getClass().getName() + "[x1=" + startX + ",y1=" + startY + ",x2=" + endX + ",y2=" + endY + "]";
    }

    /**
     * @return a comparator that orders Lines by length, shortest first
     */
    public static Comparator<Line> lengthComparator() {
        return new Comparator<Line>(){
            public int compare(final Line first, final Line second) {
                // Length is a non-negative square root, so plain comparisons give a total order.
                if(first.length > second.length) return 1;
                if(first.length < second.length) return -1;
                return 0;
            }
        };
    }
}

package com.nordedex.plugins.emboss.dotplot.data;

import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.implementations.SequenceExtractionUtilities;
import com.nordedex.geneious.publicapi.implementations.SequenceGapInformation;
import com.nordedex.geneious.publicapi.utilities.CharSequenceUtilities;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

/**
 * You should subclass this class and call 'computeLines' if alignment is false in order to correctly
 * process lines.
 *
 */
public abstract class AbstractDotplotData implements DotplotData {

    final SequenceDocument firstDocument, secondDocument;
    final SequenceGapInformation firstGapInfo;
    final SequenceGapInformation secondGapInfo;
    final CharSequence firstSequence, secondSequence;
    final String firstName;
    final String secondName;
    private final List<Line> lineSegments = new ArrayList<Line>();
    final boolean nucleotide;
    private boolean alignment = false;

    public AbstractDotplotData(DotplotInput data) {
        // Callers must reject empty or all-gap pairs before constructing (see
        // DotplotInput.hasEmptySequence); this check runs only when assertions are enabled.
        assert data != null && !(data.hasEmptySequence()); //lets not carry on if we have invalid data!

        SequenceDocument firstSequence = data.getFirstSequenceDocument();
        SequenceDocument secondSequence = data.getSecondSequenceDocument();
        
        // Gap information is built from the sequences as given, before any gap removal below, so
        // it describes the gapped input.
        SequenceGapInformation firstSequenceGap = new SequenceGapInformation(firstSequence.getCharSequence());
        SequenceGapInformation secondSequenceGap = new SequenceGapInformation(secondSequence.getCharSequence());
        nucleotide = data.isNucleotide();
        alignment = data.getAlignment();

        if (alignment) {
            // We need to compute lines (alignment lines)
            SequenceDocument origFirst = firstSequence;
            SequenceDocument origSecond = secondSequence;
            // Only alignment input is stripped of gaps; other input keeps its text as given.
            firstSequence = SequenceExtractionUtilities.removeGaps(firstSequence);
            secondSequence = SequenceExtractionUtilities.removeGaps(secondSequence);

            // Lines are traced over the gapped originals, with x being the sequence whose gap-free
            // length is longer, so x matches the first axis after the swap below; equal lengths
            // keep input order.
            if(firstSequence.getCharSequence().length() < secondSequence.getCharSequence().length()) {
                computeLines(origSecond.getCharSequence(), origFirst.getCharSequence());
            } else {
                computeLines(origFirst.getCharSequence(), origSecond.getCharSequence());
            }
        }

        // The first sequence is always the longer one (gap-free length for alignments); on a tie
        // the input order is kept.
        if(firstSequence.getCharSequence().length() < secondSequence.getCharSequence().length()) {
            SequenceDocument temp = firstSequence;
            firstSequence = secondSequence;
            secondSequence = temp;

            // Documents and gap info are swapped together with the sequences so every first* field
            // describes the same sequence. The documents are the originals from the input, not the
            // gap-free copies.
            this.firstDocument = data.getSecondSequenceDocument();
            this.secondDocument = data.getFirstSequenceDocument();
            this.firstGapInfo = secondSequenceGap;
            this.secondGapInfo = firstSequenceGap;
        } else {
            this.firstDocument = data.getFirstSequenceDocument();
            this.secondDocument = data.getSecondSequenceDocument();
            this.firstGapInfo = firstSequenceGap;
            this.secondGapInfo = secondSequenceGap;
        }

        // Stored sequences are upper-cased and, for alignments, gap-free; the documents keep the
        // original text.
        this.firstSequence = CharSequenceUtilities.asUpperCase(firstSequence.getCharSequence());
        this.firstName = getDisplayName(firstSequence);

        this.secondSequence = CharSequenceUtilities.asUpperCase(secondSequence.getCharSequence());
        this.secondName = getDisplayName(secondSequence);

        assert this.firstSequence.length() != 0 && this.secondSequence.length() != 0;
    }

    /**
     * An empty name falls back to the first 20 sequence characters, upper-cased, plus "..." when
     * longer. A 25-character unnamed sequence shows its first 20 characters followed by "...".
     */
    private String getDisplayName(SequenceDocument sequence) {
        String seqName = sequence.getName();
        if(seqName.equals("")) {
            CharSequence nameFromSequence = sequence.getCharSequence();
            int charactersForDisplay = 20;
            seqName = CharSequenceUtilities.asUpperCase(nameFromSequence.subSequence(0, Math.min(charactersForDisplay, nameFromSequence.length()))).toString();
            if(nameFromSequence.length() > charactersForDisplay) {
                seqName += "...";
            }
        }
        return seqName;
    }

    public SequenceDocument getFirstDocument() {
        return firstDocument;
    }

    public SequenceDocument getSecondDocument() {
        return secondDocument;
    }

    public SequenceGapInformation getFirstGapInfo() {
        return firstGapInfo;
    }

    public SequenceGapInformation getSecondGapInfo() {
        return secondGapInfo;
    }

    public CharSequence getFirstSequence() {
        return firstSequence;
    }

    public CharSequence getSecondSequence() {
        return secondSequence;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getSecondName() {
        return secondName;
    }

    public boolean isNucleotide() {
        return nucleotide;
    }

    public boolean isAlignment() {
        return alignment;
    }

    public List<Line> getLineSegments() {
        return lineSegments;
    }

    // x is always the longer sequence.
    protected void computeLines(CharSequence x, CharSequence y) {
        // Runs at most once per instance, since segments are appended. Both strings are aligned
        // rows of equal length.
        assert lineSegments.isEmpty();
        assert (x.length() == y.length());
        if (x.length() == 0) {
            return;
        }
        /*
         * Here we figure out the starting gap positions, if there are any.
         */
        int startX=0;
        // Leading columns where both rows are gaps are skipped. If every column is a double gap,
        // startX stays 0.
        for (int i=0; i<x.length(); i++) {
            if (x.charAt(i) != '-' || y.charAt(i) != '-') { // first column where not both characters are gaps
                startX = i;
                break;
            }
        }

        // The first run's direction comes from the first column that is not a double gap: a gap in
        // x only advances y (vertical), a gap in y only advances x (horizontal).
        AlignmentLinesCalculationState state;
        if (x.charAt(startX) == '-') {
            state = AlignmentLinesCalculationState.VERTICAL;
        } else if (y.charAt(startX) == '-') {
            state = AlignmentLinesCalculationState.HORIZONTAL;
        } else {
            state = AlignmentLinesCalculationState.DIAGONAL;
        }

        int spanToDraw = 0;
        // Coordinates count gap-free positions, starting at (0,0) in the first non-double-gap
        // column.
        Point start = new Point(0,0);
        // Loop starts one to the right of the first column where not both x and y are gaps.
        for (int i = startX+1; i<x.length(); i++) {
            // When the direction changes at column i, spanToDraw equals the length of the finished
            // run, excluding double gaps. Example: x "AC-G", y "ACTG" gives (0,0)-(2,2), then
            // (2,2)-(2,3), then (2,3)-(3,4).
            spanToDraw++;

            char xcha = x.charAt(i);
            char ycha = y.charAt(i);

            if (xcha == '-' && ycha == '-') { //if both characters are gaps then
                // Double-gap columns advance neither sequence and add nothing to the span.
                spanToDraw--;
                continue;
            } else if (xcha == '-' && state != AlignmentLinesCalculationState.VERTICAL) {
                /* Case 1: X is a gap, continue with a vertical line. */
                Line line = createLine(start, spanToDraw, state);
                lineSegments.add(line);
                /*
                 * Case 1 cont... here we the line to make it continuous and cheaper to draw; this
                 * eliminates multiple line drawing procedure calls, and the overhead associated with
                 * each.
                 *
                 * A vertical line was drawn, therefore, we want to continue drawing vertical lines.
                 */
                spanToDraw = 0;
                start.setLocation(line.endX, line.endY);
                state = AlignmentLinesCalculationState.VERTICAL;
            } else if (ycha == '-' && state != AlignmentLinesCalculationState.HORIZONTAL) {
                /* Case 2: Y is a gap. */
                Line line = createLine(start, spanToDraw, state);
                lineSegments.add(line);
                /*
                 * Case 2 cont... here we the line to make it continuous and cheaper to draw; this
                 * eliminates multiple line drawing procedure calls, and the overhead associated with
                 * each.
                 *
                 * An horizontal line was drawn, therefore, we want to continue drawing horizontal
                 * lines.
                 */
                spanToDraw = 0;
                start.setLocation(line.endX, line.endY);
                state = AlignmentLinesCalculationState.HORIZONTAL;
            } else if (xcha != '-' && ycha != '-' && state != AlignmentLinesCalculationState.DIAGONAL) {
                /* Case 3: Draw diagonal if characters are both non-gap. */
                Line line = createLine(start, spanToDraw, state);
                lineSegments.add(line);
                spanToDraw = 0;
                start.setLocation(line.endX, line.endY);
                state = AlignmentLinesCalculationState.DIAGONAL;
            }
        }
        // The +1 counts the final run's first column, which the loop never counts.
        Line line = createLine(start, spanToDraw + 1, state);
        lineSegments.add(line);
    }

    /**
     * The span is applied to x, y or both, according to the run's direction.
     */
    private Line createLine(Point start, int spanToDraw, AlignmentLinesCalculationState state) {
        if (state == AlignmentLinesCalculationState.VERTICAL) {
            // The line drawn in this case is a vertical with width of 1.
            return new Line(start.x, start.y, start.x, start.y + spanToDraw);
        } else if (state == AlignmentLinesCalculationState.HORIZONTAL) {
            // The line drawn in this case is a horizontal with height of 1.
            return new Line(start.x, start.y, start.x + spanToDraw, start.y);
        } else if (state == AlignmentLinesCalculationState.DIAGONAL) {
            return new Line(start.x, start.y, start.x + spanToDraw, start.y + spanToDraw);
        } else {
            throw new IllegalArgumentException("unknown AlignmentLinesCalculationState " + state);
        }
    }

    private enum AlignmentLinesCalculationState {
        HORIZONTAL, VERTICAL, DIAGONAL
    }
}

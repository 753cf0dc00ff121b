package com.nordedex.plugins.emboss.dotplot.data;

import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.implementations.SequenceGapInformation;
import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;
import com.nordedex.geneious.publicapi.plugin.Options;

import java.awt.Rectangle;
import java.util.List;

/**
 * The contract for an object that can provide sequence alignment lines to be displayed in a DotplotView and is
 * used as the model for the corresponding DotplotView.
 * </p>
 * <p>
 *
 * 'lines' consist of one or more line segments
 * 'alignments' consist of lines that are threshold filtered with gaps applied
 * 'line segments' consist of lines defined over gap removed sequences with no threshold filtering
 * 'segments' are visual chunks of line or alignment (depending on what is asked for) that are fetched when required
 */
public interface DotplotData {
    /**
     * Used to display information about the relative sensitivity of the search algorithm to the user.
     *
     * @return a String to give an impression of the sensitivity and speed of the algorithm
     */
    String getSensitivityLabel();

    /**
     * @return a String that describes the mechanism the method uses to construct alignment lines
     */
    String getSearchStyle();

    /**
     * To be used for a tiled approach.  The LineSource will only return those lines or alignments for the  given
     * Rectangle.
     *
     * <p>
     *     States whether lines are filtered by a threshold and gaps added in to account for empty possition due to
     *     removed lines
     * </p>
     *
     * @param tile    A specific segment of a line to be fetched.
     * @param gappedAlignments for linear lines specifies whether to return lineSegments(false) or alignments(true)
     * @return the lines for the given page/tile in the sequence alignment
     * @throws com.nordedex.geneious.publicapi.plugin.DocumentOperationException
     *          if there is an error retrieving the alignment lines from emboss
     */
    List<Line> getAlignmentLines(Rectangle tile, boolean gappedAlignments) throws DocumentOperationException;

    /**
     * @return a list of all alignment lines.  These lines are not filtered by a threshold.  See 'getAlignmentLines'
     *         for gapped and threshold filtered alignment lines
     */
    List<Line> getLineSegments();

    /**
     * In AbstractDotplotData the first document is the longer sequence, which may be the second
     * one given as input.
     */
    SequenceDocument getFirstDocument();

    SequenceDocument getSecondDocument();

    /**
     * Gap info is built from the gapped input, not from the stored sequences.
     */
    SequenceGapInformation getFirstGapInfo();

    SequenceGapInformation getSecondGapInfo();

    /**
     * In AbstractDotplotData these are upper-cased and, for alignments, gap-free.
     */
    CharSequence getFirstSequence();

    CharSequence getSecondSequence();

    String getFirstName();

    String getSecondName();

    Options getOptions();

    boolean isNucleotide();

    /**
     * True when the input came from a two-sequence alignment. getLineSegments then holds the
     * alignment path traced at construction.
     */
    boolean isAlignment();

    int getLengthLimit();

    void setLengthLimit(int length);

}

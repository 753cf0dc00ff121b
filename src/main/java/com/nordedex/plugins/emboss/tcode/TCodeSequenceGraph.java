/*
 * Predicts protein-coding regions along one nucleotide sequence by running the EMBOSS tcode
 * program in the background, then draws the predicted region. getOptions must run before
 * setResidues, because setResidues reads and changes the step option that getOptions creates.
 * performBackgroundCalculations sends a gap-free copy of the residues to tcode and reads its table
 * of scored regions. It moves each region's midpoint back into the gapped coordinates and fills a
 * per-residue score array by linear interpolation. draw reads that array under the object lock.
 * statusMessage and calculationError carry failures from both steps to the drawing code.
 */
package com.nordedex.plugins.emboss.tcode;

import com.nordedex.geneious.publicapi.documents.sequence.NucleotideGraph;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotationInterval;
import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;
import com.nordedex.geneious.publicapi.plugin.GeneiousGraphics2D;
import com.nordedex.geneious.publicapi.plugin.Options;
import com.nordedex.geneious.publicapi.plugin.SequenceGraph;
import com.nordedex.geneious.publicapi.utilities.CharSequenceUtilities;
import com.nordedex.geneious.publicapi.utilities.Execution;
import com.nordedex.plugins.emboss.BaseEmbossOptions;
import com.nordedex.plugins.emboss.EmbossRunner;

import java.awt.Color;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import jebl.util.ProgressListener;

class TCodeSequenceGraph extends SequenceGraph {

    /**
     * Runs of '?' or '-' found by findGapIntervals, stored as positions one above the zero-based
     * string indices; rebuilt on each background run.
     */
    private List<SequenceAnnotationInterval> gapIntervals;
    /**
     * One slot per residue; only firstIndex through lastIndex are filled, the rest stay null.
     */
    private Double[] scores;
    private CharSequence residues;
    /**
     * Any text here stops both draw and drawScaleBar; it is reset by setResidues and extended by
     * tcode's stderr lines.
     */
    private StringBuilder statusMessage = new StringBuilder();
    private boolean disabled = false;
    private Options.IntegerOption windowSizeOption;
    private Options.IntegerOption stepSizeOption;
    private BaseEmbossOptions options;
    private Integer firstIndex;
    private Integer lastIndex;



    public TCodeSequenceGraph() {}

    @Override
    public void setResidues(List<CharSequence> charSequences, List<NucleotideGraph> complementGraphs, boolean isTranslationGraph) {
        // Earlier messages are cleared, so a sequence that now passes the checks can be drawn
        // again.
        statusMessage = new StringBuilder();
        if(charSequences.size() > 1) {
            throw new IllegalStateException("Cannot set multiple charsequences on single sequence graph");
        }
        CharSequence residues = charSequences.get(0);
        // The window option's minimum is 200, so 201 residues is the shortest length that leaves
        // room for a step of at least 1.
        if(residues.length() < 201) {
            statusMessage.append("Sequence is too small");
            disableOptions();
        } else if(residues.length() > 1000000) {
            disabled = true;
            statusMessage.append("Sequence is too large");
            disableOptions();
        } else if(CharSequenceUtilities.count('?', residues) == residues.length()) {
            disabled = true;
            statusMessage.append("Sequence consists of only '?'");
            disableOptions();
        } else {
            this.residues = residues;
            // Uses the fixed minimum of 200, not the chosen window: 500 residues allow a step of
            // at most 300, so a step of 400 is lowered to 300.
            int maxPossibleStepSize = this.residues.length() - 200;
            if(stepSizeOption.getValue() > maxPossibleStepSize) {
                stepSizeOption.setValue(maxPossibleStepSize);
            }
            enableOptions();
        }
    }

    @Override
    public String getName() {
        return "Protein Coding Prediction";
    }

    @Override
    public String getLegendName() {
        return getName() + (disabled ? " Disabled ("+statusMessage.toString()+")" : "");
    }

    @Override
    public int getScaleBarWidth() {
        return 15;
    }

    @Override
    public Options getOptions() {
        // Each call builds new options and replaces the fields, so later reads use the set created
        // last. The window has a minimum of 200; the step defaults to 3 with a minimum of 1.
        options = new BaseEmbossOptions(getClass(), "tcode", false, true);
        windowSizeOption = options.addIntegerOption("SLIDING_WINDOW", "Window Size:", 200, 200, Integer.MAX_VALUE);
        stepSizeOption = options.addIntegerOption("STEP", "Step Size:", 3, 1, Integer.MAX_VALUE);
        return options;
    }

    private void disableOptions() {
        disabled = true;
        // The flag changes at once, but the option widgets are changed later on the Swing event
        // thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                windowSizeOption.setEnabled(false);
                stepSizeOption.setEnabled(false);
            }
        });
    }

    private void enableOptions() {
        disabled = false;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                windowSizeOption.setEnabled(true);
                stepSizeOption.setEnabled(true);
            }
        });
    }

    @Override
    public boolean getDefaultVisibility() {
        return false;
    }

    /**
     * One data row of tcode output holding a start, an end and a score; a non-numeric field throws
     * from the parse call.
     */
    private class ScoredRegion {
        private int start;
        private int end;
        private double score;

        public ScoredRegion(String[] regionLine) {
            start = Integer.parseInt(regionLine[0]);
            end = Integer.parseInt(regionLine[1]);
            score = Double.parseDouble(regionLine[2]);
        }

        /**
         * Integer division, so start 1 and end 200 give 100.
         */
        int getMidpoint() {
            return (start + end)/ 2;
        }

        double getScore() {
            return score;
        }
    }

    /**
     * Axis limits start at 0.4 and 1.2 and only widen as scores arrive, so the 0.74 and 0.95 band
     * lines always fit; they are kept across runs.
     */
    private Double minScore = 0.4;
    private Double maxScore = 1.2;

    /**
     * Written by the background calculation and read by draw; cleared only after a successful run.
     */
    private AtomicReference<Exception> calculationError = new AtomicReference<Exception>();

    @Override
    public void performBackgroundCalculations(ProgressListener progress) {
        if(disabled) return;
        gapIntervals = findGapIntervals(residues);
        Integer windowSize = windowSizeOption.getValue();
        Integer stepSize = stepSizeOption.getValue();

        final List<ScoredRegion> regions = new ArrayList<ScoredRegion>();

        // With -filter, EMBOSS reads the sequence from standard input and writes its results to
        // standard output, which the listener below parses.
        List<String> args = new ArrayList<String>();
        args.add("-window");
        args.add(windowSize.toString());
        args.add("-step");
        args.add(stepSize.toString());
        args.add("-graph");
        args.add("data");
        args.add("-filter");

        try {
            EmbossRunner.execute("tcode", args, getCleanedSequence(), options, new Execution.OutputListener() {
                // Lines are skipped until a header starting with "Start"; after it, every line
                // with at least three whitespace-separated fields becomes a region.
                private boolean inRegions = false;

                public void stdoutWritten(String stdout) {
                    if (stdout.startsWith("#") || stdout.trim().equals("")) {
                        return;
                    }
                    if (!inRegions) {
                        if (stdout.trim().startsWith("Start")) {
                            inRegions = true;
                        }
                    } else {
                        String[] regionFields = stdout.trim().split("\\s+");
                        if (regionFields.length >= 3) {
                            regions.add(new ScoredRegion(regionFields));
                        }
                    }
                }

                public void stderrWritten(String stderr) {
                    String trimmed = stderr.trim();
                    if (trimmed.equals("")) {
                        return;
                    }
                    if (trimmed.equals("Error: Unable to read data file 'Etags.protein'") ||
                            trimmed.equals("Error: Unable to read data file 'Etags.emboss'")) {
                        // Missing Etags data file errors are ignored
                        return;
                    }
                    // Any other stderr text goes into statusMessage, which then stops all drawing.
                    statusMessage.append(trimmed).append("\n");
                }
            }, progress);

            // An empty table is stored as a "No results" error, which draw shows in red.
            if(regions.isEmpty()) {
                calculationError.set(new DocumentOperationException("No results"));
                return;
            }
        } catch (DocumentOperationException e) {
            calculationError.set(e);
            return;
        }

        // The arrays are built in locals and published together under the lock below, so the
        // synchronized draw never sees a half-filled array.
        Double[] scores = new Double[residues.length()];
        Integer firstIndex = null;

        Integer lastOffsetIndex = null;
        for(ScoredRegion region : regions) {
            // A cancelled run returns early and keeps the previously published scores.
            if (progress.isCanceled()) {
                return;
            }
            int index = region.getMidpoint();
            double thisScore = region.getScore();
            // tcode positions count only the residues of the cleaned sequence, so the gap lengths
            // before them are added back.
            index += gapOffset(index);

            // Example: a previous score of 0.8 at index 100 and 1.1 at index 106 give width 6 and
            // step 0.05, so indices 101 to 105 get 0.85, 0.9, 0.95, 1.0 and 1.05.
            if(lastOffsetIndex != null) {
                double lastScore = scores[lastOffsetIndex];
                int windowWidth = index - lastOffsetIndex;
                double scoreInc = (thisScore - lastScore) / windowWidth;
                for(int i=1; i<windowWidth; i++) { //linear interpolation between the previous and the current score
                    scores[lastOffsetIndex+i] = lastScore + i*scoreInc;
                }
            } else {
                // The first region has no predecessor, so it only sets the start of the scored
                // range.
                firstIndex = index;
            }
            scores[index] = thisScore;
            minScore = Math.min(thisScore, minScore);
            maxScore = Math.max(thisScore, maxScore);
            lastOffsetIndex = index;
        }
        synchronized (this) {
            this.scores = scores;
            this.firstIndex = firstIndex;
            lastIndex = lastOffsetIndex;
        }
        calculationError.set(null);
    }

    /**
     * Walks the gaps in ascending order; each gap that starts at or before the shifted position
     * adds its length and pushes the position past it. Example: gaps 11–15 and 21–22 with index 12
     * give 12 ≥ 11, so the offset is 5 and the position is 17; 17 < 21, so the result is 5.
     */
    private int gapOffset(int index) {
        int offset = 0;
        int testIndex = index;
        for(SequenceAnnotationInterval gapInterval : gapIntervals) {
            if(testIndex >= gapInterval.getMinimumIndex()) {
                offset += gapInterval.getLength();
                testIndex += gapInterval.getLength();
            }
        }
        return offset;
    }

    private String getCleanedSequence() {
        // '?' becomes 'N' and '-' is removed before the sequence is passed to tcode.
        return residues.toString().replace('?', 'N').replace("-", "");
    }

    @Override
    public int getApproximateCalculationWorkRequiredPerResidue() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getDefaultHeight() {
        return 50;
    }

    @Override
    public boolean isProOnly() {
        return true;
    }

    final static Color codingColor = new Color(136, 255, 136);
    final static Color nonCodingColor = new Color(255, 136, 136);

    @Override
    public void drawScaleBar(GeneiousGraphics2D g2d, int left, int top, int right, int bottom) {
        if(statusMessage.length() > 0) return;

        // Half of the 15-pixel scale bar, which gives 7 under integer division.
        int labelWidth = getScaleBarWidth()/2;
        g2d.setColor(Color.BLACK);
        g2d.drawStringWithinBounds("Coding", left, top, labelWidth, bottom-top, true);

        // The thresholds 0.95 and 0.74 split the bar into a coding band (Y), an uncertain band (?)
        // and a non-coding band (N).
        int yBreakCutOff = scoreToY(0.95, top, bottom);
        int nBreakCutOff = scoreToY(0.74, top, bottom);
        g2d.setColor(codingColor.darker());
        g2d.drawStringWithinBounds("Y", left+labelWidth+2, top+1, labelWidth, yBreakCutOff-top-1, false);
        g2d.setColor(Color.GRAY);
        g2d.drawStringWithinBounds("?", left+labelWidth+2, yBreakCutOff+1, labelWidth, nBreakCutOff-yBreakCutOff-1, false);
        g2d.setColor(nonCodingColor.darker());
        g2d.drawStringWithinBounds("N", left+labelWidth+2, nBreakCutOff+1, labelWidth, bottom-nBreakCutOff-1, false);
    }

    @Override
    public synchronized void draw(GeneiousGraphics2D g2d, int visibleStartResidue, int visibleEndResidue,
                     int left, int top, int right, int bottom, double charWidth, int verticalTickGap,
                     int verticalMinorTickGap,
                     int residuesBefore, int residuesAfter) {
        if(statusMessage.length() > 0) return;
        Exception error = calculationError.get();
        if(error != null) {
            g2d.setColor(Color.RED);
            // Other exception types leave the area blank apart from the red colour already set.
            if(error instanceof DocumentOperationException) {
                g2d.drawString(error.getMessage(), left, top);
            }
            else if(error instanceof InterruptedException) {
                g2d.drawString("Calculations were interrupted", left, top);
            }
            return;
        }
        g2d.setColor(codingColor);
        // Antialiasing is switched off only while the bands are filled, then restored to its
        // previous value.
        Object aaBefore = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g2d.fillRect(left, top, right-left+1, scoreToY(0.95, top, bottom)-top);
        g2d.setColor(nonCodingColor);
        int bottomStart = scoreToY(0.74, top, bottom);
        g2d.fillRect(left, bottomStart, right-left+1, bottom-bottomStart);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, aaBefore);


        // A trend line is drawn only when the visible start lies inside the scored range and the
        // visible range does not fall within a single gap.
        if(visibleStartResidue >= firstIndex && visibleStartResidue <= lastIndex && !spansGap(visibleStartResidue, visibleEndResidue)) {
            if(visibleEndResidue > lastIndex) {
                visibleEndResidue = lastIndex;
            }
            g2d.setColor(Color.BLUE);
            int middle = (left+right)/2;

            // Mean score over the visible residues, plotted at the centre of the area.
            double visibleScore = 0.0;
            for(int i=visibleStartResidue; i<=visibleEndResidue; i++) {
                visibleScore += scores[i];
            }
            visibleScore /= (visibleEndResidue-visibleStartResidue+1);

            if(visibleStartResidue - residuesBefore >= firstIndex) {
                // When the view starts at residue 0, the loop below does not run and the sum is
                // seeded with the visible mean.
                double lastScore = visibleStartResidue == 0 ? visibleScore : 0.0;
                for(int i=visibleStartResidue-1; i>=0 && i >= visibleStartResidue - residuesBefore; i--) {
                    lastScore += scores[i];
                }
                // Divides by the requested count even when the loop stops early at index 0.
                lastScore /= residuesBefore;
                // The left half runs from the average of the neighbouring and visible means to the
                // visible mean at the centre.
                g2d.drawLine(left, scoreToY((lastScore + visibleScore)/2, top, bottom), middle,
                        scoreToY(visibleScore, top, bottom));
            }

            if(visibleEndResidue + residuesAfter <= lastIndex) {
                double nextScore = visibleEndResidue == scores.length-1 ? visibleScore : 0.0;
                for(int i=visibleEndResidue+1; i<scores.length && i <= visibleEndResidue+residuesAfter; i++) {
                    nextScore += scores[i];
                }
                nextScore /= residuesAfter;
                g2d.drawLine(middle, scoreToY(visibleScore, top, bottom), right,
                        scoreToY((nextScore + visibleScore)/2, top, bottom));
            }
        }
    }

    private boolean spansGap(int visibleStartResidue, int visibleEndResidue) {
        for(SequenceAnnotationInterval gapInterval : gapIntervals) {
            // The +1 matches the one-based interval positions; both ends must lie in the same gap.
            if(gapInterval.contains(visibleStartResidue+1) && gapInterval.contains(visibleEndResidue+1)) return true;
        }
        return false;
    }

    /**
     * Maps [minScore, maxScore] linearly onto [bottom, top]. Example: top 0, bottom 50 and the
     * default range give 0.8 → 50 − (int)(0.4 / 0.8 × 50) = 25.
     */
    private int scoreToY(double score, int top, int bottom) {
        int graphHeight = bottom - top;
        double rangeSpanned = maxScore-minScore;
        return top+graphHeight-(int)((score-minScore)/(rangeSpanned)*graphHeight);
    }

    static List<SequenceAnnotationInterval> findGapIntervals(CharSequence sequence) {
        return findIntervals(sequence, new char[]{'?', '-'});
    }

    private static List<SequenceAnnotationInterval> findIntervals(CharSequence sequence, char[] characters) {
        List<SequenceAnnotationInterval> intervals = new ArrayList<SequenceAnnotationInterval>();
        int pos = -1;
        String string = sequence.toString();
        // Finds the next gap character, extends the run while the following character is also a
        // gap character, and stores it shifted by one. For "AC--G?" this gives intervals 3–4 and
        // 6–6.
        while((pos = indexOfAny(string, pos+1, characters)) != -1) {
            int start = pos;
            while (pos < sequence.length()-1 && isCharIn(sequence, pos+1, characters)) pos++;
            intervals.add(new SequenceAnnotationInterval(start + 1, pos + 1));
        }
        return intervals;
    }

    /**
     * Returns the smallest index of any of the characters at or after start, or -1 when none
     * occurs.
     */
    static int indexOfAny(String string, int start, char[] characters) {
        int index = -1;
        for(char aChar : characters) {
            int charIndex = string.indexOf(aChar, start);
            if(charIndex != -1) {
                index = index == -1 ? charIndex : Math.min(index, charIndex);
            }
        }
        return index;
    }

    private static boolean isCharIn(CharSequence seq, int pos, char[] characters) {
        char chr = seq.charAt(pos);
        for(char testChar : characters) {
            if(testChar == chr) return true;
        }
        return false;
    }
}

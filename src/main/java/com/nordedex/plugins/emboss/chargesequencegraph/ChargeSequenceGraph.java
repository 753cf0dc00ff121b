/*
 * Plots a sliding-window amino acid charge profile for one protein sequence by running the
 * external "charge" program through EmbossRunner. getOptions must run before
 * performBackgroundCalculations, because it creates the window-size option that the calculation
 * reads. The calculation fills one value per window from the program's standard output and stores
 * any failure in calculationError. draw reads that array and that error, averages the windows
 * covered by each drawn span and plots it around a zero line. drawScaleBar labels the top, middle
 * and bottom of that scale.
 */
package com.nordedex.plugins.emboss.chargesequencegraph;

import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;
import com.nordedex.geneious.publicapi.plugin.GeneiousGraphics2D;
import com.nordedex.geneious.publicapi.plugin.Options;
import com.nordedex.geneious.publicapi.plugin.SequenceGraph;
import com.nordedex.plugins.emboss.BaseEmbossOptions;
import com.nordedex.plugins.emboss.EmbossRunner;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import jebl.util.ProgressListener;

class ChargeSequenceGraph extends SequenceGraph {
    private double[] charges;
    private String sequence;
    private StringBuilder suffix = new StringBuilder();

    public ChargeSequenceGraph(String sequence) {
        this.sequence = sequence;
    }

    @Override
    public String getName() {
        // The suffix is appended after a space only when it is non-empty.
        return "Amino Acid Charge" + (suffix.length() > 0 ? " " + suffix.toString() : "");
    }

    @Override
    public int getScaleBarWidth() {
        return 15;
    }

    private Options.IntegerOption windowSizeOption;

    @Override
    public Options getOptions() {
        Options options = new BaseEmbossOptions(getClass(), "charge");

        // The default is 5, reduced to the sequence length for short sequences: a 3-residue
        // sequence gets default 3, minimum 1 and maximum 3.
        windowSizeOption = options.addIntegerOption("SLIDING_WINDOW", "Sliding Window Size:", Math.min(5, sequence.length()), Math.min(1, sequence.length()), sequence.length());

        return options;
    }

    @Override
    public boolean getDefaultVisibility() {
        return false;
    }

    @Override
    public void drawScaleBar(GeneiousGraphics2D g, int minX, int minY, int maxX, int maxY) {
        // Draws a bracket two pixels in from the right edge, with ticks at the top, middle and
        // bottom. The middle "0" is dark blue, "+" at the top is dark green and "-" at the bottom
        // is dark red.
        g.setColor(Color.BLUE.darker());
        int y0 = (maxY + minY) / 2;
        g.drawLine(maxX - 2, minY + 2, maxX - 2, maxY - 2);
        g.drawLine(maxX - 4, minY + 2, maxX - 2, minY + 2);
        g.drawLine(maxX - 4, maxY - 2, maxX - 2, maxY - 2);
        g.drawLine(maxX - 4, y0, maxX - 2, y0);

        Font font = g.getFont();
        FontRenderContext renderContext = new FontRenderContext(new AffineTransform(), true, true);
        Rectangle2D zero = font.getStringBounds("0", renderContext);
        g.drawString("0", maxX - 10 - (int) zero.getWidth() / 2, y0 + (int) zero.getHeight() / 2 - 2);
        Rectangle2D pos = font.getStringBounds("+", renderContext);
        g.setColor(Color.GREEN.darker());
        g.drawString("+", maxX - 10 - (int) pos.getWidth()/2, minY + 2 + (int) pos.getHeight()/2);
        g.setColor(Color.RED.darker());
        g.drawString("-", maxX - 10 - (int) pos.getWidth()/2, maxY - 2);
    }

    /**
     * Written by the background calculation and read by draw; null means the last run succeeded.
     */
    private AtomicReference<Exception> calculationError = new AtomicReference<Exception>();

    @Override
    public void performBackgroundCalculations(ProgressListener progressListener) {
        Integer windowSize = windowSizeOption.getValue();
        // There is one value per window position: a 10-residue sequence with window 5 gives 6
        // values.
        charges = new double[sequence.length() - windowSize + 1];

        List<String> args = new ArrayList<String>();
        args.add("-window");
        args.add(windowSize.toString());
        args.add("-graph");
        args.add("data");
        args.add("-filter");

        try {
            EmbossRunner.StderrCollector outputListener = new EmbossRunner.StderrCollector() {
                // Output lines are ignored until the header line starting with "Position" has been
                // seen.
                boolean started = false;

                @Override
                public void stdoutWritten(String s) {
                    if (!started) {
                        if (s.startsWith("Position")) {
                            started = true;
                            return;
                        }
                    } else {
                        String pieces[] = s.split("\\s+");
                        // The first column is a 1-based window position and the third is its
                        // value, so a line "3 X 0.4" sets charges[2] to 0.4.
                        charges[Integer.parseInt(pieces[0]) - 1] = Double.parseDouble(pieces[2]);
                    }
                }
            };
            int exitCode = EmbossRunner.execute("charge", args, sequence, new BaseEmbossOptions(getClass(), "charge"), outputListener, ProgressListener.EMPTY);
            // A zero exit code clears any earlier error; any other code stores the collected
            // stderr text as the error.
            calculationError.set(exitCode == 0 ? null : new DocumentOperationException(outputListener.getStderr()));
        } catch (DocumentOperationException e) {
            calculationError.set(e);
        }
    }

    @Override
    public int getApproximateCalculationWorkRequiredPerResidue() {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getDefaultHeight() {
        return 5 * 10;
    }

    @Override
    public boolean isProOnly() {
        return true;
    }

    @Override
    public void draw(GeneiousGraphics2D g, int left, int right, int minX, int minY, int maxX, int maxY, double bpsPerPixel, final int selectionStart, final int selectionEnd, final int residuesBefore, final int residuesAfter) {
        // Nothing is drawn while a suffix is set.
        if (suffix.length() > 0) {
            return;
        }
        // When an error is stored, its message is drawn in place of the graph.
        Exception calculationError = this.calculationError.get();
        if (calculationError != null) {
            g.setColor(Color.RED);
            if (calculationError instanceof DocumentOperationException) {
                g.drawString(calculationError.getMessage(), minX, minY);
            } else if (calculationError instanceof InterruptedException) {
                g.drawString("Calculations were interrupted", minX, minY);
            }
            return;
        }
        int lastWindow = charges.length - 1;
        // A span that starts past the last window has no data to plot.
        if (left > lastWindow) {
            return;
        }
        if (right > lastWindow) {
            // The part of the span beyond the last window is cut off, and maxX is pulled left by
            // its pixel width. Excess residues divided by residues per pixel gives that width: 2
            // residues at 0.5 per pixel removes 4 pixels.
            maxX = maxX - (int) ((right - lastWindow) / bpsPerPixel);
            right = lastWindow;
        }
        g.setColor(Color.RED);
        int midX = (minX + maxX)/2;
        // This is the mean charge over windows left..right inclusive, plotted at the span's
        // horizontal middle.
        double centreWindow = 0;
        for (int i = left; i <= right; i++) {
            centreWindow += charges[i];
        }
        centreWindow /= (right - left + 1);                      
        double leftDelta = 0;
        // At the start of the sequence there are no earlier windows, so the span's own mean is
        // used as the seed.
        if (left == 0) {
            leftDelta = centreWindow;
        }
        // This adds up to residuesBefore earlier windows and never goes below index 0.
        for (int i = left - 1; i >= 0 && i >= left - residuesBefore; i--) {
            leftDelta += charges[i];
        }
        leftDelta /= residuesBefore;
        // The left half runs from the average of the neighbour mean and this span's mean, so it
        // meets the adjacent span's line.
        g.drawLine(minX, valueToY((leftDelta + centreWindow)/2,minY, maxY), midX, valueToY(centreWindow, minY, maxY));
        if (right <= lastWindow) {
            double rightDelta = 0;
            // This mirrors the left side: at the last window the span's own mean seeds the sum,
            // and later windows are added up to residuesAfter.
            if (right == lastWindow) {
                rightDelta = centreWindow;
            }
            for (int i = right + 1; i < charges.length && i <= right + residuesAfter; i++) {
                rightDelta += charges[i];
            }
            rightDelta /= residuesAfter;
            g.drawLine(midX, valueToY(centreWindow, minY, maxY), maxX, valueToY((rightDelta + centreWindow)/2,minY, maxY));
        }
    }

    private int valueToY(double value, int minY, int maxY) {
        // Zero maps to the vertical middle, +1 to minY and -1 to maxY. For minY 0 and maxY 50, the
        // value 0.5 gives 25 - 25*0.5 = 12.5, truncated to 12.
        return (int)(((maxY + minY)/2) - ((maxY-minY)/2) * value);
    }
}

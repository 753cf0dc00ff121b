/*
 * Checks the Amino Acid Charge and Protein Coding Prediction graphs by drawing them and reading
 * pixel colours back. rowsOf lists the pixel rows in one residue's column that have the line
 * colour, skipping the fixed-width scale bar on the left. The tests check the top and bottom
 * extremes of the charge line, where a zoomed-out line stops, and that the coding line runs along
 * the sequence. They also check that a recalculation cancelled partway leaves the earlier coding
 * prediction in place.
 */
package com.nordedex.plugins.emboss;

import com.nordedex.geneious.host.EmbossToolsHost;
import com.nordedex.geneious.publicapi.plugin.Geneious;

import java.awt.Color;
import java.awt.image.BufferedImage;

import jebl.util.ProgressListener;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SequenceGraphsTest {
    /**
     * Width in pixels of the scale bar left of the plot, so residue n is drawn in pixel column 15
     * + n at one residue per pixel.
     */
    private static final int SCALE_BAR = 15;

    @Before
    public void grantProLicence() {
        Geneious.setProLicenceForTesting(true);
    }

    /** @return the rows of the residue's column that have this colour */
    private static String rowsOf(BufferedImage image, int residue, Color color) {
        StringBuilder rows = new StringBuilder();
        for (int y = 0; y < image.getHeight(); y++) {
            if (image.getRGB(SCALE_BAR + residue, y) == color.getRGB()) {
                rows.append(y).append(' ');
            }
        }
        // Rows are joined with spaces and trimmed, so a column with no pixel of that colour gives
        // "" and a single hit at row 0 gives "0".
        return rows.toString().trim();
    }

    @Test
    public void chargeIsHighForBasicAndLowForAcidicResidues() throws Exception {
        BufferedImage graph = Jobs.job("Amino Acid Charge", "charge.fasta").drawGraph();
        // Row 0 is the top of the image, so residue 3 sits at the highest charge and residue 42
        // one row above the bottom edge, the lowest.
        assertEquals("0", rowsOf(graph, 3, Color.RED));
        assertEquals(String.valueOf(graph.getHeight() - 2), rowsOf(graph, 42, Color.RED));
    }

    @Test
    public void zoomedOutChargeEndsAtTheLastWindow() throws Exception {
        // 50 residues, window 5: at 3 residues a pixel the last window (residue 45) is in column 15 of 0 to 16
        BufferedImage graph = Jobs.job("Amino Acid Charge", "charge.fasta").drawGraph(ProgressListener.EMPTY, 3);
        assertTrue(rowsOf(graph, 15, Color.RED).length() > 0);
        // Column 16 has no line, so the zoomed-out graph stops at the column of the last window.
        assertEquals("", rowsOf(graph, 16, Color.RED));
    }

    @Test
    public void codingPredictionIsDrawnAlongTheSequence() throws Exception {
        BufferedImage graph = Jobs.job("Protein Coding Prediction", "coding.fasta").drawGraph();
        // Samples every tenth residue from 110 to 590; each must have at least one blue pixel.
        for (int residue = 110; residue < 600; residue += 10) {
            assertTrue("residue " + residue, rowsOf(graph, residue, Color.BLUE).length() > 0);
        }
    }

    @Test
    public void cancelledRecalculationKeepsTheCodingPrediction() throws Exception {
        EmbossToolsHost.Job job = Jobs.job("Protein Coding Prediction", "coding.fasta");
        BufferedImage calculated = job.drawGraph();
        ProgressListener cancelledOnceTcodeHasRun = new ProgressListener() {
            protected void _setProgress(double fractionCompleted) {
            }

            protected void _setIndeterminateProgress() {
            }

            protected void _setMessage(String message) {
            }

            // Reports a cancel whenever this JVM has no child process, so the calculation is
            // allowed to go on only while an external program is running.
            public boolean isCanceled() {
                return ProcessHandle.current().children().count() == 0;
            }
        };
        BufferedImage recalculated = job.drawGraph(cancelledOnceTcodeHasRun, 1);
        for (int residue = 110; residue < 600; residue += 10) {
            // The recalculated graph must match the first one column for column, which shows the
            // cancel kept the earlier results instead of blanking them.
            assertEquals("residue " + residue, rowsOf(calculated, residue, Color.BLUE), rowsOf(recalculated, residue, Color.BLUE));
        }
    }
}

package com.nordedex.plugins.emboss;

import com.nordedex.geneious.publicapi.plugin.Geneious;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SequenceGraphsTest {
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
        return rows.toString().trim();
    }

    @Test
    public void chargeIsHighForBasicAndLowForAcidicResidues() throws Exception {
        BufferedImage graph = Jobs.job("Amino Acid Charge", "charge.fasta").drawGraph();
        assertEquals("0", rowsOf(graph, 3, Color.RED));
        assertEquals(String.valueOf(graph.getHeight() - 2), rowsOf(graph, 42, Color.RED));
    }

    @Test
    public void codingPredictionIsDrawnAlongTheSequence() throws Exception {
        BufferedImage graph = Jobs.job("Protein Coding Prediction", "coding.fasta").drawGraph();
        for (int residue = 110; residue < 600; residue += 10) {
            assertTrue("residue " + residue, rowsOf(graph, residue, Color.BLUE).length() > 0);
        }
    }
}

/*
 * Renders the Dotplot and Dotplot (Self) viewers to images and reads the colour at the centre of
 * chosen residue pairs. The DotplotRenderer is found by a depth-first search of the viewer's
 * components, and its offset within the viewer gives the origin of the plot. The scale comes from
 * its preferred width divided by the number of residues on the x axis.
 */
package com.nordedex.plugins.emboss.dotplot;

import com.nordedex.geneious.host.EmbossToolsHost;
import com.nordedex.geneious.publicapi.plugin.Geneious;
import com.nordedex.plugins.emboss.Jobs;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class DotplotViewerTest {
    /**
     * ARGB value of opaque white, the background where no match is drawn.
     */
    private static final int WHITE = 0xffffffff;

    @Before
    public void grantProLicence() {
        Geneious.setProLicenceForTesting(true);
    }

    /**
     * Depth-first search that returns the first DotplotRenderer found, or null when the tree has
     * none.
     */
    private static DotplotRenderer findRenderer(Component component) {
        if (component instanceof DotplotRenderer) {
            return (DotplotRenderer) component;
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                DotplotRenderer renderer = findRenderer(child);
                if (renderer != null) {
                    return renderer;
                }
            }
        }
        return null;
    }

    /** @return the colour at the centre of residue x of the x axis and residue y of the y axis */
    private static int colourAt(EmbossToolsHost.Job job, BufferedImage image, int xResidues, int x, int y) {
        DotplotRenderer renderer = findRenderer(job.getViewerComponent());
        Point origin = SwingUtilities.convertPoint(renderer, 0, 0, job.getViewerComponent());
        // Assumes the renderer's preferred width spans exactly xResidues residues, so the quotient
        // is pixels per residue.
        double zoom = renderer.getPreferredSize().getWidth() / xResidues;
        // Adding 0.5 aims at the middle of the residue's cell; at 2 pixels per residue, x = 30
        // maps to 61 pixels from the origin.
        return image.getRGB(origin.x + (int) ((x + 0.5) * zoom), origin.y + (int) ((y + 0.5) * zoom));
    }

    @Test
    public void pairwiseDotplotShowsTheSharedStretch() throws Exception {
        EmbossToolsHost.Job job = Jobs.job("Dotplot", "dotplot_pair.fasta");
        BufferedImage image = job.paintViewer();
        for (int i = 0; i < 60; i++) {
            // The second sequence is the first's residues 30 to 89, so the match runs from x = 30,
            // y = 0 along the diagonal for 60 residues.
            assertNotEquals("residue " + i, WHITE, colourAt(job, image, 120, 30 + i, i));
        }
        // A point well away from that diagonal must stay background white.
        assertEquals(WHITE, colourAt(job, image, 120, 10, 40));
    }

    @Test
    public void selfDotplotOfAProteinShowsItsDiagonal() throws Exception {
        EmbossToolsHost.Job job = Jobs.job("Dotplot (Self)", "structure.fasta");
        BufferedImage image = job.paintViewer();
        for (int i = 10; i < 320; i++) {
            assertNotEquals("residue " + i, WHITE, colourAt(job, image, 330, i, i));
        }
    }
}

/*
 * Checks the line segments that WordBasedMethod produces for dotplots, without any drawing. It
 * covers the path through a gapped alignment, cutting a wide tile to the tile height, and the
 * tiles TileManager loads in the background around a requested area. Segments are turned into
 * "startX,startY-endX,endY" strings so whole lists can be compared.
 */
package com.nordedex.plugins.emboss.dotplot.data;

import com.nordedex.plugins.emboss.Jobs;
import com.nordedex.plugins.emboss.dotplot.DotplotViewerFactory;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DotplotDataTest {
    private static List<String> ends(List<Line> lines) {
        List<String> ends = new ArrayList<String>();
        for (Line line : lines) {
            ends.add(line.startX + "," + line.startY + "-" + line.endX + "," + line.endY);
        }
        return ends;
    }

    @Test
    public void gappedAlignmentPathGoesAcrossForGapsAndDiagonallyForPairs() throws Exception {
        DotplotInput alignment = DotplotInput.createFromAlignment(DotplotViewerFactory.DotplotType.PAIRWISE,
                Jobs.documents("gapped_alignment.fasta", true, false).toArray(new com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument[0]));
        // Diagonal steps are aligned residue pairs. 2,2-4,2 moves only in x, where the second
        // sequence has gaps, and 4,2-4,4 moves only in y, where the first has gaps.
        assertEquals(Arrays.asList("0,0-2,2", "2,2-4,2", "4,2-4,4", "4,4-8,8"), ends(new WordBasedMethod(alignment).getLineSegments()));
    }

    @Test
    public void wideTileCutsTheSecondSequenceToTheTileHeight() throws Exception {
        DotplotInput pair = DotplotInput.createFromSequences(DotplotViewerFactory.DotplotType.PAIRWISE,
                Jobs.documents("dotplot_pair.fasta", false, false).toArray(new com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument[0]));
        // the second sequence is the first's residues 30 to 89; the tile holds its first 30
        assertEquals(Arrays.asList("30,0-59,29"), ends(new WordBasedMethod(pair).getAlignmentLines(new Rectangle(0, 0, 120, 30), false)));
    }

    @Test
    public void tilesCoverTheRequestedAreaAndItsNeighbours() throws Exception {
        DotplotInput self = DotplotInput.createFromSequences(DotplotViewerFactory.DotplotType.SELF,
                Jobs.documents("tiles.fasta", false, false).toArray(new com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument[0]));
        TileManager manager = new TileManager(new WordBasedMethod(self));
        manager.getTileOptions().getOption("tileSize").setValueFromString("1000");
        // An area of 100 by 100 at the origin is asked for, but with 1000-wide tiles the four
        // tiles at and beside the origin are expected.
        manager.queueTilesFor(new Rectangle(0, 0, 100, 100));
        long start = System.currentTimeMillis();
        // Tiles load on other threads, so this polls every 100 ms for four loaded tiles, giving up
        // after 60 seconds and letting the assertion below report what arrived.
        while (manager.getLoadedTiles().size() < 4 && System.currentTimeMillis() - start < 60000) {
            Thread.sleep(100);
        }
        // Stopping first means the set compared below cannot change during the assertions.
        manager.stopLoading();
        assertEquals(new HashSet<Rectangle>(Arrays.asList(new Rectangle(0, 0, 1000, 1000), new Rectangle(1000, 0, 1000, 1000),
                new Rectangle(0, 1000, 1000, 1000), new Rectangle(1000, 1000, 1000, 1000))), manager.getLoadedTiles().keySet());
        assertTrue(ends(manager.getLoadedTiles().get(new Rectangle(0, 0, 1000, 1000))).contains("0,0-999,999"));
        // Coordinates are relative to each tile, so the self diagonal through the tile at
        // 1000,1000 also reads 0,0-999,999.
        assertTrue(ends(manager.getLoadedTiles().get(new Rectangle(1000, 1000, 1000, 1000))).contains("0,0-999,999"));
    }
}

/*
 * Paints a zoomable dotplot, inside a scrollable viewport, from lines that a tile manager supplies
 * in sequence coordinates. On each paint it fills the visible area and asks the tile manager to
 * queue tiles for that region. It then draws stale tiles and then freshly loaded tiles,
 * translating into each tile's own origin. If painting overruns a time budget, a flag makes later
 * paints show a message instead of lines, until rendering options change. Callers set mouse and
 * selection points in sequence coordinates, which are overlaid with the alignment path, and any
 * tile manager notification triggers a repaint.
 */
package com.nordedex.plugins.emboss.dotplot;

import com.nordedex.geneious.common.logs.Logs;
import com.nordedex.plugins.emboss.dotplot.data.Line;
import com.nordedex.plugins.emboss.dotplot.data.TileManager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

import unnamed.ColorScheme;

/**
 * Renderer of the dotplot
 *
 */
public class DotplotRenderer extends JPanel implements Scrollable {

    /** The font to use for the smaller explanatory message */
    private static final Font FONT = new Font("SansSerif", Font.PLAIN, 11);

    /**
     * Used for the headline of the too-many-lines message; FONT is used for the advice line under
     * it.
     */
    private static final Font BOLD_FONT = new Font("SansSerif", Font.BOLD, 12);

    /** The maximum number of nanoseconds that a paint operation should be allowed to take.  If paint takes longer than this, tooSlowToDrawLines will be set to true */
    private static final int MAX_ALLOWED_PAINT_TIME = 500000000;

    /**
     * If this is set to true, paintComponent() will draw a static image explaining that too many lines would need to be drawn rather than actually draw them.
     * tooSlowToDrawLines is set to false again by notifyRenderingOptionsChanged().
     */
    private boolean tooSlowToDrawLines = false;

    /**
     * Screen pixels per sequence position: paintComponent scales the graphics by it and
     * getPreferredSize multiplies sequence lengths by it.
     */
    private double zoom;
    private TileManager tileManager;
    /**
     * The crosshair is drawn only while this is non-null; none of these point setters repaint, so
     * the caller must trigger a repaint after changing them.
     */
    private Point mousePositionInSequenceCoordinates;
    /**
     * The selection rectangle is painted only when both this and the end point are non-null.
     */
    private Point selectionStartPointInSequenceCoordinates;
    private Point selectionEndPointInSequenceCoordinates;
    private ColorScheme colorScheme;
    /**
     * When non-null, replaces getVisibleRect() as the pixel region that paintComponent fills and
     * maps to sequence coordinates.
     */
    private Rectangle visibleRectOverride;

    public DotplotRenderer(double zoom, final ColorScheme colorScheme, TileManager tileManager) {
        this.zoom = zoom;
        this.colorScheme = colorScheme;
        this.tileManager = tileManager;
        // Repaints on every notification from the tile manager, so newly available tiles appear
        // without the caller asking.
        tileManager.addObserver(new Observer() {

            @Override
            public void update(Observable o, Object arg) {
                repaint();
            }
        });
    }

    /**
     * Only repaints; unlike setZoom it leaves tooSlowToDrawLines as it is.
     */
    public void setColorScheme(ColorScheme colorScheme) {
        this.colorScheme = colorScheme;
        repaint();
    }

    /**
     * Clears the too-slow flag because a new zoom changes how many lines are visible, and
     * revalidates because getPreferredSize depends on zoom.
     */
    public void setZoom(double zoom) {
        this.zoom = zoom;
        notifyRenderingOptionsChanged();
        revalidate();
        repaint();
    }

    public void setMousePositionInSequenceCoordinates(Point mousePositionInSequenceCoordinates) {
        this.mousePositionInSequenceCoordinates = mousePositionInSequenceCoordinates;
    }

    public void setSelectionStartPointInSequenceCoordinates(Point selectionStartPointInSequenceCoordinates) {
        this.selectionStartPointInSequenceCoordinates = selectionStartPointInSequenceCoordinates;
    }

    public void setSelectionEndPointInSequenceCoordinates(Point selectionEndPointInSequenceCoordinates) {
        this.selectionEndPointInSequenceCoordinates = selectionEndPointInSequenceCoordinates;
    }

    public Point getSelectionStartPointInSequenceCoordinates() {
        return selectionStartPointInSequenceCoordinates;
    }

    public Point getSelectionEndPointInSequenceCoordinates() {
        return selectionEndPointInSequenceCoordinates;
    }

    public void setVisibleRectOverride(Rectangle visibleRectOverride) {
        this.visibleRectOverride = visibleRectOverride;
    }

    /**
     * Call this whenever the method of generating lines changes
     */
    public void notifyRenderingOptionsChanged() {
        // Once set, the flag stays true across paints until this runs, so a slow view keeps
        // showing the message instead of retrying each repaint.
        tooSlowToDrawLines = false;
        Logs.fine("set tooSlowToDrawLines = false");
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Long start = Logs.start();
        long paintStartTime = System.nanoTime();
        Graphics2D g2 = (Graphics2D) g;
        // The stroke width is in sequence units and gets scaled by zoom, so at zoom 4 a 0.707
        // stroke is about 2.8 pixels wide.
        if (zoom > 1) {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setStroke(new BasicStroke(0.707f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER));
        }
        Rectangle visiblePaintingRegion;
        if (visibleRectOverride != null) {
            visiblePaintingRegion = visibleRectOverride;
        } else {
            visiblePaintingRegion = getVisibleRect();
        }
        g2.setColor(colorScheme.getGridColor());
        // Filled in pixel space before scaling; anywhere no tile is painted later keeps this grid
        // colour.
        g2.fillRect(visiblePaintingRegion.x, visiblePaintingRegion.y, visiblePaintingRegion.width + 1, visiblePaintingRegion.height + 1);
        g2.scale(zoom, zoom);

        // Integer division truncates, e.g. x=251 at zoom 2.0 gives 125, so partial positions at
        // the edges can be lost; the border below covers them.
        Rectangle visibleRegionInSequenceCoordinates = new Rectangle((int) (visiblePaintingRegion.x / zoom), (int) (visiblePaintingRegion.y / zoom), (int) (visiblePaintingRegion.width / zoom), (int) (visiblePaintingRegion.height / zoom));
        tileManager.queueTilesFor(visibleRegionInSequenceCoordinates);

        // Two sequence positions of slack on every side, so tiles and lines just outside the
        // truncated region are still painted.
        int border = 2;
        Rectangle visiblePaintingRegionWithBorder = new Rectangle(visibleRegionInSequenceCoordinates.x - border, visibleRegionInSequenceCoordinates.y - border,
                visibleRegionInSequenceCoordinates.width + border * 2, visibleRegionInSequenceCoordinates.height + border * 2);

        // The keys are tile bounds in sequence coordinates and each line inside a tile is relative
        // to that tile's origin; the loops below remove entries from these maps as returned.
        Map<Rectangle, List<Line>> freshTiles = tileManager.getLoadedTiles();
        Map<Rectangle, List<Line>> imperfectTiles = tileManager.getPreviousTiles();

        //delete any tiles that don't currently intersect with the visible region.
        {
            Iterator<Rectangle> iterator = freshTiles.keySet().iterator();
            while (iterator.hasNext()) {
                Rectangle tileBounds = iterator.next();
                if (!tileBounds.intersects(visiblePaintingRegionWithBorder)) {
                    iterator.remove();
                }
            }
        }
        {
            // A stale tile is dropped if it is off-screen or lies wholly inside a fresh tile,
            // since the fresh tile will repaint that area.
            Iterator<Rectangle> iterator = imperfectTiles.keySet().iterator();
            while (iterator.hasNext()) {
                Rectangle imperfectTile = iterator.next();
                if (!imperfectTile.intersects(visiblePaintingRegionWithBorder)) {
                    iterator.remove();
                    continue;
                }
                for (Rectangle realTile : freshTiles.keySet()) {
                    if (realTile.contains(imperfectTile)) {
                        iterator.remove();
                    }
                }
            }
        }

        //first paint any tiles that we don't have fresh tiles for yet.  We will paint over these with the up to date tiles later
        for (Map.Entry<Rectangle, List<Line>> tileEntry : imperfectTiles.entrySet()) {
            // Skips all stale painting once a previous paint or this one has exceeded the time
            // budget.
            if (tooSlowToDrawLines) {
                break;
            }
            if (System.nanoTime() - paintStartTime > MAX_ALLOWED_PAINT_TIME) {
                tooSlowToDrawLines = true;
                Logs.info("set tooSlowToDrawLines = true from staleTiles");
                break;
            }
            Rectangle tileBounds = tileEntry.getKey();
            assert tileBounds.intersects(visiblePaintingRegionWithBorder);
            // Translating to the tile origin lets tile-relative line coordinates be drawn
            // directly; the visibility test adds the offset back to get sequence coordinates.
            g2.translate(tileBounds.x, tileBounds.y);
            g2.setColor(colorScheme.getBackgroundColor());
            // Clears the tile to the background colour, one extra unit wide and high, so earlier
            // content under the tile does not show through.
            g2.fillRect(0, 0, tileBounds.width + 1, tileBounds.height + 1);
            List<Line> tileData = tileEntry.getValue();
            for (Line line : tileData) {
                if (visiblePaintingRegionWithBorder.intersectsLine(line.startX + tileBounds.x, line.startY + tileBounds.y, line.endX + tileBounds.x, line.endY + tileBounds.y)) {
                    boolean redundant = false;
                    //don't paint lines that would fall on top of the lines we are going to paint later
                    for (Rectangle freshTile : freshTiles.keySet()) {
                        if (freshTile.contains(line.startX + tileBounds.x, line.startY + tileBounds.y)
                                && freshTile.contains(line.endX + tileBounds.x, line.endY + tileBounds.y)) {
                            redundant = true;
                        }
                    }
                    if (!redundant) {
                        // The 0.5 offset puts the line through the centre of each sequence cell
                        // rather than its corner.
                        Line2D.Float toPaint = new Line2D.Float(line.startX + 0.5f, line.startY + 0.5f, line.endX + 0.5f, line.endY + 0.5f);
                        g2.setColor(colorScheme.getPointColor(line));
                        g2.draw(toPaint);
                    }
                }
            }
            // Undoing the translation returns to the scaled, untranslated space so the next tile's
            // translate starts from the same origin.
            g2.translate(-tileBounds.x, -tileBounds.y);
        }

        g2.scale(1 / zoom, 1 / zoom);
        g2.setColor(colorScheme.getSelectionColor());
        g2.fillRect(visiblePaintingRegion.x, visiblePaintingRegion.y, visiblePaintingRegion.width + 1, visiblePaintingRegion.height + 1);
        g2.scale(zoom, zoom);

        //now paint any fresh tiles that we have
        for (Map.Entry<Rectangle, List<Line>> tileEntry : freshTiles.entrySet()) {
            if (tooSlowToDrawLines) {
                break;
            }
            // The time check runs once per tile, before drawing it, so a single large tile can
            // still overrun the budget before the flag is set.
            if (System.nanoTime() - paintStartTime > MAX_ALLOWED_PAINT_TIME) {
                tooSlowToDrawLines = true;
                Logs.info("set tooSlowToDrawLines = true from fresh tiles");
                break;
            }
            Rectangle tileBounds = tileEntry.getKey();
            assert tileBounds.intersects(visiblePaintingRegionWithBorder);
            g2.translate(tileBounds.x, tileBounds.y);
            g2.setColor(colorScheme.getBackgroundColor());
            g2.fillRect(0, 0, tileBounds.width + 1, tileBounds.height + 1);
            List<Line> tileData = tileEntry.getValue();
            for (Line line : tileData) {
                if (visiblePaintingRegionWithBorder.intersectsLine(line.startX + tileBounds.x, line.startY + tileBounds.y, line.endX + tileBounds.x, line.endY + tileBounds.y)) {
                    Line2D.Float toPaint = new Line2D.Float(line.startX + 0.5f, line.startY + 0.5f, line.endX + 0.5f, line.endY + 0.5f);
                    g2.setColor(colorScheme.getPointColor(line));
                    g2.draw(toPaint);
                }
            }
            g2.translate(-tileBounds.x, -tileBounds.y);
        }

        // When too slow, everything drawn so far is covered in pixel space and replaced by a
        // centred two-line message.
        if (tooSlowToDrawLines) {
            g2.scale(1 / zoom, 1 / zoom);
            Color gridColor = colorScheme.getGridColor();
            g2.setColor(gridColor);
            g2.fillRect(visiblePaintingRegion.x, visiblePaintingRegion.y, visiblePaintingRegion.width + 1, visiblePaintingRegion.height + 1);
            // Picks text contrast from the mean of the RGB channels, e.g. grid (40,40,40) averages
            // 40 and gets white text, (200,200,200) gets black.
            if ((gridColor.getRed() + gridColor.getGreen() + gridColor.getBlue()) / 3 <= 128) {
                g2.setColor(Color.white);
            } else {
                g2.setColor(Color.black);
            }

            FontRenderContext context = g2.getFontRenderContext();

            String tooSlow = "Too many lines visible";
            g2.setFont(BOLD_FONT);
            TextLayout tooSlowLayout = new TextLayout(tooSlow, BOLD_FONT, context);
            final Rectangle2D tooSlowBounds = tooSlowLayout.getBounds();
            // The headline sits above the vertical centre by its own height plus 2 pixels, and the
            // advice below it by its height plus 2.
            g2.drawString(tooSlow,
                    visiblePaintingRegion.x + visiblePaintingRegion.width / 2 - (int) (tooSlowBounds.getWidth() / 2),
                    visiblePaintingRegion.y + visiblePaintingRegion.height / 2 - (int) tooSlowBounds.getHeight() - 2);
            String advice = "Try zooming in, or altering settings to generate fewer lines";
            g2.setFont(FONT);
            TextLayout adviceLayout = new TextLayout(advice, FONT, context);
            final Rectangle2D adviceBounds = adviceLayout.getBounds();
            g2.drawString(advice,
                    visiblePaintingRegion.x + visiblePaintingRegion.width / 2 - (int) (adviceBounds.getWidth() / 2),
                    visiblePaintingRegion.y + visiblePaintingRegion.height / 2 + (int) adviceBounds.getHeight() + 2);
            g2.scale(zoom, zoom);
        }

        // Collects the start point of each path segment that touches the bordered region, then the
        // end of the last such segment, into one polyline.
        List<Line> alignmentPath = tileManager.getAlignmentPath();
        ArrayList<Integer> pathXCoords = new ArrayList<Integer>();
        ArrayList<Integer> pathYCoords = new ArrayList<Integer>();
        Line previousLine = null;
        // Visible segments are joined in list order, so segments separated by off-screen ones are
        // connected by a straight line; an empty path gives zero-length arrays and nothing is
        // drawn.
        for (Line line : alignmentPath) {
            if (visiblePaintingRegionWithBorder.intersectsLine(line.startX, line.startY, line.endX, line.endY)) {
                // Coordinates are stored relative to the visible origin and the translation below
                // adds it back, so the net drawing position is the plain sequence coordinate.
                pathXCoords.add(line.startX - visibleRegionInSequenceCoordinates.x);
                pathYCoords.add(line.startY - visibleRegionInSequenceCoordinates.y);
                previousLine = line;
            }
        }
        if (previousLine != null) {
            pathXCoords.add(previousLine.endX - visibleRegionInSequenceCoordinates.x);
            pathYCoords.add(previousLine.endY - visibleRegionInSequenceCoordinates.y);
        }
        assert pathXCoords.size() == pathYCoords.size();
        int[] xPoints = new int[pathXCoords.size()];
        int[] yPoints = new int[pathYCoords.size()];
        for (int c = 0; c < pathXCoords.size(); c++) {
            xPoints[c] = pathXCoords.get(c);
            yPoints[c] = pathYCoords.get(c);
        }
        g2.translate(visibleRegionInSequenceCoordinates.x, visibleRegionInSequenceCoordinates.y);
        g2.setColor(colorScheme.getForwardColor());
        // The width of 2 is in sequence units and so scales with zoom; the stroke is reset to 1
        // afterwards for the overlays that follow.
        g2.setStroke(new BasicStroke(2));
        g2.drawPolyline(xPoints, yPoints, xPoints.length);
        g2.setStroke(new BasicStroke(1));
        g2.translate(-visibleRegionInSequenceCoordinates.x, -visibleRegionInSequenceCoordinates.y);


        //if there is an active drag selection, paint it here
        if (selectionStartPointInSequenceCoordinates != null && selectionEndPointInSequenceCoordinates != null) {
            g2.setColor(colorScheme.getAxisColor());
            // Normalises a drag in any direction to a top-left corner with inclusive size, e.g.
            // start (10,5) and end (7,9) give x=7, y=5, width 4, height 5.
            int selectionX = Math.min(selectionStartPointInSequenceCoordinates.x, selectionEndPointInSequenceCoordinates.x);
            int selectionY = Math.min(selectionStartPointInSequenceCoordinates.y, selectionEndPointInSequenceCoordinates.y);
            int selectionWidth = Math.abs(selectionStartPointInSequenceCoordinates.x - selectionEndPointInSequenceCoordinates.x) + 1;
            int selectionHeight = Math.abs(selectionStartPointInSequenceCoordinates.y - selectionEndPointInSequenceCoordinates.y) + 1;
            g2.translate(visibleRegionInSequenceCoordinates.x, visibleRegionInSequenceCoordinates.y);
            g2.fillRect(selectionX - visibleRegionInSequenceCoordinates.x, selectionY - visibleRegionInSequenceCoordinates.y, selectionWidth, selectionHeight);
            g2.translate(-visibleRegionInSequenceCoordinates.x, -visibleRegionInSequenceCoordinates.y);
        }

        // Draws a full-height and full-width crosshair through the centre of the mouse's cell,
        // spanning the visible region in sequence units.
        if (mousePositionInSequenceCoordinates != null) {
            g2.setColor(colorScheme.getReverseColor());
            g2.translate(visibleRegionInSequenceCoordinates.x, visibleRegionInSequenceCoordinates.y);
            g2.draw(new Line2D.Float(mousePositionInSequenceCoordinates.x - visibleRegionInSequenceCoordinates.x + 0.5f, 0, mousePositionInSequenceCoordinates.x - visibleRegionInSequenceCoordinates.x + 0.5f, visibleRegionInSequenceCoordinates.height + 1));
            g2.draw(new Line2D.Float(0, mousePositionInSequenceCoordinates.y - visibleRegionInSequenceCoordinates.y + 0.5f, visibleRegionInSequenceCoordinates.width + 1, mousePositionInSequenceCoordinates.y - visibleRegionInSequenceCoordinates.y + 0.5f));
            g2.translate(-visibleRegionInSequenceCoordinates.x, -visibleRegionInSequenceCoordinates.y);
        }
        Logs.duration(start, 200, "drawing dotplot");
    }

    /**
     * The viewport asks for the whole scaled dotplot; the enclosing scroll pane limits what is
     * actually shown.
     */
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    @Override
    public Dimension getPreferredSize() {
        // Size in pixels is sequence length times zoom, truncated, e.g. 1,000 positions at zoom
        // 0.5 give 500 pixels.
        int width = (int) (tileManager.getXAxisSequence().length() * zoom);
        int height = (int) (tileManager.getYAxisSequence().length() * zoom);
        return new Dimension(width, height);
    }

    /**
     * Scrolls 20 pixels per unit, shortened near an edge so the view never passes it, e.g. x=12
     * scrolling left moves only 12.
     */
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int moveDirection) {
        int amount = 20;
        if (orientation == SwingConstants.HORIZONTAL) {
            if (moveDirection < 0) {
                if (visibleRect.x - amount < 0) {
                    amount = visibleRect.x;
                }
            } else {
                int width = getWidth();
                if (visibleRect.x + visibleRect.width + amount > width) {
                    amount = width - visibleRect.x - visibleRect.width;
                }
            }
        } else {
            if (moveDirection < 0) {
                if (visibleRect.y - amount < 0) {
                    amount = visibleRect.y;
                }
            } else {
                int height = getHeight();
                if (visibleRect.y + visibleRect.height + amount > height) {
                    amount = height - visibleRect.y - visibleRect.height;
                }
            }
        }
        // Clamped at 0 in case the view already reaches or passes an edge.
        return Math.max(amount, 0);
    }

    /**
     * A fixed 100-pixel page step regardless of orientation or view size.
     */
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int moveDirection) {
        return 100;
    }

    /**
     * Returning false keeps the panel at its preferred size, so the viewport scrolls instead of
     * squeezing the plot.
     */
    public boolean getScrollableTracksViewportWidth() {
        return false;
    }

    public boolean getScrollableTracksViewportHeight() {
        return false;
    }
}

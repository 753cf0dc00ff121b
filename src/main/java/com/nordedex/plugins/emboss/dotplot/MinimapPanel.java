/*
 * Draws a scaled overview of the whole dotplot and keeps it in step with the main plot's scroll
 * pane. The panel repaints on viewport changes and on TileManager updates. Pressing or dragging in
 * it scrolls the main viewport so the matching point is centered. Painting scales sequence
 * coordinates to the panel and draws tile contents in order: previous tiles, a full-panel fill,
 * loaded tiles, then the alignment path. Last, it outlines the region the main view currently
 * shows.
 */
package com.nordedex.plugins.emboss.dotplot;

import com.nordedex.components.ExpandableOptions;
import com.nordedex.geneious.common.logs.Logs;
import com.nordedex.plugins.emboss.dotplot.data.TileManager;
import com.nordedex.plugins.emboss.dotplot.data.Line;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import unnamed.ColorScheme;

public class MinimapPanel extends JPanel {
    private static final int MAX_HEIGHT = 300;
    private static final int MIN_HEIGHT = 20;
    /**
     * Threshold in pixels: a line is drawn only if its length times the horizontal scale exceeds
     * this value. Shorter lines would vanish at minimap size.
     */
    private static final float MIN_LINE_LENGTH_TO_BE_DRAWN = 1.41f; // TODO pick more optimal value?

    private final JScrollPane dotplotScrollPane;
    private final TileManager tileManager;
    private ColorScheme colorScheme;
    private final ExpandableOptions expandableOptions;

    public MinimapPanel(ColorScheme colorScheme, JScrollPane dotplotScrollPane, TileManager tileManager, ExpandableOptions expandableOptions) {
        this.expandableOptions = expandableOptions;
        this.colorScheme = colorScheme;
        this.dotplotScrollPane = dotplotScrollPane;
        // Scrolling or resizing the main view moves the visible-area outline, so each viewport
        // change triggers a repaint.
        dotplotScrollPane.getViewport().addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                repaint();
            }
        });
        this.tileManager = tileManager;
        // Tiles finish loading in the background through the manager, and each notification
        // repaints so new tiles show up.
        tileManager.addObserver(new Observer() {
            public void update(Observable o, Object arg) {
                repaint();
            }
        });

        addMouseListener(new MouseListener() {
            public void mouseClicked(MouseEvent e) {
            }

            // Handling press as well as drag lets a single click jump the view, while dragging
            // keeps following the pointer.
            public void mousePressed(MouseEvent e) {
                centerDotplotScrollPaneAtCoordinates(e.getPoint());
            }

            public void mouseReleased(MouseEvent e) {
            }

            public void mouseExited(MouseEvent e) {
            }

            public void mouseEntered(MouseEvent e) {
            }
        });

        addMouseMotionListener(new MouseMotionListener() {
            public void mouseDragged(MouseEvent e) {
                centerDotplotScrollPaneAtCoordinates(e.getPoint());
            }

            public void mouseMoved(MouseEvent e) {
            }
        });
    }

    /**
     * Minimap pixels are mapped to view coordinates by the ratio of view size to minimap size. The
     * viewport is centered there and then clamped inside the view. Example: minimap 200 wide, view
     * 2000 wide, viewport 400 wide. A press at x=50 gives targetX 500 and x=300. A press at x=190
     * gives targetX 1900 and x=1700, and since 1700+400 exceeds 2000, x is clamped to 1600.
     */
    private void centerDotplotScrollPaneAtCoordinates(Point p) {
        int minimapWidth = getWidth();
        int minimapHeight = getHeight();

        JViewport viewport = dotplotScrollPane.getViewport();
        float containerWidth = viewport.getViewSize().width;
        float containerHeight = viewport.getViewSize().height;

        Rectangle viewportRect = viewport.getViewRect();

        int targetX = (int)(p.x * containerWidth / minimapWidth);
        int targetY = (int)(p.y * containerHeight / minimapHeight);

        int x = targetX - viewportRect.width / 2;
        int y = targetY - viewportRect.height / 2;


        // NB: noXXX are instructions to IntelliJ
        if (x + viewportRect.width > containerWidth) {//noinspection SuspiciousNameCombination
            // The right/bottom clamp runs before the clamp to 0. So when the viewport is larger
            // than the view, the position ends at 0 rather than going negative.
            x = (int) containerWidth - viewportRect.width;
        }
        if (x < 0) {
            x = 0;
        }
        if (y + viewportRect.height > containerHeight) {//noinspection SuspiciousNameCombination
            y = (int) containerHeight - viewportRect.height;
        }
        if (y < 0) {
            y = 0;
        }

        viewport.setViewPosition(new Point(x,y));
    }

    public void setColorScheme(ColorScheme colorScheme) {
        this.colorScheme = colorScheme;
        repaint();
    }

    @Override
    public Dimension getPreferredSize() {

        Dimension dotplotSize = dotplotScrollPane.getViewport().getViewSize();
        // The width starts from the sidebar's available width less 80 pixels. The height follows
        // the plot's aspect ratio and is capped at MAX_HEIGHT, which narrows the width to keep the
        // ratio. Example: 300 available gives 220 wide. A 1000x2000 view gives ratio 2 and height
        // 440, so the result is 150x300.
        final int defaultWidth = expandableOptions.getMaxWidthAvailableForComponents() - 80;
        final double ratioSize = dotplotSize.getHeight()/dotplotSize.getWidth();

        int width = defaultWidth;
        int height = (int)(defaultWidth * ratioSize);

        if(height > MAX_HEIGHT) {
            height = MAX_HEIGHT;
            width = (int)(MAX_HEIGHT / ratioSize);
        }

        // Very wide plots get at least MIN_HEIGHT of height. Here the width is not adjusted, so
        // the aspect ratio is no longer kept.
        if (height < MIN_HEIGHT) {
            height = MIN_HEIGHT;
        }

        return new Dimension(width,height);
    }

    @Override
    public Dimension getMaximumSize() {
        // Maximum and minimum both equal the preferred size, pinning the minimap to one computed
        // size in any layout.
        return getPreferredSize();
    }

    @Override
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Long startTime = Logs.start();
        Graphics2D graphics2D = ((Graphics2D)g);

        int width = getWidth();
        int height = getHeight();

        // The scales map sequence positions to pixels. For example, a 200-pixel-wide panel over a
        // 10000-residue x sequence gives xScale 0.02. After graphics2D.scale, the tile rectangles
        // and line end points are drawn in sequence units.
        float xMax = tileManager.getXAxisSequence().length();
        float yMax = tileManager.getYAxisSequence().length();

        graphics2D.setColor(colorScheme.getGridColor());
        graphics2D.fillRect(0, 0, width +1, height +1);

        final double xScale = width /xMax;
        final double yScale = height /yMax;

        graphics2D.scale(xScale, yScale);
        // Antialiasing is turned on only when the vertical scale exceeds 1, that is when each
        // residue spans more than one pixel.
        if(yScale > 1) {
            graphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }

        Map<Rectangle, List<Line>> tiles = tileManager.getLoadedTiles();
        Map<Rectangle, List<Line>> previousTiles = tileManager.getPreviousTiles();

        // Remove any overlapping areas
        Iterator<Rectangle> it = previousTiles.keySet().iterator();
        while(it.hasNext()) {
            Rectangle previousTile = it.next();
            for(Rectangle loadedTile : tiles.keySet()) {
                if(loadedTile.contains(previousTile)) {
                    it.remove();
                }
            }
        }

        for (Map.Entry<Rectangle, List<Line>> entry : previousTiles.entrySet()) {
            Rectangle bound = entry.getKey();
            graphics2D.translate(bound.x, bound.y);
            graphics2D.setColor(colorScheme.getBackgroundColor());
            graphics2D.fillRect(0, 0, bound.width +1, bound.height +1);

            List<Line> lines = entry.getValue();
            for (Line line : lines) {
                // With xScale 0.02, a line of length 70 scales to 1.4 and is skipped, while length
                // 71 gives 1.42 and is drawn.
                if(line.length * xScale > MIN_LINE_LENGTH_TO_BE_DRAWN) {
                    graphics2D.setColor(colorScheme.getPointColor(line));
                    graphics2D.drawLine(line.startX, line.startY, line.endX, line.endY);
                }
            }
            graphics2D.translate(-bound.x, -bound.y);
        }


        // The scale is undone so the selection-color fill covers the whole panel in pixels. It is
        // then reapplied for the loaded tiles.
        graphics2D.scale(1/xScale, 1/yScale);
        graphics2D.setColor(colorScheme.getSelectionColor());
        graphics2D.fillRect(0, 0, width +1, height +1);
        graphics2D.scale(xScale, yScale);
        for (Map.Entry<Rectangle, List<Line>> entry : tiles.entrySet()) {
            Rectangle bound = entry.getKey();
            // Each tile's lines are drawn relative to its own origin, so the translation is undone
            // after every tile to keep the tiles independent.
            graphics2D.translate(bound.x, bound.y);
            graphics2D.setColor(colorScheme.getBackgroundColor());
            graphics2D.fillRect(0, 0, bound.width +1, bound.height +1);

            List<Line> lines = entry.getValue();
            for (Line line : lines) {
                if(line.length * xScale > MIN_LINE_LENGTH_TO_BE_DRAWN) {
                    graphics2D.setColor(colorScheme.getPointColor(line));
                    graphics2D.drawLine(line.startX, line.startY, line.endX, line.endY);
                }
            }
            graphics2D.translate(-bound.x, -bound.y);
        }

        // The alignment path is drawn last in the forward color, on top of the tiles and with no
        // length filter.
        List<Line> alignmentPath = tileManager.getAlignmentPath();
        graphics2D.setColor(colorScheme.getForwardColor());
        for (Line line : alignmentPath) {
            graphics2D.drawLine(line.startX, line.startY, line.endX, line.endY);
        }

        graphics2D.scale(1/xScale, 1/yScale);
                
        JViewport viewport = dotplotScrollPane.getViewport();
        float containerWidth = viewport.getViewSize().width;
        float containerHeight = viewport.getViewSize().height;
        Rectangle viewportRect = viewport.getViewRect();

        // The viewport rectangle is converted to minimap pixels by the view-to-panel ratio.
        // Example: view 2000 wide, viewport at x=500 and 400 wide, panel 200 wide gives an outline
        // at x=50 that is 40 wide. Each side is at least 2 pixels so the outline stays visible.
        int visibleRectX = (int)(viewportRect.x  / containerWidth * width);
        int visibleRectY = (int)(viewportRect.y / containerHeight * height);
        int visibleRectWidth = Math.max(2, (int)(viewportRect.width / containerWidth * width));
        int visibleRectHeight = Math.max(2, (int)(viewportRect.height / containerHeight * height));

        graphics2D.setColor(new Color(0x5c6274));
        graphics2D.setStroke(new BasicStroke(2));
        // XOR against the background color keeps the outline visible over both empty and drawn
        // areas. Paint mode is restored right after so later painting is not affected.
        graphics2D.setXORMode(colorScheme.getBackgroundColor());
        graphics2D.drawRect(visibleRectX, visibleRectY, visibleRectWidth, visibleRectHeight);
        graphics2D.setPaintMode();
        Logs.duration(startTime, 200L, "drawing dotplot minimap");
    }
}

/*
 * Builds the Swing view of a dotplot: a scrollable renderer with horizontal and vertical axis
 * headers, axis name labels, and two filler panels that soak up leftover space. Mouse handlers on
 * the renderer turn pixel points into sequence coordinates by dividing by the zoom level, and use
 * them to drive the hover marker, the selection rectangle, panning and zooming. On a plain mouse
 * release the selection is mapped through each axis's gap information and sent to the outgoing
 * message handler. Zoom changes arrive through the ZoomPanel listener, which pushes the level to
 * the renderer and both axes and re-centres the viewport, using oldZoom for the scale ratio.
 * Printing temporarily resizes and reconfigures the panel, paints it, then restores it.
 */
package com.nordedex.plugins.emboss.dotplot;

import com.nordedex.geneious.publicapi.components.ZoomPanel;
import com.nordedex.geneious.publicapi.implementations.SequenceGapInformation;
import com.nordedex.geneious.publicapi.plugin.DocumentViewerMessageHandler;
import com.nordedex.geneious.publicapi.plugin.ExtendedPrintable;
import com.nordedex.geneious.publicapi.plugin.Options;
import com.nordedex.geneious.publicapi.plugin.SequenceSelection;
import com.nordedex.geneious.publicapi.utilities.Interval;
import com.nordedex.geneious.publicapi.utilities.SystemUtilities;
import com.nordedex.plugins.emboss.dotplot.data.TileManager;
import com.nordedex.utilities.VTextIcon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.print.PrinterException;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.virion.jam.util.PrintUtilities;

import unnamed.ColorScheme;

public class DotplotPanel extends JPanel{
    /**
     * Holds the renderer as its view and the two axis components as column and row headers, so
     * each axis scrolls in step with the plot along its own direction.
     */
    protected final JScrollPane dotplotScrollPane;
    protected final ExtendedPrintable extendedPrintable;
    private final DotplotRenderer dotplotRenderer;
    private final AxisComponent horizontalAxisComponent;
    private final AxisComponent verticalAxisComponent;
    private final TileManager tileManager;

    private final ZoomPanel zoomPanel;
    /**
     * Zoom level seen at the previous setZoom call; setZoom divides the new level by it to scale
     * the old viewport centre, then overwrites it.
     */
    private double oldZoom;

    /**
     * Receives the sequence selection built on each plain mouse release.
     */
    public DocumentViewerMessageHandler documentViewerOutgoingMessageHandler;

    public DotplotPanel(final ZoomPanel zoomPanel, ColorScheme colorScheme, final TileManager tileManager, final DocumentViewerMessageHandler documentViewerOutgoingMessageHandler){

        this.zoomPanel = zoomPanel;
        oldZoom = zoomPanel.getZoomLevel();

        this.tileManager = tileManager;
        this.documentViewerOutgoingMessageHandler = documentViewerOutgoingMessageHandler;

        this.setLayout(new BorderLayout());
        this.setBackground(Color.white);
        this.setBorder(new MatteBorder(0,0,0,1,Color.gray));

        // The anonymous classes below need the outer panel, and inside them plain "this" refers to
        // the anonymous instance.
        final DotplotPanel dotplotPanel = this;

        final JPanel rendererPlusEastDetails = new JPanel(new BorderLayout());
        rendererPlusEastDetails.setBackground(Color.white);

        final JLabel topLabel = new JLabel("   " + tileManager.getXAxisName(), SwingConstants.CENTER);
        rendererPlusEastDetails.add(topLabel, BorderLayout.NORTH);

        //vertically drawn name of the y axis
        final JLabel sideLabel = new JLabel(new VTextIcon(rendererPlusEastDetails, tileManager.getYAxisName(), 2));
        sideLabel.setMinimumSize(new Dimension(0,0));
        rendererPlusEastDetails.add(sideLabel, BorderLayout.WEST);

        // The renderer and both axes all start at the same zoom level and must stay in step;
        // setZoom updates all three together.
        dotplotRenderer = new DotplotRenderer(zoomPanel.getZoomLevel(), colorScheme, tileManager);

        horizontalAxisComponent = new AxisComponent(zoomPanel.getZoomLevel(), tileManager.getXAxisSequence(), true);
        verticalAxisComponent = new AxisComponent(zoomPanel.getZoomLevel(), tileManager.getYAxisSequence(), false);
        horizontalAxisComponent.setBackground(Color.white);
        verticalAxisComponent.setBackground(Color.white);

        dotplotScrollPane = new JScrollPane(dotplotRenderer);
        dotplotScrollPane.setColumnHeaderView(horizontalAxisComponent);
        dotplotScrollPane.setRowHeaderView(verticalAxisComponent);
        dotplotScrollPane.setBorder(null);
        dotplotScrollPane.setBackground(Color.white);
        // Insets are 1 pixel on every side. The top and left lines are always drawn, but the
        // bottom and right lines only when the scrollbar on that side is hidden, so the line does
        // not run alongside a scrollbar.
        dotplotScrollPane.setViewportBorder(new Border() {
            public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
                Graphics2D g2 = (Graphics2D)g;
                g2.setColor(Color.black);
                g2.drawLine(x, y, x+width-1, y); //draw the top border
                g2.drawLine(x, y, x, y+height-1); //draw the left border
                if(!dotplotScrollPane.getHorizontalScrollBar().isVisible()) {
                    g2.drawLine(x, y+height-1, x+width-1, y+height-1); //draw the bottom border
                }
                if(!dotplotScrollPane.getVerticalScrollBar().isVisible()) {
                    g2.drawLine(x+width-1, y, x+width-1, y+height-1); //draw the right border
                }
            }
            public Insets getBorderInsets(Component c) {
                return new Insets(1,1,1,1);
            }
            // Not opaque because the bottom and right edges may be left unpainted.
            public boolean isBorderOpaque() { return false; }
        });
        // Simple scroll mode repaints the whole view on each scroll instead of copying existing
        // pixels.
        dotplotScrollPane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);

        rendererPlusEastDetails.add(dotplotScrollPane, BorderLayout.CENTER);

        this.add(rendererPlusEastDetails, BorderLayout.CENTER);

        // Preferred height is the panel height minus the scroll pane's preferred height, the top
        // label and any visible horizontal scrollbar, floored at 0. For example 600 - 400 - 20 -
        // 15 = 165. BorderLayout then gives the centre only what is left, so the plot keeps its
        // preferred height instead of stretching.
        final JPanel southPanel = new JPanel(){
            @Override public Dimension getPreferredSize() {
                int height = dotplotPanel.getHeight();
                height -= dotplotScrollPane.getPreferredSize().height;
                height -= topLabel.getPreferredSize().height;
                JScrollBar scrollBar = dotplotScrollPane.getHorizontalScrollBar();
                if(scrollBar.isVisible()) {
                    height -= scrollBar.getHeight();
                }
                height = Math.max(height, 0);
                return new Dimension(dotplotPanel.getWidth(), height);
            }
        };
        southPanel.setBackground(Color.white);
        southPanel.setOpaque(false);

        this.add(southPanel, BorderLayout.SOUTH);

        // Same idea horizontally: the panel width minus the scroll pane's preferred width, the
        // side label, the panel border insets (the matte border adds 1 on the right) and any
        // visible vertical scrollbar, floored at 0. Its height uses the south panel's current
        // laid-out height, not its preferred one.
        final JPanel eastPanel = new JPanel(){
            @Override public Dimension getPreferredSize() {
                int width = dotplotPanel.getWidth();
                width -= dotplotScrollPane.getPreferredSize().width;
                width -= sideLabel.getPreferredSize().width;
                if(dotplotPanel.getBorder() != null) {
                    Insets insets = dotplotPanel.getBorder().getBorderInsets(dotplotPanel);
                    width -= insets.left;
                    width -= insets.right;
                }
                JScrollBar scrollBar = dotplotScrollPane.getVerticalScrollBar();
                if(scrollBar.isVisible()) {
                    width -= scrollBar.getWidth();
                }
                width = Math.max(width, 0);
                return new Dimension(width, dotplotPanel.getHeight() - southPanel.getHeight() - topLabel.getPreferredSize().height);
            }
        };
        eastPanel.setBackground(Color.white);
        eastPanel.setOpaque(false);

        add(eastPanel, BorderLayout.EAST);

        // Zoom changes reach the view only through this listener; setZoom reads the level back
        // from zoomPanel.
        zoomPanel.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                setZoom();
            }
        });

        zoomPanel.addZoomToSelectionActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                zoomToSelection();
            }
        });

        //prepare printing
        extendedPrintable = new ExtendedPrintable() {
            // Margin in pixels; it is subtracted from the print size when painting and added to
            // the default width and height.
            private final int margin = 10;
            public int print(Graphics2D g, Dimension printSize, int page, Options options) throws PrinterException {
                // Everything prints on a single page, so any later page index is refused.
                if(page > 0) {
                    return Printable.NO_SUCH_PAGE;
                }

                // Double buffering is switched off so painting goes straight into the printer
                // graphics.
                PrintUtilities.disableDoubleBuffering(dotplotPanel);

                // Hides the scrollbars so they neither take layout space nor appear in the output.
                dotplotScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
                dotplotScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

                Border origBorder = dotplotPanel.getBorder();
                dotplotPanel.setBorder(null);

                // The resize must be followed by validate so the scroll pane and filler panels are
                // laid out for the print size before painting.
                dotplotPanel.setSize(printSize.width - margin, printSize.height - margin); //temporarily resize to print size - margin
                dotplotPanel.validate();

                // The override hands the renderer the full print size as its visible area, so it
                // paints beyond what is visible on screen. It is cleared straight after painting
                // so screen painting uses the real visible rectangle again.
                Rectangle rec = dotplotRenderer.getVisibleRect();
                rec.setSize(printSize);
                dotplotRenderer.setVisibleRectOverride(rec);
                g.setColor(Color.white);
                g.fillRect(0, 0, printSize.width, printSize.height);
                dotplotPanel.paint(g);
                dotplotRenderer.setVisibleRectOverride(null);

                // Both policies are set back to AS_NEEDED.
                dotplotScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
                dotplotScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

                PrintUtilities.enableDoubleBuffering(dotplotPanel);

                // Restoring the border and revalidating puts the layout back to the on-screen size
                // after the temporary resize.
                dotplotPanel.setBorder(origBorder);
                dotplotPanel.revalidate();
                dotplotPanel.repaint();

                return Printable.PAGE_EXISTS;
            }

            // Side label plus scroll pane width plus margin, minus a visible vertical scrollbar,
            // e.g. 10 + 20 + 500 - 15 = 515, so the default print width excludes the scrollbar.
            public int getDefaultWidth(Options options) {
                int width = margin + sideLabel.getWidth() + dotplotScrollPane.getWidth();
                if(dotplotScrollPane.getVerticalScrollBar().isVisible()) {
                    width -= dotplotScrollPane.getVerticalScrollBar().getWidth();
                }
                return width;
            }

            // Mirrors getDefaultWidth vertically, using the top label and dropping a visible
            // horizontal scrollbar; the width argument is not used.
            public int getDefaultHeight(int width, Options options) {
                int height = margin + topLabel.getHeight() + dotplotScrollPane.getHeight();
                if(dotplotScrollPane.getHorizontalScrollBar().isVisible()) {
                    height -= dotplotScrollPane.getHorizontalScrollBar().getHeight();
                }
                return height;
            }

            public int getPagesRequired(Dimension printSize, Options options) {
                return 1;
            }
        };


        // Mutable holder shared by the mouse and motion listeners, since a captured local cannot
        // be reassigned. It is non-null only while a pan drag is in progress, and it holds a
        // screen coordinate.
        final AtomicReference<Point> dragStart = new AtomicReference<Point>();

        dotplotRenderer.addMouseListener(new MouseListener() {
            // Command on macOS, Ctrl elsewhere.
            private final int platformModifier = SystemUtilities.isMac() ? MouseEvent.META_DOWN_MASK : MouseEvent.CTRL_DOWN_MASK;
            @Override
            public void mouseClicked(MouseEvent e) {
            }
            @Override
            public void mousePressed(MouseEvent e) {
                // Platform modifier plus Alt starts panning. The point is stored in screen
                // coordinates because the renderer moves under the pointer as it scrolls, which
                // would shift renderer-relative points.
                if((e.getModifiersEx() & platformModifier) > 0 && (e.getModifiersEx() & MouseEvent.ALT_DOWN_MASK) > 0) {
                    //track the start point of the drag so that it can be converted to a scroll pane point prior to scrolling
                    Point p = (Point)e.getPoint().clone(); //make a copy to avoid changing the original point
                    SwingUtilities.convertPointToScreen(p, dotplotRenderer);
                    dragStart.set(p);
                } else if((e.getModifiersEx() & MouseEvent.ALT_DOWN_MASK) > 0) {
                    if((e.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) > 0) {
                        zoomPanel.zoomOut();
                    } else {
                        zoomPanel.zoomIn();
                    }
                    updateMousePosition(dotplotRenderer.getMousePosition());
                } else {
                    //set new selection start point and clear end point
                    Point p = convertRendererToSequenceCoordinate(e.getPoint());
                    // The selection is stored in sequence coordinates so it survives zoom changes.
                    // Clearing the end means a click without a drag leaves no rectangle, and the
                    // release then publishes an empty selection.
                    dotplotRenderer.setSelectionStartPointInSequenceCoordinates(p);
                    dotplotRenderer.setSelectionEndPointInSequenceCoordinates(null);
                    dotplotPanel.repaint();
                }
            }
            @Override
            public void mouseReleased(MouseEvent e) {
                // Any release ends a pan drag.
                dragStart.set(null);

                // Only releases with none of the pan, zoom or Shift modifiers held publish a
                // selection.
                if((e.getModifiersEx() & (platformModifier | MouseEvent.ALT_DOWN_MASK | MouseEvent.SHIFT_DOWN_MASK)) == 0) {

                    Point selectionStart = dotplotRenderer.getSelectionStartPointInSequenceCoordinates();
                    Point selectionEnd = dotplotRenderer.getSelectionEndPointInSequenceCoordinates();

                    SequenceSelection selection;
                    // Both corners are needed; otherwise an empty selection is sent, which clears
                    // any earlier one.
                    if(selectionStart != null && selectionEnd != null) {
                        SequenceGapInformation xGapInformation = tileManager.getXGapInformation();
                        int xMin = Math.min(selectionStart.x, selectionEnd.x);
                        int xMax = Math.max(selectionStart.x, selectionEnd.x) + 1; //add 1 because the interval end is exclusive

                        // Sequence coordinates are turned into indices through the X gap
                        // information before being tied to the X document. For example, a drag
                        // from x=7 to x=3 gives xMin 3 and xMax 8, so the interval runs from
                        // getGappedIndex(3) to getGappedIndex(8).
                        SequenceSelection.SelectionInterval xinterval = new SequenceSelection.SelectionInterval(new Interval(xGapInformation.getGappedIndex(xMin), xGapInformation.getGappedIndex(xMax)), tileManager.getXDocument());

                        SequenceGapInformation yGapInformation = tileManager.getYGapInformation();
                        int yMin = Math.min(selectionStart.y, selectionEnd.y);
                        // Same exclusive end handling as for x.
                        int yMax = Math.max(selectionStart.y, selectionEnd.y) + 1;
                        SequenceSelection.SelectionInterval yinterval = new SequenceSelection.SelectionInterval(new Interval(yGapInformation.getGappedIndex(yMin), yGapInformation.getGappedIndex(yMax)), tileManager.getYDocument());

                        // The X interval comes first, then the Y interval.
                        selection = new SequenceSelection(new SequenceSelection.SelectionInterval[]{xinterval, yinterval});
                    } else {
                        selection = new SequenceSelection(new ArrayList<SequenceSelection.SelectionInterval>());
                    }
                    // Inside the anonymous listener, getClass() names the listener class, and that
                    // name is passed as the source.
                    DotplotPanel.this.documentViewerOutgoingMessageHandler.setSequenceSelection(selection, getClass().getName());
                }
            }
            @Override
            public void mouseEntered(MouseEvent e) {
            }
            @Override
            public void mouseExited(MouseEvent e) {
                // Leaving the renderer clears the hover marker on the plot and both axes.
                updateMousePosition(null);
            }
        });

        dotplotRenderer.addMouseMotionListener(new MouseMotionListener() {
            @Override
            public void mouseDragged(MouseEvent e) {
                if(dragStart.get() != null) {
                    Point p1 = dragStart.get();
                    Point p2 = (Point)e.getPoint().clone();
                    SwingUtilities.convertPointToScreen(p2, dotplotRenderer);

                    //scroll the axes by the apposite amount
                    int xDiff = p1.x - p2.x;
                    int yDiff = p1.y - p2.y;
                    // Shift speeds panning fivefold; a 4 pixel move becomes 20.
                    if((e.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) > 0) {
                        xDiff *= 5;
                        yDiff *= 5;
                    }
                    JViewport viewport = dotplotScrollPane.getViewport();
                    Point oldPoint = viewport.getViewPosition();
                    // The difference is old point minus new point, so dragging right lowers the
                    // view position and the content follows the pointer.
                    Point newPoint = new Point(oldPoint.x + xDiff, oldPoint.y + yDiff);

                    // The end bound is applied before the zero bound, so when the view is smaller
                    // than the viewport the position ends up at 0.
                    Dimension size = viewport.getViewSize();
                    if(newPoint.x + viewport.getWidth() > size.getWidth()) {
                        newPoint.x = (int)size.getWidth() - viewport.getWidth();
                    }
                    if(newPoint.x < 0) {
                        newPoint.x = 0;
                    }
                    if(newPoint.y + viewport.getHeight() > size.getHeight()) {
                        newPoint.y = (int)size.getHeight() - viewport.getHeight();
                    }
                    if(newPoint.y < 0) {
                        newPoint.y = 0;
                    }
                    // Moving the start to the current point makes each drag event scroll only by
                    // its own movement.
                    viewport.setViewPosition(newPoint);

                    //reset the drag start point
                    dragStart.set(p2);
                } else {
                    // Selection drag: the point is clamped to the view's size so the selection end
                    // never lies outside the plot.
                    JViewport viewport = dotplotScrollPane.getViewport();

                    Point p = (Point)e.getPoint().clone();
                    if(p.x < 0) {
                        p.x = 0;
                    } else if(p.x > viewport.getViewSize().width) {
                        p.x = viewport.getViewSize().width;
                    }
                    if(p.y < 0) {
                        p.y = 0;
                    } else if(p.y > viewport.getViewSize().height) {
                        p.y = viewport.getViewSize().height;
                    }

                    // scroll the surface if necessary
                    Rectangle rect = viewport.getViewRect();
                    // Auto-scroll: when the point leaves the visible rectangle, the view shifts so
                    // the point sits on its edge. For example, with rect.x 100, width 300 and p.x
                    // 450, pos.x becomes 150.
                    Point pos = rect.getLocation();
                    if(p.x < rect.x) {
                        pos.x = p.x;
                    } else if(p.x > rect.x + rect.width) {
                        pos.x = p.x - rect.width;
                    }
                    if(p.y < rect.y) {
                        pos.y = p.y;
                    } else if(p.y > rect.y + rect.height) {
                        pos.y = p.y - rect.height;
                    }
                    viewport.setViewPosition(pos);

                    //set the selection range
                    Point converted = convertRendererToSequenceCoordinate(p);
                    // Only the end moves during the drag; the start was fixed on press.
                    dotplotRenderer.setSelectionEndPointInSequenceCoordinates(converted);

                    // This also repaints the whole panel, which shows the new selection end.
                    updateMousePosition(p);
                }
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                updateMousePosition(e.getPoint());
            }
        });

        dotplotRenderer.addMouseWheelListener(new MouseWheelListener() {
            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                // Alt or Ctrl with the wheel zooms; a negative rotation zooms in.
                if((e.getModifiersEx() & (MouseEvent.ALT_DOWN_MASK | MouseEvent.CTRL_DOWN_MASK)) > 0) {
                    if(e.getWheelRotation() < 0) {
                        zoomPanel.zoomIn();
                    } else {
                        zoomPanel.zoomOut();
                    }
                    updateMousePosition(dotplotRenderer.getMousePosition());
                } else {
                    //default scroll
                    JScrollBar scrollBar;
                    // Shift makes the wheel scroll horizontally.
                    if((e.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) > 0) {
                        scrollBar = dotplotScrollPane.getHorizontalScrollBar();
                    } else {
                        scrollBar = dotplotScrollPane.getVerticalScrollBar();

                    }
                    // The renderer's unit increment is multiplied by the wheel rotation; an
                    // increment of 10 with rotation -2 scrolls by -20.
                    int scrollAmount = dotplotRenderer.getScrollableUnitIncrement(dotplotScrollPane.getViewport().getViewRect(), scrollBar.getOrientation(), e.getWheelRotation());
                    scrollAmount *= e.getWheelRotation();
                    scrollBar.setValue(scrollBar.getValue() + scrollAmount);

                    // The event point is in renderer coordinates, so shifting it by the scroll
                    // amount keeps the hover marker on the content now under the pointer.
                    Point p;
                    if(scrollBar.getOrientation() == JScrollBar.HORIZONTAL) {
                        p = new Point(e.getPoint().x + scrollAmount, e.getPoint().y);
                    } else {
                        p = new Point(e.getPoint().x, e.getPoint().y + scrollAmount);
                    }

                    updateMousePosition(p);
                }
            }
        });
    }

    /**
     * Converts the point once and shares it with the renderer and both axes so all three markers
     * agree; null clears all three. It repaints the whole panel rather than each child.
     */
    private void updateMousePosition(Point mousePosition) {
        if(mousePosition != null) {
            //find position of mouse in sequence coordinates
            Point converted = convertRendererToSequenceCoordinate(mousePosition);
            dotplotRenderer.setMousePositionInSequenceCoordinates(converted);
            horizontalAxisComponent.setMousePositionInSequenceCoordinates(converted);
            verticalAxisComponent.setMousePositionInSequenceCoordinates(converted);
        } else {
            dotplotRenderer.setMousePositionInSequenceCoordinates(null);
            horizontalAxisComponent.setMousePositionInSequenceCoordinates(null);
            verticalAxisComponent.setMousePositionInSequenceCoordinates(null);
        }
        repaint();
    }

    /**
     * Dividing by the zoom level and truncating gives the sequence position; at zoom 2.5, pixel
     * 101 maps to 40, and at zoom 0.5, pixel 10 maps to 20.
     */
    private Point convertRendererToSequenceCoordinate(Point mousePosition) {
        int x = (int)(mousePosition.x / zoomPanel.getZoomLevel());
        int y = (int)(mousePosition.y / zoomPanel.getZoomLevel());
        return new Point(x,y);
    }

    public void notifyRenderingOptionsChanged() {
        dotplotRenderer.notifyRenderingOptionsChanged();
    }

    public void setColorScheme(ColorScheme colorScheme) {
        dotplotRenderer.setColorScheme(colorScheme);
        repaint();
    }

    /**
     * Both points are in sequence coordinates. This only sets the renderer's state; nothing is
     * sent through the message handler.
     */
    public void setSelection(Point start, Point end) {
        dotplotRenderer.setSelectionStartPointInSequenceCoordinates(start);
        dotplotRenderer.setSelectionEndPointInSequenceCoordinates(end);
        dotplotRenderer.repaint();
    }

    /**
     * The old view rectangle is read before validate, and the new one after it, so the new
     * rectangle reflects the view size at the new zoom.
     */
    public void setZoom() {
        final double newZoom = zoomPanel.getZoomLevel();
        final double ratio = newZoom/oldZoom;
        oldZoom = newZoom;

        dotplotRenderer.setZoom(newZoom);
        horizontalAxisComponent.setZoom(newZoom);
        verticalAxisComponent.setZoom(newZoom);

        //first find where we are going to scroll to in the new zoom level, with the old dimension of the scroll pane
        Rectangle oldRect = dotplotScrollPane.getViewport().getViewRect();
        dotplotScrollPane.validate();
        Rectangle newVisibleRect = dotplotScrollPane.getViewport().getViewRect();

        //now zoom around the center of the selection if present
        //or the old center if selection not present
        int centerX;
        int centerY;
        // With a selection, its centre in sequence coordinates is scaled straight to pixels. For
        // example, start (10,40), end (30,20) at zoom 2 gives centreX (10+10)*2 = 40 and centreY
        // (20+10)*2 = 60.
        if(dotplotRenderer.getSelectionStartPointInSequenceCoordinates() != null && dotplotRenderer.getSelectionEndPointInSequenceCoordinates() != null) {
            Point selectionStart = dotplotRenderer.getSelectionStartPointInSequenceCoordinates();
            Point selectionEnd = dotplotRenderer.getSelectionEndPointInSequenceCoordinates();
            int x1 = Math.min(selectionStart.x, selectionEnd.x);
            int y1 = Math.min(selectionStart.y, selectionEnd.y);
            int selectionWidth = Math.abs(selectionStart.x - selectionEnd.x);
            int selectionHeight = Math.abs(selectionStart.y - selectionEnd.y);
            centerX = (int)((x1 + (selectionWidth/2)) * newZoom);
            centerY = (int)((y1 + (selectionHeight/2)) * newZoom);
        } else {
            // Without a selection, the old pixel centre is scaled by the zoom ratio; oldRect x 100
            // and width 200 with ratio 2 give 400.
            centerX = (int)(ratio * (oldRect.x + (oldRect.getWidth()/2.0)));
            centerY = (int)(ratio * (oldRect.y + (oldRect.getHeight()/2.0)));
        }
        // The centre is turned into a top-left corner using the new visible size and clamped only
        // at 0.
        centerX = Math.max(0, centerX - (newVisibleRect.width/2));
        centerY = Math.max(0, centerY - (newVisibleRect.height/2));

        dotplotScrollPane.getViewport().setViewPosition(new Point(centerX, centerY));
        revalidate();
        repaint();
    }

    /**
     * Needs both corners; otherwise it does nothing.
     */
    public void zoomToSelection() {
        Point selectionStart = dotplotRenderer.getSelectionStartPointInSequenceCoordinates();
        Point selectionEnd = dotplotRenderer.getSelectionEndPointInSequenceCoordinates();
        if(selectionStart == null || selectionEnd == null) {
            return;
        }
        int selectionWidth = Math.abs(selectionStart.x - selectionEnd.x);
        int selectionHeight = Math.abs(selectionStart.y - selectionEnd.y);

        Rectangle visibleRect = dotplotScrollPane.getViewport().getViewRect();
        // Uses the smaller fit ratio so both dimensions fit. For example, a 600x400 view and a
        // 100x50 selection give 6 and 8, so the scale is 6. A zero-size dimension divides to
        // infinity, leaving the other one to decide. When the zoom panel reports the change,
        // setZoom centres on the selection.
        double scaleWidth = visibleRect.getWidth() / selectionWidth;
        double scaleHeight = visibleRect.getHeight() / selectionHeight;
        double scale = Math.min(scaleWidth, scaleHeight);

        //zoom so that the selection fits into the view
        zoomPanel.setZoomLevel(scale);
    }

    /**
     * Finds the zoom at which both whole sequences fit. The widths of any showing scrollbars are
     * added back because they would vanish at that zoom. For example, 585 + 15 = 600 pixels over
     * 1200 residues gives 0.5, and 400 over 200 gives 2, so the result is 0.5.
     */
    public double getMinimumZoom() {
        Rectangle visibleRect = dotplotScrollPane.getViewport().getViewRect();
        double vWidth = visibleRect.getWidth();
        JScrollBar vScroll = dotplotScrollPane.getVerticalScrollBar();
        vWidth += (vScroll.isShowing() ? vScroll.getWidth() : 0);
        double scaleWidth = vWidth / tileManager.getXAxisSequence().length();

        double vHeight = visibleRect.getHeight();
        JScrollBar hScroll = dotplotScrollPane.getHorizontalScrollBar();
        vHeight += (hScroll.isShowing() ? hScroll.getHeight() : 0);
        double scaleHeight = vHeight / tileManager.getYAxisSequence().length();

        return Math.min(scaleWidth, scaleHeight);
    }

    /**
     * Returns the single printable built in the constructor, which shares this panel's live
     * components.
     */
    public ExtendedPrintable getExtendedPrintable() {
        return extendedPrintable;
    }
}

/*
 * Draws a ruler along one axis of a dot plot, horizontally or vertically, where zoom is the number
 * of pixels per residue. At zooms below 9 it draws 1-based position labels at a power-of-ten step
 * wide enough that labels do not collide. At higher zooms it draws each residue's letter instead.
 * A crosshair position set from outside is drawn in blue, and regular labels that would overlap it
 * are suppressed. Painting covers only the clip rectangle.
 */
package com.nordedex.plugins.emboss.dotplot;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;

import javax.swing.JComponent;

/**
 * @noinspection ALL
 */
public class AxisComponent extends JComponent {
    private static final float FONT_SIZE = 9.0F;

    abstract class TickPainter {
        abstract void paintTick(int i);

        protected final String formatLabel(int i) {
            // The label is 1-based with grouping separators: index 1233 reads "1,234".
            return String.format("%,d", (i + 1));
        }
    }

    private static final Font FONT = new Font("SansSerif", Font.PLAIN, (int) FONT_SIZE);
    final int LEFT_WIDTH;
    private final boolean isHorizontal;
    private final CharSequence sequence;
    private final Color LABEL_COLOR = Color.BLACK;
    final Color LINE_COLOR = Color.LIGHT_GRAY;
    private final Color LABEL_COLOR_AT_CROSSHAIR = Color.BLUE;
    private static final int TICK_SIZE = 4;
    double zoom;
    private Integer crosshairDotIndex;

    public AxisComponent(double zoom, CharSequence sequence, boolean horizontal) {
        this.zoom = zoom;
        this.sequence = sequence;
        this.isHorizontal = horizontal;
        // The width fits the widest label, the sequence length, plus the tick and padding.
        LEFT_WIDTH = getFontMetrics(FONT).stringWidth(String.format("%,d", sequence.length())) +
                TICK_SIZE + 6; //6 is padding
        setOpaque(true);
    }

    public void setZoom(double zoom) {
        this.zoom = zoom;
        revalidate();
        repaint();
    }

    /**
     * The point is in residue coordinates, and only the coordinate along this axis is kept.
     * Nothing is repainted here; the change appears on the next paint.
     */
    public void setMousePositionInSequenceCoordinates(Point point) {
        if (point == null) {
            crosshairDotIndex = null;
        } else {
            if (isHorizontal) {
                crosshairDotIndex = point.x;
            } else {
                crosshairDotIndex = point.y;
            }
        }

    }

    private int axisLength() {
        // For example, 100 residues at zoom 2.5 gives an axis 250 pixels long.
        return (int) Math.ceil(sequence.length() * zoom);
    }

    public Dimension getPreferredSize() {
        if (isHorizontal) {
            return new Dimension(axisLength() + 1, 16);
        } else {
            return new Dimension(LEFT_WIDTH, axisLength() + 1);
        }
    }

    protected void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        Graphics2D g2 = (Graphics2D) graphics;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        int height = getHeight();

        final boolean drawLabels = zoom < 9;

        graphics.setFont(FONT);
        final FontMetrics fontMetrics = g2.getFontMetrics();
        final float ascent = fontMetrics.getAscent();
        final float halfAscent = ascent / 2.0F;

        Rectangle clip = graphics.getClipBounds();
        int realMin, realMax, start;
        if (isHorizontal) {
            realMin = clip.x;
            realMax = clip.x + clip.width;
            start = clip.x;
            // Drawing is shifted to the clip origin, so every position below subtracts start.
            graphics.translate(clip.x, 0);
        } else {
            realMin = clip.y;
            realMax = clip.y + clip.height;
            start = clip.y;
            graphics.translate(0, clip.y);
        }
        graphics.setColor(getBackground());
        graphics.fillRect(0, 0, clip.width, clip.height);
        // This is the residue range under the clip. A clip from x=100 with width 50 at zoom 2
        // covers residues 50 to 75, so lastTick is 76 unless the sequence is shorter.
        final int firstBase = (int) (realMin / zoom);
        int lastBase = (int) (realMax / zoom);

        int lastTick = Math.min(sequence.length(), lastBase + 1);
        if (drawLabels) {
            TickPainter tickPainter;

            if (isHorizontal) {
                tickPainter = new TickPainter() {
                    void paintTick(int base) {
                        String label = formatLabel(base);
                        int stringWidth = fontMetrics.stringWidth(label);
                        double center = ((base + 0.5) * zoom);
                        // The label is centred on the residue and clamped at 0 so the first label
                        // is not cut off.
                        double expectedStart = Math.max(0, center - (stringWidth / 2f));
                        g2.drawString(label, (float) (expectedStart - start), height - TICK_SIZE - 2);

                        if (base > 0) {
                            g2.setColor(LINE_COLOR);
                            g2.draw(new Line2D.Double(center - start, height - TICK_SIZE, center - start, height));
                        }
                    }
                };
            } else {
                tickPainter = new TickPainter() {
                    void paintTick(int base) {
                        String label = formatLabel(base);
                        int stringWidth = fontMetrics.stringWidth(label);
                        double center = ((base + 0.5) * zoom);
                        // The baseline is at the residue centre plus half the ascent, and at least
                        // one ascent so the top label fits.
                        double expectedStart = Math.max(ascent, center + halfAscent - 1);
                        g2.drawString(label, LEFT_WIDTH - TICK_SIZE - stringWidth - 2, (float) (expectedStart - start));
                        if (base > 0) {
                            g2.setColor(LINE_COLOR);
                            g2.draw(new Line2D.Double(LEFT_WIDTH - TICK_SIZE, center - start, LEFT_WIDTH, center - start));
                        }
                    }
                };
            }
            int crosshairOccupies = 0;
            if (crosshairDotIndex != null) { //Draw the label at the crosshair position
                g2.setColor(LABEL_COLOR_AT_CROSSHAIR);
                tickPainter.paintTick(crosshairDotIndex);
                int characterWidth = isHorizontal ? fontMetrics.stringWidth("" + 1 + (crosshairDotIndex))
                        :
                        (int) ascent;
                // crosshairOccupies is the crosshair label's size converted from pixels to
                // residues, used to hide nearby regular labels.
                crosshairOccupies = (int) Math.ceil(characterWidth / zoom);


            }
            int maxLabelWidth = fontMetrics.stringWidth(String.format("%,d", lastTick)) + TICK_SIZE;
            int step = 10;
            // The step grows by factors of 10 until one step spans the widest label. At zoom 0.5
            // with labels 30 pixels wide, 10 steps give only 5 pixels, so the step becomes 100,
            // which gives 50 pixels.
            while (zoom * step < maxLabelWidth) {
                step *= 10;
            }
            // Ticks start at the multiple of step at or below firstBase, so labels stay aligned
            // while scrolling.
            for (int i = (firstBase / step) * step; i < lastTick; i += step) { //i is the base position.
                g2.setColor(LABEL_COLOR);
                // Painting index i-1 makes the label read i: position 100 paints index 99, shown
                // as "100", and position 0 paints index 0, shown as "1".
                int labelled = (i == 0) ? i : i - 1;
                // A tick is skipped when it lies within crosshairOccupies residues of the
                // crosshair.
                if (crosshairDotIndex == null || labelled + crosshairOccupies <= crosshairDotIndex || labelled - crosshairOccupies >= crosshairDotIndex)
                    tickPainter.paintTick(labelled);
            }

        } else {
            g2.setColor(LABEL_COLOR);
            int labelWidth = Integer.MIN_VALUE;
            // getWidths gives the advances of the font's first 256 characters. Their maximum
            // right-aligns the letters in the vertical ruler.
            final int[] characterWidths = fontMetrics.getWidths();
            for (int cWidth : characterWidths) {
                labelWidth = Math.max(cWidth, labelWidth);
            }

            for (int i = firstBase; i < lastTick; i++) {
                String label = Character.toString(sequence.charAt(i));
                double center = ((i + 0.5) * zoom);
                // Only the crosshair residue is drawn in blue, and the colour is reset right after
                // it.
                if (crosshairDotIndex != null && i == crosshairDotIndex) {
                    g2.setColor(LABEL_COLOR_AT_CROSSHAIR);
                }
                if (isHorizontal) {
                    g2.drawString(label, (float) (center - (fontMetrics.stringWidth(label) / 2f) - start), height - 2);
                } else {
                    g2.drawString(label, (LEFT_WIDTH - labelWidth - 2), (float) (center + halfAscent - start));
                }
                if (crosshairDotIndex != null && i == crosshairDotIndex)
                    g2.setColor(LABEL_COLOR);
            }


        }
    }
}

// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.plugin;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/** The graphics that the sequence viewer hands to a graph: draws on a Graphics2D. */
public class GeneiousGraphics2D {
    private final Graphics2D g;

    public GeneiousGraphics2D(Graphics2D g) {
        this.g = g;
    }

    public void setColor(Color color) {
        g.setColor(color);
    }

    public Font getFont() {
        return g.getFont();
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    public void fillRect(int x, int y, int width, int height) {
        g.fillRect(x, y, width, height);
    }

    public void drawString(String text, int x, int y) {
        g.drawString(text, x, y);
    }

    /** Draws text inside the box, shrinking the font until it fits; vertical text reads bottom to top. */
    public void drawStringWithinBounds(String text, int x, int y, int width, int height, boolean vertical) {
        Font original = g.getFont();
        Graphics2D box = (Graphics2D) g.create(x, y, width, height);
        if (vertical) {
            box.rotate(-Math.PI / 2);
            box.translate(-height, 0);
            int swap = width;
            width = height;
            height = swap;
        }
        Font font = original;
        FontMetrics metrics = box.getFontMetrics(font);
        while (font.getSize2D() > 4 && (metrics.stringWidth(text) > width || metrics.getAscent() > height)) {
            font = font.deriveFont(font.getSize2D() - 1);
            metrics = box.getFontMetrics(font);
        }
        box.setFont(font);
        box.drawString(text, (width - metrics.stringWidth(text)) / 2, (height + metrics.getAscent()) / 2);
        box.dispose();
    }

    public Object getRenderingHint(RenderingHints.Key key) {
        return g.getRenderingHint(key);
    }

    public void setRenderingHint(RenderingHints.Key key, Object value) {
        g.setRenderingHint(key, value);
    }
}

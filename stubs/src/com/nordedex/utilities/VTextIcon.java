// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.utilities;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

/** Text drawn vertically, as a label's icon. */
public class VTextIcon implements Icon {
    public static final int ROTATE_LEFT = 2;

    private final Component component;
    private final String text;
    private final int rotation;

    public VTextIcon(Component component, String text, int rotation) {
        this.component = component;
        this.text = text;
        this.rotation = rotation;
    }

    private FontMetrics metrics() {
        return component.getFontMetrics(component.getFont());
    }

    public int getIconWidth() {
        return metrics().getHeight();
    }

    public int getIconHeight() {
        return metrics().stringWidth(text);
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setFont(component.getFont());
        g2.setColor(c.getForeground());
        if (rotation == ROTATE_LEFT) {
            g2.translate(x + metrics().getAscent(), y + getIconHeight());
            g2.rotate(-Math.PI / 2);
        } else {
            g2.translate(x + metrics().getDescent(), y);
            g2.rotate(Math.PI / 2);
        }
        g2.drawString(text, 0, 0);
        g2.dispose();
    }
}

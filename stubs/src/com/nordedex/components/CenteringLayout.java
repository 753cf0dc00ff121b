// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.components;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/** Lays out one component at its preferred size in the middle of its container. */
public class CenteringLayout implements LayoutManager {
    private final int gap;

    public CenteringLayout(int gap) {
        this.gap = gap;
    }

    public void addLayoutComponent(String name, Component component) {
    }

    public void removeLayoutComponent(Component component) {
    }

    public Dimension preferredLayoutSize(Container parent) {
        Dimension size = new Dimension(2 * gap, 2 * gap);
        for (Component component : parent.getComponents()) {
            Dimension preferred = component.getPreferredSize();
            size.width = Math.max(size.width, preferred.width + 2 * gap);
            size.height = Math.max(size.height, preferred.height + 2 * gap);
        }
        Insets insets = parent.getInsets();
        size.width += insets.left + insets.right;
        size.height += insets.top + insets.bottom;
        return size;
    }

    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    public void layoutContainer(Container parent) {
        for (Component component : parent.getComponents()) {
            Dimension preferred = component.getPreferredSize();
            component.setBounds((parent.getWidth() - preferred.width) / 2, (parent.getHeight() - preferred.height) / 2,
                    preferred.width, preferred.height);
        }
    }
}

// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.components;

import java.awt.FlowLayout;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** A panel of labelled components, one row each. */
public class OptionsPanel extends JPanel {
    public OptionsPanel() {
        this(true, false);
    }

    public OptionsPanel(boolean fillHorizontal, boolean inScrollPane) {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    }

    public void addComponentWithLabel(String label, JComponent component, boolean fillHorizontal) {
        JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
        row.add(new JLabel(label));
        row.add(component);
        add(row);
    }
}

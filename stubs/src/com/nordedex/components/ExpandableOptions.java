// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.components;

import com.nordedex.geneious.publicapi.components.OptionsPanel;

import java.awt.Component;
import java.util.prefs.Preferences;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** The column of titled option sections beside a document viewer. */
public class ExpandableOptions extends JPanel {
    private static final int DEFAULT_WIDTH = 300;

    public ExpandableOptions(Preferences preferences) {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    }

    public void setTopPanel(JComponent panel) {
        add(panel, 0);
    }

    public void addOption(OptionsPanel panel) {
        addSection(panel);
    }

    public void addOption(String id, String title, JComponent component, Icon icon, boolean expanded) {
        addSection(new JLabel(title));
        addSection(component);
    }

    private void addSection(JComponent component) {
        component.setAlignmentX(Component.LEFT_ALIGNMENT);
        add(component);
    }

    public int getMaxWidthAvailableForComponents() {
        return getWidth() > 0 ? getWidth() : DEFAULT_WIDTH;
    }
}

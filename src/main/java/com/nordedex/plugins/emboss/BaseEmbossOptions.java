/*
 * Builds the options form shared by the EMBOSS tools. It can add an advanced checkbox plus an
 * executable file chooser for running the user's own copy of the tool, and it always creates a
 * citation component. createPanel is final and lays the form out in one fixed way: subclasses
 * supply the main inputs through createBasicInputsPanel, and the citation and an optional help
 * button go in a row underneath. A subclass that returns true from hasHelpButton must also
 * override showExtraHelpDialog, because the base version throws. Both of those methods are
 * package-private, so only subclasses in this package can override them.
 */
package com.nordedex.plugins.emboss;

import com.nordedex.geneious.publicapi.plugin.Options;
import com.nordedex.geneious.publicapi.utilities.IconUtilities;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;

public class BaseEmbossOptions extends Options {
    /**
     * Used for the default executable file name, the documentation link and the citation
     * component.
     */
    private String applicationName;
    private boolean includeCitationText;
    /**
     * Keys of the two location options; they are package-visible so other classes here can look up
     * the values by key.
     */
    static final String USE_CUSTOM_EMBOSS = "useCustomEmbossLocation";
    static final String USER_EMBOSS_APPLICATION_PATH = "usersEmbossApplicationPath";
    /**
     * Always created in the constructor, but createPanel only places its component when
     * includeCitationText is true.
     */
    private Option citationText;

    /**
     * Delegates with both the custom executable path and the citation turned on.
     */
    public BaseEmbossOptions(Class optionsClass, String applicationName) {
        this(optionsClass, applicationName, true, true);
    }

    public BaseEmbossOptions(Class optionsClass, String applicationName, boolean includeCustomApplicationPath, boolean includeCitation) {
        super(optionsClass);
        this.applicationName = applicationName;
        includeCitationText = includeCitation;
        if(includeCustomApplicationPath)
        {
            addEmbossLocationOptions();
        }
        citationText = addCustomComponent(EmbossUtilities.createCitationComponent(applicationName, false));
    }

    @Override
    protected final JPanel createPanel() {
        JPanel topPanel = createBasicInputsPanel();

        // With no citation and no help button, the basic panel is returned without the extra
        // BorderLayout wrapper.
        if(!includeCitationText && !hasHelpButton()) {
            return topPanel;
        }

        JPanel toReturn = new JPanel(new BorderLayout());
        toReturn.add(topPanel, BorderLayout.CENTER);

        JPanel rhsPanel = new JPanel(new FlowLayout());
        if(includeCitationText) {
            rhsPanel.add(citationText.getComponent());
        }
        if(hasHelpButton()) {
            // An icon-only button, because the action text is empty; clicking it calls
            // showExtraHelpDialog.
            rhsPanel.add(new JButton(new AbstractAction("", IconUtilities.getIcons("help16.png").getIcon16()) {
                public void actionPerformed(ActionEvent e) {
                    showExtraHelpDialog();
                }
            }));
        }
        toReturn.add(rhsPanel, BorderLayout.SOUTH);
        return toReturn;
    }

    /**
     * Should return the JPanel to be used when building the Options.  Will be inserted into a
     * border layout so additional panels can be added.
     *
     * @return the JPanel form
     */
    protected JPanel createBasicInputsPanel() {
        return super.createPanel();
    }

    public String getApplicationLink() {
        return EmbossUtilities.getEmbossDocLink(applicationName);
    }

    /**
     * Defaults to false, so the base form shows no help button and showExtraHelpDialog is never
     * reached.
     */
    boolean hasHelpButton() {
        return false;
    }

    /**
     * Fails loudly so that a help button without a dialog override shows up as soon as it is
     * clicked.
     */
    void showExtraHelpDialog() {
        throw new IllegalStateException("showExtraHelp() must be overriden if hasHelpButton() returns true");
    }

    private void addEmbossLocationOptions() {
        // Lays out the checkbox and the file chooser on one row.
        beginAlignHorizontally("", false);
        BooleanOption customSettings = addBooleanOption(USE_CUSTOM_EMBOSS, "Use your own executable:", false);
        customSettings.setAdvanced(true);
        // The default file name gets ".exe" only on Windows: with applicationName "shuffleseq" it
        // becomes "shuffleseq.exe" there and stays "shuffleseq" elsewhere.
        Option override = addExecutableFileSelectionOption(USER_EMBOSS_APPLICATION_PATH, "", applicationName + (EmbossUtilities.getPlatform().equals(EmbossUtilities.Platform.Windows) ? ".exe" : ""));
        override.setAdvanced(true);
        // Registers the path option as a dependent of the checkbox, so its state is driven by
        // whether the user's own executable is chosen.
        customSettings.addDependent(override, true);
        endAlignHorizontally();
    }
}

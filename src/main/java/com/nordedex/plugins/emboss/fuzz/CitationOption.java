/*
 * Provides a display-only option for the motif search settings. Its component is a panel holding a
 * citation component for the given program and a button that opens a help dialog on PROSITE motif
 * syntax with worked examples. It stores no value: getValueFromString always returns an empty
 * string and setValueOnComponent does nothing, so the option exists only for what it shows.
 */
package com.nordedex.plugins.emboss.fuzz;

import com.nordedex.geneious.publicapi.components.Dialogs;
import com.nordedex.geneious.publicapi.plugin.Options;
import com.nordedex.plugins.emboss.EmbossUtilities;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;

class CitationOption extends Options.Option<String, JPanel> {
    private final String applicationName;

    protected CitationOption(String applicationName) {
        // Registered under a fixed name, with empty strings for the two remaining constructor
        // arguments, since the option carries no real value.
        super("whatIsAPrositeMotif" , "", "");
        this.applicationName = applicationName;
    }

    /**
     * Any saved string is discarded and mapped to "", so stored settings never change this option.
     */
    public String getValueFromString(String valueAsString) {
        return "";
    }

    /**
     * Nothing to update, because the panel has no control that holds a value.
     */
    protected void setValueOnComponent(JPanel component, String value) {
    }

    @Override
    protected JPanel createComponent() {
        JPanel comp = new JPanel(new FlowLayout());
        comp.add(EmbossUtilities.createCitationComponent(applicationName, false));
        comp.add(getButton());
        return comp;
    }

    private JButton getButton() {
        return new JButton(new AbstractAction("What is a PROSITE motif?"){
            public void actionPerformed(ActionEvent actionEvent) {
                final Dialogs.DialogOptions dialogOptions = new Dialogs.DialogOptions(Dialogs.OK_ONLY, "What is a PROSITE motif?");
                // Non-modal, so the help dialog does not block the settings dialog while it is
                // open.
                dialogOptions.setModal(false);
                Dialogs.showDialog(dialogOptions, getText());
            }
        });
    }

    private String getText() {
        // HTML shown in the dialog; the &lt and &gt entities render as the < and > start and end
        // anchors that the list describes.
        return "<html><b>Pattern Specification</b>" +
                "<br><p>PROSITE motifs use the standard IUPAC letter codes.  Normally each character is seperated with a hyphen (-) and the motif ends with a dot (.), however you can leave these out for this motif search operation.  ie STP[MV]X{SY} is perfectly valid.</p>" +
                "<ul>" +
                "<li>[MRV] will match either M, R or V</li>" +
                "<li>{MRV} will match any character besides M, R or V</li>" +
                "<li>M(3) means three Ms so will match MMM</li>" +
                "<li>M(2,4) means two to four Ms so will match MM, MMM or MMMM</li>" +
                "<li>&lt indicates the motif must occur at the start of the sequence</li>" +
                "<li>&gt indicates the motif must occur at the end of the sequence</li>" +
                "</ul>" +
                "<br><b>Examples</b>" +
                "<p>RAR would match MRVIS<b>RAR</b>SACTWT</p>" +
                "<p>R{A}R would NOT match MRVISRARSACTWT</p>" +
                "<p>SXAR would match MRVI<b>SRAR</b>SACTWT</p>" +
                "<p>[MA]R[VS] would match <b>MRV</b>ISR<b>ARS</b>ACTWT</p>" +
                "<p>&lt;MRV would match <b>MRV</b>ISRARSACTWT</p>" +
                "<p>RVI would match M<b>RVI</b>SRARSACTWT</p>" +
                "<p>&lt;RVI would NOT match MRVISRARSACTWT</p>" +
                "</html>";
    }
}

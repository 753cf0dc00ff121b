/*
 * Options for garnier in two layouts, chosen at construction. The full view shows checkboxes for
 * the structure types to predict, and the compact view, used for the multiple-sequences view,
 * shows an accuracy note and a citation instead. Both views offer an advanced toggle with a
 * decision-constant index from 1 to 6 that is enabled only while the toggle is on. The isPredict
 * methods return true for any checkbox that was never created, so the compact view predicts all
 * four types. createBasicInputsPanel reads the same flag to choose its layout.
 */
package com.nordedex.plugins.emboss.garnier;

import com.nordedex.plugins.emboss.BaseEmbossOptions;
import com.nordedex.plugins.emboss.EmbossUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JTextArea;

class GarnierOptions extends BaseEmbossOptions {
    private static final String IDC_EXPLANATION = "If you have some idea of the secondary structure content of your protein,\n" +
                    "then better predictions can be made using decision constants.  Refer to \n" +
                    "the original Garnier Osguthorpe Robson algorithm (GOR I)";
    private static final String PREDICTION_WARNING =
            "Predictions are made using EMBOSS garnier (approximately 65% accurate) and\n" +
                    "are suitable for use as an initial guide.";
    static final String USE_IDC = "useDecisionConstantsIndex";
    static final String IDC_VALUE = "IndexIntoDecisionConstants";
    static final String PREDICT_HELIX = "predictHelix";
    static final String PREDICT_SHEETS = "predictSheet";
    static final String PREDICT_TURNS = "predictTurns";
    static final String PREDICT_COILS = "predictCoils";

    /**
     * Stored because createBasicInputsPanel runs after construction and must match the layout
     * built here.
     */
    private boolean compactOptions;

    private BooleanOption predictHelices;
    private BooleanOption predictSheets;
    private BooleanOption predictTurns;
    private BooleanOption predictCoils;
    private Option accuracyNote;
    private Option citationText;

    public GarnierOptions(Class optionsClass, boolean compactOptionsView) {
        super(optionsClass, "garnier", true, !compactOptionsView);
        this.compactOptions = compactOptionsView;

        if(!compactOptionsView) {
            // Helices and sheets are predicted by default, while turns and coils are off until the
            // user selects them.
            this.beginAlignHorizontally("Perform prediction of: ", true);
            predictHelices = addBooleanOption(PREDICT_HELIX, "Helices", true);
            predictSheets = addBooleanOption(PREDICT_SHEETS, "Sheets", true);
            endAlignHorizontally();

            this.beginAlignHorizontally("", true);
            predictTurns = addBooleanOption(PREDICT_TURNS, "Turns", false);
            predictCoils = addBooleanOption(PREDICT_COILS, "Coils", false);
            endAlignHorizontally();
        }
        else {
            // These two fields are set only in the compact view, and createBasicInputsPanel reads
            // them only in that view.
            accuracyNote = addCustomComponent(EmbossUtilities.createHtmlPane("<center>*Approximately 65% accurate.</center>",true));
            citationText = addCustomComponent(EmbossUtilities.createCitationComponent("garnier",true));
        }

        this.beginAlignHorizontally("", false);
        BooleanOption useIdc = addBooleanOption(USE_IDC, "Index into Decision Constants:", false);
        useIdc.setDescription(IDC_EXPLANATION);
        useIdc.setAdvanced(true);
        // Defaults to 1 and accepts values from 1 to 6; the generator passes it to -idc only when
        // useIdc is true.
        IntegerOption idcValue = addIntegerOption(IDC_VALUE, "", 1, 1, 6);
        idcValue.setAdvanced(true);
        // The index is enabled only while the checkbox is ticked.
        useIdc.addDependent(idcValue, true);
        this.endAlignHorizontally();
    }

    public boolean isPredictTurns() {
        // A null checkbox means the compact view, where every structure type is predicted.
        return predictTurns == null || predictTurns.getValue();
    }

    public boolean isPredictCoils() {
        return predictCoils == null || predictCoils.getValue();
    }

    public boolean isPredictHelices() {
        return predictHelices == null || predictHelices.getValue();
    }

    public boolean isPredictSheets() {
        return predictSheets == null || predictSheets.getValue();
    }

    /**
     * Create the disclaimer panel for the (more or less empty for garnier) options.
     *
     * @return a disclaimer panel
     */
    @Override
    protected JPanel createBasicInputsPanel() {
        JPanel panel = new JPanel(new BorderLayout());

        // The compact view shows only the note and citation, without the base class inputs.
        if(compactOptions) {
            panel.add(accuracyNote.getComponent(),BorderLayout.NORTH);
            panel.add(citationText.getComponent(),BorderLayout.CENTER);
            panel.add(Box.createVerticalStrut(5),BorderLayout.SOUTH);
        }
        else {
            JTextArea text = new JTextArea(PREDICTION_WARNING);
            text.setFont(new Font("", Font.PLAIN, 11));
            text.setEditable(false);
            // The read-only text area takes the panel's background so it appears as plain text.
            text.setBackground(panel.getBackground());

            panel.add(text, BorderLayout.NORTH);

            // The filler is at least 2 and at most 5 pixels tall, and its widths follow the
            // panel's sizes after the warning text has been added.
            Box.Filler spacer = new Box.Filler(new Dimension((int) panel.getMinimumSize().getWidth(), 2), new Dimension((int) panel.getPreferredSize().getWidth(), 5),
                    new Dimension((int) panel.getMaximumSize().getWidth(), 5));
            panel.add(spacer, BorderLayout.CENTER);
            // The base class inputs are placed below the warning and spacer.
            panel.add(super.createBasicInputsPanel(), BorderLayout.SOUTH);
        }
        return panel;
    }


}

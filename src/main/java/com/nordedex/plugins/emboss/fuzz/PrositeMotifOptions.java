/*
 * Defines one repeatable record in the motif list: motif text, a maximum mismatch count, an
 * annotation name and an annotation type. These sit in two horizontal rows followed by a divider.
 * Records restored from XML find their options again by the same names. The getters feed
 * MotifInfo, and the motif text is filtered down to residue letters and PROSITE syntax characters.
 */
package com.nordedex.plugins.emboss.fuzz;

import com.nordedex.geneious.publicapi.components.GComboBox;
import com.nordedex.geneious.publicapi.documents.XMLSerializationException;
import com.nordedex.geneious.publicapi.plugin.Options;

import java.awt.Dimension;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JPanel;

import jebl.evolution.sequences.AminoAcids;
import jebl.evolution.sequences.Nucleotides;
import jebl.evolution.sequences.State;

import org.jdom.Element;

class PrositeMotifOptions extends Options{
    private EditableComboBoxOption motif;
    private IntegerOption mismatches;
    private StringOption annotationName;
    private EditableComboBoxOption annotationType;

    /**
     * These names are used both when adding options and when restoring from XML, so both places
     * must use the same names or restored records fail to find their options.
     */
    private static final String ANNO_NAME = "annotationName";
    private static final String ANNO_TYPE = "annotationType";

    PrositeMotifOptions() {
        super(PrositeMotifOptions.class);
        beginAlignHorizontally(null, true);
        motif = addMotifOption();
        mismatches = addMismatchesOption();
        endAlignHorizontally();

        beginAlignHorizontally(null, true);
        annotationName = addStringOption(ANNO_NAME, "Annotation Name:", "", "Defaults to your motif");
        annotationType = addEditableComboBoxOption(ANNO_TYPE, "Annotation Type:", "motif", new String[]{"motif"});
        endAlignHorizontally();

        addDivider("");
    }

    void setMismatches(int allowableMismatches) {
        mismatches.setValue(allowableMismatches);
    }

    void setMotif(String motifString) {
        motif.setValue(motifString);
    }

    private IntegerOption addMismatchesOption() {
        // The mismatch count ranges from 0 to Integer.MAX_VALUE and defaults to 0.
        return addIntegerOption("mismatches", "Max. mismatches:", 0, 0, Integer.MAX_VALUE);
    }

    private EditableComboBoxOption addMotifOption() {
        return addEditableComboBoxOption("motif", "Sequence or PROSITE motif:", "", new String[0], 20);
    }

    public PrositeMotifOptions(Element e) throws XMLSerializationException {
        super(e);
        // Options are fetched by name from the restored state; the casts require the same option
        // kinds that the other constructor adds.
        motif = (EditableComboBoxOption) getOption("motif");
        mismatches = (IntegerOption) getOption("mismatches");
        annotationName = (StringOption) getOption(ANNO_NAME);
        annotationType = (EditableComboBoxOption) getOption(ANNO_TYPE);
    }

    public Element toXML() {
        return super.toXML();
    }

    String getAnnotationName() {
        String name = annotationName.getValue();
        // A blank or whitespace-only name falls back to the filtered motif text.
        return name == null || name.trim().length() == 0 ? getMotif() : name;
    }

    String getAnnotationType() {
        return annotationType.getValue();
    }

    String getMotif() {
        // Digits, square brackets, braces, parentheses, angle brackets and commas are kept for
        // PROSITE syntax.
        String allowable = "\\d\\[\\]{}\\(\\)<>,";
        Set<State> states = new HashSet<State>(Nucleotides.getStates());
        states.addAll(AminoAcids.getStates());
        for(State s : states) {
            // The gap code is left out of the set, so hyphen separators are removed along with any
            // other character not in it.
            if(!s.getCode().equals("-")) {
                allowable += s.getCode().toLowerCase() +s.getCode().toUpperCase();
            }
        }
        return motif.getValue().replaceAll("[^" + allowable + "]", "");
    }

    int getMismatches() {
        return mismatches.getValue();
    }

    @Override
    protected JPanel createPanel() {
        GComboBox c = (GComboBox) motif.getComponent();
        // Sets a preferred width of 60 and keeps the combo box's own preferred height.
        c.setPreferredSize(new Dimension(60, c.getPreferredSize().height));
        return super.createPanel();
    }
}

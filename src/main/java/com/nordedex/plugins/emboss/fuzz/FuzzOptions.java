/*
 * Holds the settings for one motif search: a repeatable list of motif records, a citation and help
 * panel, and two strand checkboxes for nucleotide input only. The program name from
 * FuzzUtils.getProgramName(alphabet) becomes part of the motif list's option name, so that name
 * changes with the program. createPanel stacks these parts vertically. The generator and hit
 * builder read the results through doForward, doReverse, getMotifInfo and getAnnotationType.
 */
package com.nordedex.plugins.emboss.fuzz;

import com.nordedex.geneious.publicapi.components.OptionsPanel;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;
import com.nordedex.geneious.publicapi.plugin.Options;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

class FuzzOptions extends Options{

    /**
     * Every value of this multiple option is a PrositeMotifOptions record, which the later casts
     * depend on.
     */
    private final MultipleOptions motifs;

    private final CitationOption citation;
    private final BooleanOption forward;
    private final BooleanOption reverse;

    FuzzOptions(SequenceDocument.Alphabet alphabet) {
        super(FuzzAnnotationGenerator.class);
        String programName = FuzzUtils.getProgramName(alphabet);
        motifs = getMotifs(programName);

        citation = addCustomOption(new CitationOption(programName));

        // Strand options are created only for nucleotide alphabets; for any other alphabet both
        // fields stay null.
        boolean dna = SequenceDocument.Alphabet.NUCLEOTIDE == alphabet;
        this.forward = addStrandOption(dna, "forward");
        this.reverse = addStrandOption(dna, "reverse");
    }

    private BooleanOption addStrandOption(boolean dna, String strand) {
        // Returns null when the input is not DNA, and the rest of the class reads null as "strand
        // choice not offered"; the checkbox is added already checked.
        return dna ? addBooleanOption(strand, strand + " strand", true) : null;
    }

    @Override
    protected JPanel createPanel() {
        OptionsPanel panel = new OptionsPanel(true, false);
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        // The motif list goes into a borderless, transparent scroll pane so a long list of records
        // can scroll.
        JScrollPane scrollPane = new JScrollPane(motifs.getComponent());
        scrollPane.setBorder(new EmptyBorder(0,0,0,0));
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
        panel.add(scrollPane);
        // forward and reverse are always both created or both null, so testing forward alone
        // covers both before reverse is used.
        if(forward != null) {
            JPanel strands = new JPanel(new FlowLayout());
            strands.add(new JLabel("Search in: "));
            strands.add(forward.getComponent());
            strands.add(reverse.getComponent());
            panel.add(strands);
        }

        panel.add(citation.getComponent());
        return panel;
    }

    boolean doForward() {
        // Without strand options (protein input) the sequence is always searched forward.
        return forward == null || forward.getValue();
    }

    boolean doReverse() {
        //reverse can only be null if forward is null, so this is already OK
        //noinspection RedundantIfStatement
        if(reverse == null || !reverse.getValue()) {
            return false;
        }
        return true;
    }

    private MultipleOptions getMotifs(String programName) {
        return addMultipleOptions("motifs_" + programName, new PrositeMotifOptions(), false);
    }

    /**
     *
     * @return a map of motif record name to info about the motif
     * @throws DocumentOperationException if the info for a motif can't be created
     */
    Map<String, MotifInfo> getMotifInfo() throws DocumentOperationException {
        Map<String, MotifInfo> result = new HashMap<String, MotifInfo>();
        for (MotifInfo info : getMotifInfoFromPrositeMotifs()) {
            String name = info.name;
            // A repeated record name gets the suffix added until it is unique, so each motif keeps
            // its own entry; two records named ABC become keys ABC and ABC_DU_DU_DUPLICATE!!!.
            while (result.containsKey(name)) {
                name += "_DU_DU_DUPLICATE!!!";
            }
            result.put(name, info);
        }

        return result;
    }


    private List<MotifInfo> getMotifInfoFromPrositeMotifs() throws DocumentOperationException {
        List<MotifInfo> result = new ArrayList<MotifInfo>();
        for(Options o : motifs.getValues()) {
            result.add(new MotifInfo((PrositeMotifOptions) o));
        }
        return result;
    }

    int getDocumentsToSearchIndex(int position) {
        // Identity mapping: the position is returned unchanged.
        return position;
    }

    String getAnnotationType(int multipleRecord, boolean forward) {
        // Records are looked up by index in motif list order; the result depends only on that
        // index and not on the forward flag.
        PrositeMotifOptions eachRecord = (PrositeMotifOptions) motifs.getValues().get(multipleRecord);
        return eachRecord.getAnnotationType();
    }

    public String verifyOptionsAreValid() {
        // For protein input doForward is true, so this check can fail only for nucleotides with
        // both boxes cleared.
        if(!doForward() && !doReverse()) {
            return "Please select at least one of \"forward strand\" and \"reverse strand\"";
        }
        return null;
    }
}

/*
 * Holds the msbar settings, builds their input panel and turns them into msbar arguments. The
 * constructor registers an on/off toggle for each method, with five mutation-type checkboxes under
 * it. Point and block are always added, while codon is added only when isNucleotide is true. It
 * also adds count options and block size bounds, which change listeners keep in order.
 * createBasicInputsPanel lays all of these out in one grid, and getCommandOptionsFor turns a
 * method's checkboxes into the numbered list sent to msbar. The option names built by
 * createOptionName are the same keys the document operation reads back, so both sides must agree
 * on them.
 */
package com.nordedex.plugins.emboss.msbar;

import com.nordedex.geneious.publicapi.components.GLabel;
import com.nordedex.geneious.publicapi.components.GTextField;
import com.nordedex.geneious.publicapi.plugin.Options;
import com.nordedex.plugins.emboss.BaseEmbossOptions;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.virion.jam.util.SimpleListener;

class MsbarOptions extends BaseEmbossOptions {

    /**
     * Controls whether the codon and in-frame options are created and shown, and whether labels
     * say bases or residues; it is assigned only in the constructor.
     */
    private boolean isNucleotide;
    /**
     * True for a selection with both sequence kinds; its only effect is an explanatory note above
     * the codon section.
     */
    private final boolean bothTypes;

    static final String NUM_DOCUMENTS = "numberOfDocumentsToCreate";
    static final String NUM_MUTATIONS = "numberOfMutationsToPerform";
    static final String MUTATE = "performMutations";
    static final String POINT = "Point";
    static final String BLOCK = "Block";
    static final String CODON = "Codon";
    static final String BLOCK_MIN = "blockMinimumSize";
    static final String BLOCK_MAX = "blockMaximumSize";
    static final String DO_INSERTIONS = "performInsertions";
    static final String DO_DELETIONS = "performDeletions";
    static final String DO_CHANGES = "performChanges";
    static final String DO_DUPLICATIONS = "performDuplications";
    static final String DO_MOVES = "performMoves";
    static final String IN_FRAME = "performCodonAndBlockMutationsInFrame";

    /**
     * Panel sections follow this order; codon comes last, so the mixed-selection note lands just
     * above the codon section.
     */
    static final List<String> METHODS_OF_MUTATION;

    static {
        List<String> types = new ArrayList<String>();
        types.add(POINT);
        types.add(BLOCK);
        types.add(CODON);
        METHODS_OF_MUTATION = Collections.unmodifiableList(types);
    }

    /**
     * Each type's position here fixes its msbar code in getCommandOptionsFor: insertions 2,
     * deletions 3, changes 4, duplications 5, moves 6. Reordering the list changes the arguments
     * sent.
     */
    static final List<String> TYPES_OF_MUTATION;

    static {
        List<String> types = new ArrayList<String>();
        types.add(DO_INSERTIONS);
        types.add(DO_DELETIONS);
        types.add(DO_CHANGES);
        types.add(DO_DUPLICATIONS);
        types.add(DO_MOVES);
        TYPES_OF_MUTATION = Collections.unmodifiableList(types);
    }

    /**
     * Create the options for Msbar
     * @param isNucleotide True if nucleotide
     */
    public MsbarOptions(Class c, boolean isNucleotide, final boolean bothTypes) {
        super(c, "msbar");
        this.isNucleotide = isNucleotide;
        this.bothTypes = bothTypes;
        // Both counts default to 1 and cannot be set below 1.
        addIntegerOption(NUM_DOCUMENTS, "", 1, 1, Integer.MAX_VALUE);
        addIntegerOption(NUM_MUTATIONS, "", 1, 1, Integer.MAX_VALUE);

        // Point mutations start on with all five types ticked; block and codon start off with all
        // types cleared.
        BooleanOption point = addBooleanOption(createOptionName(POINT, MUTATE), "Single " + (isNucleotide ? "base" : "residue") + " mutations", true);
        addMutationTypes(point, POINT, true);

        final BooleanOption block = addBooleanOption(createOptionName(BLOCK, MUTATE), "Block mutations", false);
        final IntegerOption blockMin = addIntegerOption(BLOCK_MIN, "from", 1, 1, Integer.MAX_VALUE - 1);
        blockMin.setDescription("The minimum amount of "+(isNucleotide ? "bases" : "residues")+" within block");
        // Block bounds default to 1 to 10.
        final IntegerOption blockMax = addIntegerOption(BLOCK_MAX, "to", 10, 1, Integer.MAX_VALUE);
        blockMax.setDescription("The maximum amount of "+(isNucleotide ? "bases" : "residues")+" within block");
        block.addDependent(blockMin, true);
        block.addDependent(blockMax, true);
        // The two listeners keep min <= max. Raising the minimum above the maximum pulls the
        // maximum up, so min 12 with max 10 sets max to 12. Lowering the maximum to or below the
        // minimum pulls the minimum down, so max 4 with min 7 sets min to 4.
        blockMin.addChangeListener(new SimpleListener() {
            @Override
            public void objectChanged() {
                Integer value = blockMin.getValue();
                if(value > blockMax.getValue()) {
                    blockMax.setValue(value);
                }
            }
        });
        blockMax.addChangeListener(new SimpleListener() {
            @Override
            public void objectChanged() {
                Integer max = blockMax.getValue();
                if(max <= blockMin.getValue()) {
                    blockMin.setValue(max);
                }
            }
        });

        addMutationTypes(block, BLOCK, false);

        // Codon and in-frame options exist only for nucleotide selections. Every other read of
        // their names is guarded by isNucleotide or by a nucleotide sequence check.
        if(isNucleotide) {
            BooleanOption codon = addBooleanOption(createOptionName(CODON, MUTATE), "Codon mutations", false);
            addMutationTypes(codon, CODON, false);
            BooleanOption codonAndBlockInFrame = addBooleanOption(IN_FRAME, "Perform block and codon mutations in frame", false);
            codonAndBlockInFrame.setDescription("Makes codon and block mutations occur in frame only.  Also sets the block size to a multiple of 3");
        }
    }

    /**
     * Adds the five type checkboxes for one method, all with the same default, and registers each
     * as a dependent of that method's toggle. Names follow createOptionName, e.g.
     * performDeletionsForBlock.
     */
    private void addMutationTypes(BooleanOption option, String mutationType, boolean defaultValue) {
        BooleanOption changes = addBooleanOption(createOptionName(mutationType, DO_CHANGES), "Changes", defaultValue);
        changes.setDescription("A deletion, then insertion of a random sequence of the same size");
        option.addDependent(changes, true);
        BooleanOption deletions = addBooleanOption(createOptionName(mutationType, DO_DELETIONS), "Deletions", defaultValue);
        deletions.setDescription("The removal of a random region");
        option.addDependent(deletions, true);
        BooleanOption insertions = addBooleanOption(createOptionName(mutationType, DO_INSERTIONS), "Insertions", defaultValue);
        insertions.setDescription("The addition of a random sequence");
        option.addDependent(insertions, true);
        BooleanOption moves = addBooleanOption(createOptionName(mutationType, DO_MOVES), "Moves", defaultValue);
        moves.setDescription("A copy of a region to another position (without removing the original)");
        option.addDependent(moves, true);
        BooleanOption duplications = addBooleanOption(createOptionName(mutationType, DO_DUPLICATIONS), "Duplications", defaultValue);
        duplications.setDescription("Insertion of a region repeat adjacent to the original");
        option.addDependent(duplications, true);
    }

    @Override
    protected JPanel createBasicInputsPanel() {
        // One GridBagConstraints is shared with the helper methods, and each helper advances gridy
        // past the rows it fills. The order of calls here is therefore the top-to-bottom order on
        // screen.
        JPanel inputsPanel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx=0;
        constraints.gridy=0;
        constraints.gridwidth = 4;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.fill = GridBagConstraints.NONE;

        addNumberOfDocumentsInputPanel(constraints, inputsPanel);

        addNumberOfMutationsInputPanel(constraints, inputsPanel);

        //add method of mutation panes
        for(String method : METHODS_OF_MUTATION) {
            // Protein-only selections skip the codon section entirely; mixed selections get a
            // blank row and two notes before it.
            if(method.equals(CODON)) {
                if(!isNucleotide) {
                    continue;
                }
                else if(bothTypes) {
                    inputsPanel.add(new GLabel(" "), constraints);
                    constraints.gridy++;
                    inputsPanel.add(new GLabel("<html><i>The documents you selected contain both nucleotide and amino acid sequences.</i></html>"), constraints);
                    constraints.gridy++;
                    inputsPanel.add(new GLabel("<html><i>The following options only apply to nucleotide sequences.</i></html>"), constraints);
                    constraints.gridy++;
                }
            }
            addMutationMethodToPanel(method, inputsPanel, constraints);
        }

        //add in frame checkbox
        if(isNucleotide) {
            JComponent component = getOption(IN_FRAME).getComponent();
            inputsPanel.add(component, constraints);

        }

        return inputsPanel;
    }

    private void addNumberOfDocumentsInputPanel(GridBagConstraints constraints, JPanel inputsPanel) {
        //num documents
        Options.Option numDocumentsOption = getOption(NUM_DOCUMENTS);
        JPanel numDocumentsPanel = new JPanel(new FlowLayout());
        numDocumentsPanel.add(new JLabel("Generate "));
        // The text field is only used to borrow its preferred size for the integer editor.
        Dimension dimension = new GTextField(5).getPreferredSize();
        JComponent component = numDocumentsOption.getComponent();
        component.setPreferredSize(dimension);
        numDocumentsPanel.add(component);
        numDocumentsPanel.add(new JLabel(" mutated sequence(s),"));
        inputsPanel.add(numDocumentsPanel, constraints);
        constraints.gridy++;
    }

    private void addNumberOfMutationsInputPanel(GridBagConstraints constraints, JPanel inputsPanel) {
        //num mutations
        Options.Option numMutationsOption = getOption(NUM_MUTATIONS);
        JPanel numMutationsPanel = new JPanel(new FlowLayout());
        numMutationsPanel.add(new JLabel("each with "));
        Dimension dimension = new GTextField(6).getPreferredSize();
        JComponent component = numMutationsOption.getComponent();
        component.setPreferredSize(dimension);
        numMutationsPanel.add(component);
        numMutationsPanel.add(new JLabel(" mutations"));
        inputsPanel.add(numMutationsPanel, constraints);
        constraints.gridy++;
    }

    /**
     * Fills four grid rows: the method toggle, with the min/max editors for block, then a
     * three-row checkbox panel. Insets, anchor and gridheight are changed just for these adds and
     * restored afterwards, because the caller keeps using the same constraints.
     */
    private void addMutationMethodToPanel(String method, JPanel inputsPanel, GridBagConstraints constraints) {
        JComponent mutationMethodComponent = getOption(createOptionName(method, MUTATE)).getComponent();
        JPanel mutationMethodPanel = new JPanel(new FlowLayout());
        mutationMethodPanel.add(mutationMethodComponent);
        if(method.equals(BLOCK)) {
            Dimension dimension = new GTextField(6).getPreferredSize();
            mutationMethodPanel.add(new JLabel(" ("));
            JComponent blockMinComponent = getOption(BLOCK_MIN).getComponent();
            blockMinComponent.setPreferredSize(dimension);
            mutationMethodPanel.add(blockMinComponent);
            mutationMethodPanel.add(new JLabel(" to "));
            JComponent blockMaxComponent = getOption(BLOCK_MAX).getComponent();
            blockMaxComponent.setPreferredSize(dimension);
            mutationMethodPanel.add(blockMaxComponent);
            mutationMethodPanel.add(new JLabel(isNucleotide ? " bases)" : " residues)"));
        }
        constraints.insets = new Insets(3, 0, 0, 0);
        constraints.anchor = GridBagConstraints.LINE_START;
        inputsPanel.add(mutationMethodPanel, constraints);
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.insets=new Insets(0,0,0,0);
        constraints.gridy++;
        // The checkbox panel spans three rows, so gridy then skips three and gridheight returns to
        // 1 for the rows that follow.
        constraints.gridheight = 3;
        inputsPanel.add(createCheckBoxPanel(method), constraints);
        constraints.gridy += 3;
        constraints.gridheight = 1;
    }

    /**
     * Lays out the five checkboxes in two columns: changes and moves, then insertions and
     * deletions, then duplications alone.
     */
    private JPanel createCheckBoxPanel(String method) {
        JPanel checkBoxPanel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.gridy = 0;
        constraints.gridx = 0;
        checkBoxPanel.add(getOption(createOptionName(method, DO_CHANGES)).getComponent(), constraints);
        constraints.gridx = 1;
        checkBoxPanel.add(getOption(createOptionName(method, DO_MOVES)).getComponent(), constraints);
        constraints.gridy = 1;
        constraints.gridx = 0;
        checkBoxPanel.add(getOption(createOptionName(method, DO_INSERTIONS)).getComponent(), constraints);
        constraints.gridx = 1;
        checkBoxPanel.add(getOption(createOptionName(method, DO_DELETIONS)).getComponent(), constraints);
        constraints.gridy = 2;
        constraints.gridx = 0;
        checkBoxPanel.add(getOption(createOptionName(method, DO_DUPLICATIONS)).getComponent(), constraints);
        return checkBoxPanel;
    }

    /**
     * Returns the command line options needed for the method of mutation.
     * @param method Either Point, Codon, or Block
     * @return Command line options for msbar
     */
    public List<String> getCommandOptionsFor(String method) {
        // The result always starts with the lower-cased method flag, e.g. -point.
        List<String> options = new ArrayList<String>();
        options.add("-"+method.toLowerCase());

        if(isPerformingCommand(method, MUTATE)) {
            String value = "";
            boolean first = true;
            // Codes start at 2 and follow TYPES_OF_MUTATION order; num advances even for unticked
            // types, so each type keeps its code. Example: point with insertions and changes
            // ticked gives 2,4, and the result is -point 2,4.
            int num = 2;
            for(String type : TYPES_OF_MUTATION) {
                if(isPerformingCommand(method, type)) {
                    value += (first ? "" : ",")+num;
                    first = false;
                }
                num++;
            }
            // When all five types are ticked, 1 is sent in place of the full list. When none are
            // ticked, or the method toggle is off, 0 is sent.
            if(value.equals("2,3,4,5,6")) {
                options.add("1");
            }
            else if(value.length() == 0) {
                options.add("0");
            }
            else {
                options.add(value);
            }
        }
        else {
            options.add("0");
        }

        // Block bounds are added even when block mutations are off. The minimum is sent one lower
        // than entered, so a range of 1 to 10 becomes -minimum 0 -maximum 10.
        if(method.equals(BLOCK)) {
            options.add("-minimum");
            options.add(""+((Integer)getValue(BLOCK_MIN)-1));
            options.add("-maximum");
            options.add(getValueAsString(BLOCK_MAX));
        }

        return options;
    }

    /**
     * Fails with IllegalArgumentException when the name was never registered or is not a boolean
     * option, so asking for codon on protein-only options throws here.
     */
    private boolean isPerformingCommand(String method, String type) {
        String optionName = createOptionName(method, type);
        Object value = getValue(optionName);
        if(value instanceof Boolean) {
            return (Boolean)value;
        }
        if(value == null) {
            throw new IllegalArgumentException("No option for name: " + optionName);
        }
        throw new IllegalArgumentException(optionName + " is not a BooelanOption");
    }


    /**
     * Keys are the type, then "For", then the method, so createOptionName(POINT, MUTATE) gives
     * performMutationsForPoint. Callers must pass the method first and the type second.
     */
    static String createOptionName(String method, String type) {
        return type+"For"+method;
    }

    public boolean isNucleotide() {
        return isNucleotide;
    }

}

/*
 * Configures the sliding-window dotplot method. The constructor adds a score-matrix choice that
 * depends on whether the input is nucleotide or protein, then window-size and threshold integer
 * options, then calls loadOptions. getExtraArguments later reads those same option keys back and
 * turns them into flag and value pairs for the program named by getProgramName. The labels and the
 * tile size are fixed values.
 */
package com.nordedex.plugins.emboss.dotplot.data;

import com.nordedex.geneious.publicapi.plugin.Options;

import java.util.ArrayList;
import java.util.List;

public class DotMatcherMethod extends EmbossLineSource {

    public DotMatcherMethod(DotplotInput data) {
        super(data);

        // Nucleotide input offers two matrices and defaults to the first, EDNAFULL. Protein input
        // offers the BLOSUM and PAM list below.
        if (nucleotide) {
            Options.OptionValue[] matrixOptions = new Options.OptionValue[] {
                    new Options.OptionValue("EDNAFULL", "Probabilistic", "Weighted ambiguous matches"),
                    new Options.OptionValue("EDNAMAT", "Exact", "No ambiguous matches"),
            };
            Options.Option matrixFile = options.addComboBoxOption("matrixFile","Score Matrix:", matrixOptions, matrixOptions[0]);
            matrixFile.setDescription("<html>The probablistic matrix gives partial points for matches against ambiguous bases (eg A & R),<br>based on the probability of that match actually occuring (50% in the above example).<br>The exact matrix only gives points for an exact match (A & A, R & R etc).</html>");
        } else {
            Options.OptionValue[] matrixOptions = new Options.OptionValue[] {
                    new Options.OptionValue("EBLOSUM30", "BLOSUM30"),
                    new Options.OptionValue("EBLOSUM40", "BLOSUM40"),
                    new Options.OptionValue("EBLOSUM50", "BLOSUM50"),
                    new Options.OptionValue("EBLOSUM62", "BLOSUM62"),
                    new Options.OptionValue("EBLOSUM70", "BLOSUM70"),
                    new Options.OptionValue("EBLOSUM80", "BLOSUM80"),
                    new Options.OptionValue("EBLOSUM90", "BLOSUM90"),
                    new Options.OptionValue("EPAM10", "PAM10"),
                    new Options.OptionValue("EPAM50", "PAM50"),
                    new Options.OptionValue("EPAM100", "PAM100"),
                    new Options.OptionValue("EPAM150", "PAM150"),
                    new Options.OptionValue("EPAM200", "PAM200"),
                    new Options.OptionValue("EPAM250", "PAM250"),
                    new Options.OptionValue("EPAM300", "PAM300"),
                    new Options.OptionValue("EPAM350", "PAM350"),
                    new Options.OptionValue("EPAM400", "PAM400"),
                    new Options.OptionValue("EPAM450", "PAM450"),
                    new Options.OptionValue("EPAM500", "PAM500"),

            };
            // Index 3 of the list makes BLOSUM62 the default protein matrix.
            Options.Option matrixFile = options.addComboBoxOption("matrixFile", "Score Matrix:" ,matrixOptions , matrixOptions[3]);
            matrixFile.setDescription("The standard protein scoring matrices");
        }

        // The window bound is the shorter sequence length, capped at 100 and raised to at least 3.
        // The default is that bound capped at 10. For lengths 2000 and 45, the bound is 45 and the
        // default is 10. For lengths 7 and 500, both are 7. For a length of 2, both are 3.
        int minLength = Math.min(firstSequence.length(), secondSequence.length());
        minLength = Math.min(minLength, 100);
        int maxWindowSize = Math.max(3, minLength);
        int defaultWindowSize = Math.min(maxWindowSize, 10);
        // The minimum of 3 always fits, because maxWindowSize is never below 3.
        options.addIntegerOption("windowSize", "Window Size:", defaultWindowSize, 3, maxWindowSize).setDescription("The size of the window moved along all diagonals calculating a score for the " + (nucleotide ? "bases" : "residues") + " within" );
        options.addIntegerOption("threshold", "Threshold:", 23, 0, 999).setDescription("A score above this threshold for the " + (nucleotide ? "bases" : "residues") + " within the window causes a line to be plotted for that window");

        // Runs after every option above is added.
        loadOptions();
    }

    @Override
    String getProgramName() {
        return "dotmatcher";
    }

    public String getSensitivityLabel() {
        return "High Sensitivity / Slow";
    }

    public String getSearchStyle() {
        return "sliding window";
    }

    /**
     * The keys read here must match the keys added in the constructor. Each value is turned into
     * text by string concatenation and follows its flag.
     */
    @Override
    List<String> getExtraArguments() {
        List<String> extraArguments = new ArrayList<String>();

        extraArguments.add("-matrixfile");
        extraArguments.add(options.getValue("matrixFile") + "");
        extraArguments.add("-windowSize");
        extraArguments.add(options.getValue("windowSize") + "");
        extraArguments.add("-threshold");
        extraArguments.add(options.getValue("threshold") + "");

        return extraArguments;
    }

    /**
     * Ten times smaller than the tile size of the word-based method.
     */
    @Override
    public int getDefaultTileSize() {
        return 5000;
    }
}

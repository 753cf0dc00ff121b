/*
 * Builds the tfscan settings panel and turns the chosen values into tfscan command-line arguments
 * and a readable label for annotations. A radio group picks the transcription factor class, and a
 * file chooser for a custom database is tied to the Custom choice. Two checkbox-and-number rows
 * set the mismatch limit and the minimum match length. getCommandLineValues and
 * getTranscriptionFactorClass read the current option values on each call, so they reflect
 * whatever the user last set.
 */
package com.nordedex.plugins.emboss.tfscan;

import com.nordedex.geneious.publicapi.plugin.Options;
import com.nordedex.plugins.emboss.BaseEmbossOptions;
import com.nordedex.plugins.emboss.EmbossToolsPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;

class TfscanOptions extends BaseEmbossOptions {

    /**
     * Each constant pairs the one-letter key passed after -menu with the label shown in the dialog
     * and used in annotation qualifiers.
     */
    private enum TranscriptionFactorClass {
        FUNGI("F", "Fungi"), INSECT("I", "Insect"), PLANT("P", "Plant"),
        VERTEBRATE("V", "Vertebrate"), OTHER("O", "Other"), CUSTOM("C", "Custom");

        String key;
        String label;

        TranscriptionFactorClass(String key, String label) {
            this.key = key;
            this.label = label;
        }
    }

    Options.RadioOption transcriptionFactorClassOption;
    Options.FileSelectionOption customTransfacDatabaseOption;
    Options.BooleanOption allowMismatchOption;
    Options.IntegerOption numMismatchOption;
    Options.BooleanOption useMinLengthOption;
    Options.IntegerOption minLengthOption;

    public TfscanOptions() {
        super(EmbossToolsPlugin.class, "tfscan");
        // A LinkedHashMap keeps the enum declaration order for the radio buttons while letting the
        // Vertebrate default and the Custom dependency be looked up by key.
        Map<String, OptionValue> transcriptionFactorClassOptionMap = new LinkedHashMap<String, OptionValue>();
        for(TranscriptionFactorClass transcriptionFactorClass : TranscriptionFactorClass.values()) {
            transcriptionFactorClassOptionMap.put(transcriptionFactorClass.key, new OptionValue(transcriptionFactorClass.key, transcriptionFactorClass.label));
        }
        List<OptionValue> transcriptionFactorClassOptions = new ArrayList<OptionValue>();
        transcriptionFactorClassOptions.addAll(transcriptionFactorClassOptionMap.values());
        transcriptionFactorClassOption = addRadioOption("transcriptionFactorClass", "Transcription Factor Class:", transcriptionFactorClassOptions, transcriptionFactorClassOptionMap.get(TranscriptionFactorClass.VERTEBRATE.key), Alignment.HORIZONTAL_ALIGN);
        customTransfacDatabaseOption = addFileSelectionOption("customTransfacDatabase", "Custom Transfac Database:", "");
        customTransfacDatabaseOption.setSelectionType(JFileChooser.FILES_ONLY);
        // The database chooser depends on the Custom radio value, so it applies only while Custom
        // is selected.
        transcriptionFactorClassOption.addDependent(customTransfacDatabaseOption, transcriptionFactorClassOptionMap.get(TranscriptionFactorClass.CUSTOM.key));

        beginAlignHorizontally(null, false);
        allowMismatchOption = addBooleanOption("allowMismatches", "Allow mismatches,", false);
        // The mismatch count starts at 0, may not go below 0, and depends on the allow-mismatches
        // checkbox.
        numMismatchOption = addIntegerOption("mismatches", "limit to", 0, 0, Integer.MAX_VALUE);
        endAlignHorizontally();
        allowMismatchOption.addDependent(numMismatchOption, true);

        beginAlignHorizontally(null, false);
        useMinLengthOption = addBooleanOption("useMinLength", "Limit minimum length of matches", true);
        // Minimum length defaults to 7 and must be at least 1.
        minLengthOption = addIntegerOption("minLength", "to", 7, 1, Integer.MAX_VALUE);
        addLabel(" bp");
        endAlignHorizontally();
        useMinLengthOption.addDependent(minLengthOption, true);
    }

    /**
     * Returns the class label, or for Custom the file name of the chosen database. For example,
     * with / as the separator, "/data/mydb.dat" gives "mydb.dat", and a path with no separator is
     * returned whole.
     */
    String getTranscriptionFactorClass() {
        OptionValue value = (OptionValue) transcriptionFactorClassOption.getValue();
        if(value.getLabel().equals(TranscriptionFactorClass.CUSTOM.label)) {
            String absPath = customTransfacDatabaseOption.getValue();
            int index = absPath.lastIndexOf(File.separator);
            if(index != -1 && index < absPath.length()) {
                return absPath.substring(index+1);
            }
            return absPath;
        }

        return value.getLabel();
    }

    /**
     * Always emits -filter, -menu with the class key, and -mismatch with a count. It adds -custom
     * with the file path only for Custom, and -minlength only when the length limit is ticked.
     */
    List<String> getCommandLineValues() {
        List<String> commandLineValues = new ArrayList<String>();
        commandLineValues.add("-filter");
        commandLineValues.add("-menu");
        OptionValue value = (OptionValue)transcriptionFactorClassOption.getValue();
        commandLineValues.add(value.getName());
        if(value.getName().equals(TranscriptionFactorClass.CUSTOM.key)) {
            commandLineValues.add("-custom");
            commandLineValues.add(customTransfacDatabaseOption.getValue());
        }
        commandLineValues.add("-mismatch");
        // An unticked mismatch box sends 0 rather than the stored count, so a leftover value in
        // the dependent field is ignored.
        if(allowMismatchOption.getValue()) {
            commandLineValues.add("" + numMismatchOption.getValue());
        } else {
            commandLineValues.add("0");
        }
        if(useMinLengthOption.getValue()) {
            commandLineValues.add("-minlength");
            commandLineValues.add("" + minLengthOption.getValue());
        }

        return commandLineValues;
    }
}

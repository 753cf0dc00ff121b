package com.nordedex.plugins.emboss;

import java.util.ArrayList;
import java.util.List;

/**
 * An OutputListener which collects the sequences of FASTA records written to stdout, while also collecting stderr
 */
public class SequenceOutputCollector extends EmbossRunner.StderrCollector {
    private List<String> sequences = new ArrayList<String>();
    private StringBuilder currentRecord = null;

    @Override
    public void stdoutWritten(String output) {
        // A line starting with ">" is a FASTA header. It closes the previous record, and its own
        // text is not kept.
        if(output.startsWith(">")) {
            if(currentRecord == null) {
                currentRecord = new StringBuilder();
            } else {
                sequences.add(currentRecord.toString());
            }
            currentRecord = new StringBuilder();
        } else {
            // Sequence lines of one record are joined with no separator.
            currentRecord.append(output);
        }
    }

    /**
     * @return The sequences found in stdout, one per FASTA record
     */
    public List<String> getSequences() {
        // The last record closes only here, so call this after the tool finishes; repeated calls
        // add nothing more.
        if(currentRecord != null) {
            sequences.add(currentRecord.toString());
            currentRecord = null;
        }

        return sequences;
    }
}

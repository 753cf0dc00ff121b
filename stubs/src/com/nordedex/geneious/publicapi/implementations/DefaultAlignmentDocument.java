// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.implementations;

import com.nordedex.geneious.publicapi.documents.sequence.SequenceAlignmentDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DefaultAlignmentDocument implements SequenceAlignmentDocument {
    private final List<SequenceDocument> sequences;
    private final String name;

    /**
     * Description and creation date are dropped here; the host's alignment document keeps them.
     */
    public DefaultAlignmentDocument(SequenceDocument[] sequences, String description, Date creationDate, String name) {
        this.sequences = Arrays.asList(sequences.clone());
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<SequenceDocument> getSequences() {
        return sequences;
    }

    public SequenceDocument getSequence(int index) {
        return sequences.get(index);
    }

    public int getNumberOfSequences() {
        return sequences.size();
    }
}

// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.documents.sequence;

import com.nordedex.geneious.publicapi.documents.PluginDocument;

import java.util.List;

/** An alignment of gapped sequences; not itself a sequence. */
public interface SequenceAlignmentDocument extends PluginDocument {
    List<SequenceDocument> getSequences();

    SequenceDocument getSequence(int index);

    int getNumberOfSequences();
}

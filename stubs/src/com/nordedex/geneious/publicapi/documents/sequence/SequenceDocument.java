// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.documents.sequence;

import com.nordedex.geneious.publicapi.documents.PluginDocument;

public interface SequenceDocument extends PluginDocument {
    enum Alphabet { NUCLEOTIDE, PROTEIN }

    String getDescription();

    String getSequenceString();

    SequenceCharSequence getCharSequence();

    int getSequenceLength();

    boolean isCircular();
}

// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.plugin;

import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;

public abstract class SequenceGraphFactory {
    public SequenceGraph createResidueBasedGraph(SequenceDocument.Alphabet alphabet, boolean hasGaps, boolean isTranslated, boolean isReverseTranslation) {
        return null;
    }

    public SequenceGraph createDocumentBasedGraphForSequence(AnnotatedPluginDocument document) {
        return null;
    }
}

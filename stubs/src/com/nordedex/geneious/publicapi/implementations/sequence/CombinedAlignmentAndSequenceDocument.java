// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.implementations.sequence;

import com.nordedex.geneious.publicapi.documents.PluginDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAlignmentDocument;

/** A document that is both a sequence and an alignment of reads against it. */
public interface CombinedAlignmentAndSequenceDocument extends PluginDocument {
    SequenceAlignmentDocument getAlignmentDocument();
}

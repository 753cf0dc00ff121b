// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.documents.sequence;

import com.nordedex.geneious.publicapi.documents.PluginDocument;

import java.util.List;

public interface SequenceListDocument extends PluginDocument {
    List<NucleotideSequenceDocument> getNucleotideSequences();

    List<AminoAcidSequenceDocument> getAminoAcidSequences();
}

// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.documents.sequence;

public interface AminoAcidSequenceDocument extends SequenceDocument {
}

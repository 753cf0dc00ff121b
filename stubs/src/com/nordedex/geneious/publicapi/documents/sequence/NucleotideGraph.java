// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.documents.sequence;

/** A graph over a nucleotide sequence, such as a chromatogram. */
public interface NucleotideGraph {
}

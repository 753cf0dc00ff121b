// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.documents.sequence;

/** The group of tracks that a generator's annotations are shown in. */
public enum SequenceAnnotationGroup {
    STRUCTURE
}

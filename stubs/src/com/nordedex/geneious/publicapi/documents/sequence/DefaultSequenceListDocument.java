// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.documents.sequence;

import java.util.ArrayList;
import java.util.List;

public class DefaultSequenceListDocument implements SequenceListDocument {
    private final List<NucleotideSequenceDocument> nucleotideSequences;
    private final List<AminoAcidSequenceDocument> aminoAcidSequences;

    private DefaultSequenceListDocument(List<NucleotideSequenceDocument> nucleotideSequences, List<AminoAcidSequenceDocument> aminoAcidSequences) {
        this.nucleotideSequences = new ArrayList<NucleotideSequenceDocument>(nucleotideSequences);
        this.aminoAcidSequences = new ArrayList<AminoAcidSequenceDocument>(aminoAcidSequences);
    }

    public static DefaultSequenceListDocument forBothSequenceTypes(List<NucleotideSequenceDocument> nucleotideSequences,
                                                                   List<AminoAcidSequenceDocument> aminoAcidSequences) {
        return new DefaultSequenceListDocument(nucleotideSequences, aminoAcidSequences);
    }

    public String getName() {
        return "Sequence list";
    }

    public List<NucleotideSequenceDocument> getNucleotideSequences() {
        return nucleotideSequences;
    }

    public List<AminoAcidSequenceDocument> getAminoAcidSequences() {
        return aminoAcidSequences;
    }
}

// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.plugin;

import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.documents.PluginDocument;
import com.nordedex.geneious.publicapi.documents.sequence.AminoAcidSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.NucleotideSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAlignmentDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceListDocument;

/** Which selections of documents an action accepts: for each atom, a number of documents of its type. */
public class DocumentSelectionSignature {
    private final DocumentSelectionSignatureAtom[] atoms;

    public DocumentSelectionSignature(Class documentType, int minimum, int maximum) {
        this(new DocumentSelectionSignatureAtom(documentType, minimum, maximum));
    }

    public DocumentSelectionSignature(DocumentSelectionSignatureAtom... atoms) {
        this.atoms = atoms;
    }

    public static DocumentSelectionSignature forNucleotideSequences(int minimum, int maximum) {
        return new DocumentSelectionSignature(NucleotideSequenceDocument.class, minimum, maximum);
    }

    public static DocumentSelectionSignature forProteinSequences(int minimum, int maximum) {
        return new DocumentSelectionSignature(AminoAcidSequenceDocument.class, minimum, maximum);
    }

    /**
     * Ignores allowAlignments, so an alignment never matches, whereas the host's signature accepts
     * alignments when it is true.
     */
    public static DocumentSelectionSignature forNucleotideAndProteinSequences(int minimumNucleotide, int maximumNucleotide,
            int minimumProtein, int maximumProtein, boolean allowAlignments) {
        return new DocumentSelectionSignature(
                new DocumentSelectionSignatureAtom(NucleotideSequenceDocument.class, minimumNucleotide, maximumNucleotide),
                new DocumentSelectionSignatureAtom(AminoAcidSequenceDocument.class, minimumProtein, maximumProtein));
    }

    public static DocumentSelectionSignature forNucleotideAlignment(int minimum, int maximum) {
        return new DocumentSelectionSignature(new DocumentSelectionSignatureAtom(SequenceAlignmentDocument.class, NucleotideSequenceDocument.class, minimum, maximum));
    }

    public static DocumentSelectionSignature forProteinAlignment(int minimum, int maximum) {
        return new DocumentSelectionSignature(new DocumentSelectionSignatureAtom(SequenceAlignmentDocument.class, AminoAcidSequenceDocument.class, minimum, maximum));
    }

    /** @return true if every document is of one of the atoms' types and each atom has between its minimum and maximum of them */
    public boolean matches(AnnotatedPluginDocument[] documents) {
        int[] counts = new int[atoms.length];
        for (AnnotatedPluginDocument document : documents) {
            int atom = 0;
            while (atom < atoms.length && !atoms[atom].accepts(document.getDocumentOrNull())) {
                atom++;
            }
            if (atom == atoms.length) {
                return false;
            }
            counts[atom]++;
        }
        for (int i = 0; i < atoms.length; i++) {
            if (counts[i] < atoms[i].minimum || counts[i] > atoms[i].maximum) {
                return false;
            }
        }
        return true;
    }

    public static class DocumentSelectionSignatureAtom {
        private final Class documentType;
        private final Class sequenceType;
        private final int minimum;
        private final int maximum;

        public DocumentSelectionSignatureAtom(Class documentType, int minimum, int maximum) {
            this(documentType, null, minimum, maximum);
        }

        DocumentSelectionSignatureAtom(Class documentType, Class sequenceType, int minimum, int maximum) {
            this.documentType = documentType;
            this.sequenceType = sequenceType;
            this.minimum = minimum;
            this.maximum = maximum;
        }

        /** A sequence list counts as a document of each sequence type that it holds; an alignment as one of its sequences' type. */
        boolean accepts(PluginDocument document) {
            if (document instanceof SequenceListDocument && documentType == NucleotideSequenceDocument.class) {
                return !((SequenceListDocument) document).getNucleotideSequences().isEmpty();
            }
            if (document instanceof SequenceListDocument && documentType == AminoAcidSequenceDocument.class) {
                return !((SequenceListDocument) document).getAminoAcidSequences().isEmpty();
            }
            if (!documentType.isInstance(document)) {
                return false;
            }
            return sequenceType == null || sequenceType.isInstance(((SequenceAlignmentDocument) document).getSequence(0));
        }
    }
}

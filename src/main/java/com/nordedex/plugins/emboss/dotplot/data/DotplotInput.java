package com.nordedex.plugins.emboss.dotplot.data;

import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.documents.sequence.AminoAcidSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.NucleotideSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAlignmentDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceCharSequence;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceListDocument;
import com.nordedex.geneious.publicapi.implementations.sequence.CombinedAlignmentAndSequenceDocument;
import com.nordedex.geneious.publicapi.utilities.CharSequenceUtilities;
import com.nordedex.plugins.emboss.dotplot.DotplotViewerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A helper class for dotplot data construction.  Contains a set of sequences and a flag for alignment i.e. whether there
 * is a guarantee that the two sequences given are aligned to each other.  If alignment is given as true, then not
 * more than 2 sequences are expected.
 *
 * Allows a method to re-use validation
 */
public class DotplotInput {
    /**
     * Every factory below builds exactly two entries: index 0 is the first sequence and index 1
     * the second.
     */
    private final List<? extends SequenceDocument> sequences;
    private boolean alignment = false;

    DotplotInput(List<? extends SequenceDocument> sequences, boolean alignment) {
        this.sequences = sequences;
        this.alignment = alignment;
    }

    /**
     * @return true if this data is over nucleotide sequences
     */
    public boolean isNucleotide() {
        // The type is taken from the first sequence alone. Only createFromSequenceList guarantees
        // that both sequences are the same kind.
        return sequences.get(0) instanceof NucleotideSequenceDocument;
    }

    /**
     * @return true if this data is the result of an alignment
     */
    public boolean getAlignment() {
        return alignment;
    }

    /**
     * @return true if either of the sequences is empty or consists of all gaps.
     */
    public boolean hasEmptySequence() {
        // Requires at least two entries.
        return isEmptyOrGapOnly(sequences.get(0)) || isEmptyOrGapOnly(sequences.get(1));
    }

    private boolean isEmptyOrGapOnly(SequenceDocument doc) {
        SequenceCharSequence charSequence = doc.getCharSequence();
        return charSequence.length() == 0 || CharSequenceUtilities.isAllGaps(charSequence);
    }

    SequenceDocument getFirstSequenceDocument() {
        return sequences.get(0);
    }

    SequenceDocument getSecondSequenceDocument() {
        return sequences.get(1);
    }

    /**
     * @return a DotplotInput after handling data validation.  If the annotated plugin document given is not an alignment then null is returned.
     */
    public static DotplotInput createFromAlignment(DotplotViewerFactory.DotplotType type, AnnotatedPluginDocument[] aDocuments) {
        // Self plots are never built from an alignment; only createFromSequences accepts SELF.
        if(type == DotplotViewerFactory.DotplotType.SELF) {
            return null;
        }

        SequenceAlignmentDocument sequenceAlignmentDocument;
        // A combined document is unwrapped to its alignment part. A null document fails both
        // instanceof checks and yields null.
        if (aDocuments[0].getDocumentOrNull() instanceof CombinedAlignmentAndSequenceDocument) {
            sequenceAlignmentDocument = ((CombinedAlignmentAndSequenceDocument)aDocuments[0].getDocumentOrNull()).getAlignmentDocument();
        }
        else if (aDocuments[0].getDocumentOrNull() instanceof SequenceAlignmentDocument) {
            sequenceAlignmentDocument = (SequenceAlignmentDocument)aDocuments[0].getDocumentOrNull();
        }
        else {
            return null;
        }

        // Only an alignment of exactly two rows can be plotted as a pair.
        if (sequenceAlignmentDocument.getNumberOfSequences() != 2) {
            return null;
        }
        List<SequenceDocument> sequences = Arrays.asList(sequenceAlignmentDocument.getSequence(0),
                sequenceAlignmentDocument.getSequence(1));
        return new DotplotInput(sequences, true);
    }

    /**
     * @return a DotplotInput after handling data validation.  If the annotated plugin document given is not a sequence list then null is returned.
     */
    public static DotplotInput createFromSequenceList(DotplotViewerFactory.DotplotType type, AnnotatedPluginDocument[] aDocuments) {
        // Self plots are never built from a sequence list.
        if(type == DotplotViewerFactory.DotplotType.SELF) {
            return null;
        }

        if (aDocuments[0].getDocumentOrNull() instanceof SequenceListDocument) {
            SequenceListDocument sequenceListDocument = (SequenceListDocument)aDocuments[0].getDocumentOrNull();

            List<NucleotideSequenceDocument> nucleotideSequences = sequenceListDocument.getNucleotideSequences();
            List<AminoAcidSequenceDocument> aminoAcidSequences = sequenceListDocument.getAminoAcidSequences();
            // Accepted only when the list holds exactly two amino acid sequences and no
            // nucleotides, or exactly two nucleotide sequences and no amino acids.
            if (nucleotideSequences.isEmpty()) {
                if (aminoAcidSequences.size() != 2) {
                    return null;
                } else {
                    return new DotplotInput(aminoAcidSequences, false);
                }
            }
            else if (!aminoAcidSequences.isEmpty() || nucleotideSequences.size() != 2) { //mixed nucleotide and amino acid lists are not supported
                return null;
            }
            return new DotplotInput(nucleotideSequences, false);
        }
        else {
            return null;
        }
    }

    /**
     * @return a DotplotInput after handling data validation.  If the annotated plugin documents given are not sequence documents then null is returned.
     */
    public static DotplotInput createFromSequences(DotplotViewerFactory.DotplotType type, AnnotatedPluginDocument[] aDocuments) {
        // aDocuments must hold at least one element. Only the first two are used; any further
        // documents are ignored.
        if (aDocuments[0].getDocumentOrNull() instanceof SequenceDocument) {
            // A single document is rejected for PAIRWISE; for other types it is paired with itself
            // below.
            if (type == DotplotViewerFactory.DotplotType.PAIRWISE && aDocuments.length == 1) {
                return null; //we require two sequences for a pairwise plot
            }

            List<SequenceDocument> sequences = new ArrayList<SequenceDocument>();
            sequences.add((SequenceDocument)aDocuments[0].getDocumentOrNull());
            if (aDocuments.length > 1) {
                // A second document that is not a sequence rejects the whole input rather than
                // falling back to a self plot.
                if(aDocuments[1].getDocumentOrNull() instanceof SequenceDocument) {
                    sequences.add((SequenceDocument)aDocuments[1].getDocumentOrNull());
                } else {
                    return null;
                }
            } else {
                sequences.add(sequences.get(0));
            }
            return new DotplotInput(sequences, false);
        }
        else {
            return null;
        }
    }
}

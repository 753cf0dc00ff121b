/*
 * Offers the tcode coding-prediction graph only for nucleotide sequences that have no gaps and are
 * not reverse translations; for every other combination it returns null.
 */
package com.nordedex.plugins.emboss.tcode;

import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.plugin.SequenceGraph;
import com.nordedex.geneious.publicapi.plugin.SequenceGraphFactory;

public class TCodeSequenceGraphFactory extends SequenceGraphFactory {

    @Override
    public SequenceGraph createResidueBasedGraph(SequenceDocument.Alphabet alphabet, boolean hasGaps, boolean isTranslated, boolean isReverseTranslation) {
        if(alphabet == SequenceDocument.Alphabet.NUCLEOTIDE && !hasGaps && !isReverseTranslation) {
            return new TCodeSequenceGraph();
        }
        return null;
    }
}

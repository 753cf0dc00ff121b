/*
 * Supplies the charge graph only as a per-document graph, and only for amino acid sequence
 * documents. It builds the graph from the document's sequence string.
 */
package com.nordedex.plugins.emboss.chargesequencegraph;

import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.documents.PluginDocument;
import com.nordedex.geneious.publicapi.documents.sequence.AminoAcidSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;
import com.nordedex.geneious.publicapi.plugin.SequenceGraph;
import com.nordedex.geneious.publicapi.plugin.SequenceGraphFactory;

public class ChargeSequenceGraphFactory extends SequenceGraphFactory {
    @Override
    public SequenceGraph createResidueBasedGraph(SequenceDocument.Alphabet alphabet, boolean hasGaps, boolean isTranslated, boolean isReverseTranslation) {
        // No residue-based graph is offered for any alphabet.
        return null;
    }

    @Override
    public SequenceGraph createDocumentBasedGraphForSequence(AnnotatedPluginDocument document) {
        try {
            PluginDocument pluginDocument = document.getDocument();
            // Documents that are not amino acid sequences get no graph.
            if(!(pluginDocument instanceof AminoAcidSequenceDocument)) {
                return null;
            }
            AminoAcidSequenceDocument sequence = (AminoAcidSequenceDocument)pluginDocument;

            return new ChargeSequenceGraph(sequence.getSequenceString());
        } catch (DocumentOperationException e) {
            return null;
        }
    }
}

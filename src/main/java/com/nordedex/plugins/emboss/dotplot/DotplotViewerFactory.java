/*
 * Registers two viewer factories, one pairwise and one self dotplot, that differ only in display
 * name and in how many documents they accept. When asked for a viewer, the factory rejects
 * selections containing structures. It then tries to build a DotplotInput from separate sequences,
 * then from an alignment, then from a sequence list. The first successful input with no empty
 * sequence becomes a DotplotViewer.
 */
package com.nordedex.plugins.emboss.dotplot;

import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.documents.types.MolecularStructureDocument;
import com.nordedex.geneious.publicapi.plugin.DocumentSelectionSignature;
import com.nordedex.geneious.publicapi.plugin.DocumentViewer;
import com.nordedex.geneious.publicapi.plugin.DocumentViewerFactory;
import com.nordedex.plugins.emboss.dotplot.data.DotplotInput;

public class DotplotViewerFactory extends DocumentViewerFactory {
    /**
     * Fixed per instance. It controls the name suffix, the maximum document count and the type
     * passed to each DotplotInput factory method.
     */
    private final DotplotType type;

    public enum DotplotType {
        PAIRWISE,
        SELF
    }

    /**
     * The constructor is private, so these two instances are the only ones the plugin creates.
     */
    public static DocumentViewerFactory[] createDefaultViewerFactories() {
        return new DocumentViewerFactory[] {
                new DotplotViewerFactory(DotplotType.PAIRWISE),
                new DotplotViewerFactory(DotplotType.SELF)
        };
    }

    private DotplotViewerFactory(DotplotType type) {
        this.type = type;
    }

    public String getName() {
        // Pairwise gives "Dotplot" and self gives "Dotplot (Self)".
        return "Dotplot" + (type == DotplotType.PAIRWISE ? "" : " (Self)");
    }

    public String getDescription() {
        return "Provides dotplot comparison of two sequences.";
    }

    public String getHelp() {
        StringBuilder help = new StringBuilder();
        help.append("A dotplot is a visual comparison tool for two sequences.  It arranges two ");
        help.append("sequences on the axes of a 2-dimensional grid and in its simplest form a dot is drawn in the grid ");
        help.append("at any position where the sequences are the same. Regions of identity are therefore seen ");
        help.append("as diagonal lines on the dotplot and can be quickly identified by eye.<br><br>");

        help.append("A line running from top-right to bottom-left indicates that the identity exists when ");
        help.append("one of the sequences is reverse-complemented.<br><br>");

        help.append("The dotplot view can be zoomed in to see detail right down to single residues. Use the ");
        help.append("zoom controls in the options to the right of the dotplot to do this. ");
        help.append("You can also hold alt or ctrl and turn the mouse wheel up/down to zoom in/out or ");
        help.append("alt-click to zoom in or alt-shift-click to zoom out. ");
        help.append("If you select a region by clicking and dragging the mouse then zoom you will move to this region. <br><br>");

        help.append("To navigate around the dotplot you can use the scroll bars, your mouse wheel (hold shift to move horizontally) ");
        help.append("or hold ctrl+alt and drag the mouse to pan. To pan faster hold down shift too.<br><br>");

        help.append("Most of the controls for the dotplot have tooltips that explain what they do. Hover your mouse cursor ");
        help.append("over an option for a description of what it does.");

        return help.toString();
    }

    public DocumentSelectionSignature[] getSelectionSignatures() {
        // Pairwise accepts one or two documents of each kind, while self accepts exactly one. Each
        // of the four signatures allows either nucleotide or protein sequences or alignments.
        int maxSequences = type == DotplotType.PAIRWISE ? 2 : 1;
        return new DocumentSelectionSignature[] {
                DocumentSelectionSignature.forNucleotideSequences(1, maxSequences),
                DocumentSelectionSignature.forNucleotideAlignment(1, maxSequences),
                DocumentSelectionSignature.forProteinSequences(1, maxSequences),
                DocumentSelectionSignature.forProteinAlignment(1, maxSequences)
        };
    }

    @Override
    public DocumentViewer createViewer(AnnotatedPluginDocument[] annotatedDocuments) {

        // Any single structure document in the selection rejects the whole selection before any
        // input parsing is tried.
        for (AnnotatedPluginDocument document : annotatedDocuments) {
            if(MolecularStructureDocument.class.isAssignableFrom(document.getDocumentClass())) {
                return null; // Molecular structures can be discarded immediately
            }
        }
        // The three builders are tried in order and the first non-null result wins. Returning null
        // from createViewer means no dotplot is offered for this selection.
        DotplotInput selection = DotplotInput.createFromSequences(type, annotatedDocuments);
        if (selection == null) {
            selection = DotplotInput.createFromAlignment(type, annotatedDocuments);
        }
        if (selection == null) {
            selection = DotplotInput.createFromSequenceList(type, annotatedDocuments);

        }
        // An input with an empty sequence also yields no viewer.
        return selection == null || selection.hasEmptySequence() ? null : new DotplotViewer(selection);
    }

    @Override
    public boolean isProOnly() {
        return true;
    }
}

// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.plugin;

import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.documents.PluginDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAlignmentDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceListDocument;

public class DocumentType {
    public static boolean isSequence(PluginDocument document) {
        return document instanceof SequenceDocument;
    }

    public static boolean isAlignment(PluginDocument document) {
        return document instanceof SequenceAlignmentDocument;
    }

    public static boolean isAlignment(AnnotatedPluginDocument document) {
        return isAlignment(document.getDocumentOrNull());
    }

    public static boolean isAlignmentAndNotSequence(PluginDocument document) {
        return isAlignment(document) && !isSequence(document);
    }

    public static boolean isSequenceList(PluginDocument document) {
        return document instanceof SequenceListDocument;
    }

    public static boolean isSequenceList(AnnotatedPluginDocument document) {
        return isSequenceList(document.getDocumentOrNull());
    }
}

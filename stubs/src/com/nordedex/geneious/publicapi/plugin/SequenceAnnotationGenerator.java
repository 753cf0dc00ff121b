// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.plugin;

import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotation;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotationGroup;

import java.util.List;

import jebl.util.ProgressListener;

public abstract class SequenceAnnotationGenerator {
    public abstract GeneiousActionOptions getActionOptions();

    public abstract String getHelp();

    public abstract DocumentSelectionSignature[] getSelectionSignatures();

    public Options getOptions(AnnotatedPluginDocument[] documents, SelectionRange selectionRange) throws DocumentOperationException {
        return null;
    }

    /** The form the host calls; by default the two-argument form. */
    public Options getOptions(AnnotatedPluginDocument[] documents, SelectionRange selectionRange, boolean multipleSequencesView) throws DocumentOperationException {
        return getOptions(documents, selectionRange);
    }

    public abstract List<List<SequenceAnnotation>> generateAnnotations(AnnotatedPluginDocument[] documents,
            SelectionRange selectionRange, ProgressListener progressListener, Options options) throws DocumentOperationException;

    public SequenceAnnotationGroup getGeneratedAnnotationGroup() {
        return null;
    }

    public String getUniqueId() {
        return getClass().getName();
    }

    /** The residues selected in the sequence viewer, or null for whole sequences. */
    public static class SelectionRange {
    }
}

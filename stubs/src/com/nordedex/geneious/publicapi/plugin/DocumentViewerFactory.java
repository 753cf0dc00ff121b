// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.plugin;

import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;

public abstract class DocumentViewerFactory {
    public abstract String getName();

    public abstract String getDescription();

    public abstract String getHelp();

    public abstract DocumentSelectionSignature[] getSelectionSignatures();

    public abstract DocumentViewer createViewer(AnnotatedPluginDocument[] annotatedDocuments);

    public boolean isProOnly() {
        return false;
    }
}

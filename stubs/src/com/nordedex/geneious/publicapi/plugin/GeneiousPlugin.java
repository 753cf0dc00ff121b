// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.plugin;

import java.io.File;

public abstract class GeneiousPlugin {
    public abstract String getName();

    public abstract String getDescription();

    public abstract String getHelp();

    public abstract String getAuthors();

    public abstract String getVersion();

    public abstract String getMinimumApiVersion();

    public abstract int getMaximumApiVersion();

    public void initialize(File applicationPluginFolder, File applicationLibFolder) {
    }

    public DocumentOperation[] getDocumentOperations() {
        return new DocumentOperation[0];
    }

    public SequenceAnnotationGenerator[] getSequenceAnnotationGenerators() {
        return new SequenceAnnotationGenerator[0];
    }

    public SequenceGraphFactory[] getSequenceGraphFactories() {
        return new SequenceGraphFactory[0];
    }

    public DocumentViewerFactory[] getDocumentViewerFactories() {
        return new DocumentViewerFactory[0];
    }
}

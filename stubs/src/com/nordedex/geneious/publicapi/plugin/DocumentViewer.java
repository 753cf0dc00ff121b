// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.plugin;

import javax.swing.JComponent;

public abstract class DocumentViewer {
    private final DocumentViewerMessageHandler outgoingMessageHandler = new DocumentViewerMessageHandler();

    public abstract JComponent getComponent();

    public ExtendedPrintable getExtendedPrintable() {
        return null;
    }

    public NoLongerViewedListener getNoLongerViewedListener() {
        return null;
    }

    public DocumentViewerMessageHandler getIncomingMessageHandler() {
        return null;
    }

    /** The handler through which this viewer tells the host's other views about its selection. */
    public final DocumentViewerMessageHandler getOutgoingMessageHandler() {
        return outgoingMessageHandler;
    }
}

// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.plugin;

import org.jdom.Element;

public class DocumentViewerMessageHandler {
    public boolean handleMessage(Element messageType, String from, boolean hasResponded) {
        return false;
    }

    public boolean setSequenceSelection(SequenceSelection selection, String from) {
        return false;
    }
}

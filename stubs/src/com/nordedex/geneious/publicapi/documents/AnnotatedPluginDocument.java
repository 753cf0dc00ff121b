// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.documents;

import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;

/** A document as the host holds it: the plug-in document and the name it is listed under. */
public class AnnotatedPluginDocument {
    private final PluginDocument document;
    private String name;

    AnnotatedPluginDocument(PluginDocument document) {
        this.document = document;
        this.name = document.getName();
    }

    public PluginDocument getDocument() throws DocumentOperationException {
        return document;
    }

    public PluginDocument getDocumentOrNull() {
        return document;
    }

    public Class<? extends PluginDocument> getDocumentClass() {
        return document.getClass();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

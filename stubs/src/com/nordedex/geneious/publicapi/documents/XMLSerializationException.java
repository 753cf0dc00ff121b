// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.documents;

public class XMLSerializationException extends Exception {
    public XMLSerializationException(String message) {
        super(message);
    }
}

// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.plugin;

public class DocumentOperationException extends Exception {
    public DocumentOperationException() {
    }

    public DocumentOperationException(String message) {
        super(message);
    }

    public DocumentOperationException(String message, Throwable cause) {
        super(message, cause);
    }

    /** Thrown when the user cancels an operation. */
    public static class Canceled extends DocumentOperationException {
        public Canceled() {
            super("Canceled");
        }
    }
}

// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.common;

public class ErrorUtilities {
    /** Tells the user about an error: this command-line host writes it to standard error. */
    public static void displayExceptionMessage(String title, Throwable error) {
        System.err.println(title + ": " + error.getMessage());
    }
}

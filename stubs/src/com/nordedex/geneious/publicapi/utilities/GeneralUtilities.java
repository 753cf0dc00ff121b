// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.utilities;

import com.nordedex.geneious.common.logs.Logs;

import java.io.Closeable;
import java.io.IOException;

public class GeneralUtilities {
    public static void attemptClose(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing more to do
            }
        }
    }

    /** Development output: logged, not shown to the user. */
    public static void println(String message) {
        Logs.fine(message);
    }
}

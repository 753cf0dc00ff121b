// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.utilities;

public class SystemUtilities {
    public static boolean isMac() {
        return System.getProperty("os.name").startsWith("Mac");
    }
}

// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.plugin;

public class Geneious {
    private static boolean proLicensed = false;

    /** @return false: this host runs from the command line, without Geneious's windows. */
    public static boolean isClient() {
        return false;
    }

    /** @return whether this host holds a Geneious Pro licence; it has none unless a test grants one. */
    public static boolean isProVersion() {
        return proLicensed;
    }

    /** Grants or withdraws the Pro licence. For tests only. */
    public static void setProLicenceForTesting(boolean licensed) {
        proLicensed = licensed;
    }
}

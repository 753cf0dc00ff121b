// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.utilities;

public class CharSequenceUtilities {
    public static int count(char character, CharSequence sequence) {
        int count = 0;
        for (int i = 0; i < sequence.length(); i++) {
            if (sequence.charAt(i) == character) {
                count++;
            }
        }
        return count;
    }

    public static CharSequence asUpperCase(CharSequence sequence) {
        return sequence.toString().toUpperCase();
    }

    public static boolean isAllGaps(CharSequence sequence) {
        return count('-', sequence) == sequence.length();
    }
}

// Stand-in for JAM's org.virion.jam.util.PrintUtilities: hands on to Debian's libjam-java (jam.util.PrintUtilities).
package org.virion.jam.util;

import java.awt.Component;

public class PrintUtilities {
    public static void disableDoubleBuffering(Component c) {
        jam.util.PrintUtilities.disableDoubleBuffering(c);
    }

    public static void enableDoubleBuffering(Component c) {
        jam.util.PrintUtilities.enableDoubleBuffering(c);
    }
}

// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.common.logs;

import java.util.logging.Logger;

public class Logs {
    private static final Logger logger = Logger.getLogger("com.nordedex.geneious");

    public static Long start() {
        return System.currentTimeMillis();
    }

    /** Logs how long something took, when it took longer than the threshold. */
    public static void duration(Long start, long thresholdMillis, String what) {
        long took = System.currentTimeMillis() - start;
        if (took > thresholdMillis) {
            logger.info(what + " took " + took + " ms");
        }
    }

    public static void fine(String message) {
        logger.fine(message);
    }

    public static void info(String message) {
        logger.info(message);
    }

    public static void warning(String message) {
        logger.warning(message);
    }
}

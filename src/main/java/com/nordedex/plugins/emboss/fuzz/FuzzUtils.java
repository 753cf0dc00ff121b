/*
 * Static helpers for the fuzz classes: closing streams without raising errors, making temporary
 * files that are removed when the JVM exits, and choosing the EMBOSS program name from a sequence
 * alphabet.
 */
package com.nordedex.plugins.emboss.fuzz;

import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * Utility methods for fuzz
 */
class FuzzUtils {

    /**
     * A null argument is ignored and an IOException from close is discarded, so a failed close
     * never replaces an earlier exception or a result.
     */
    static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // do nothing
            }
        }
    }

    static File createTempFile(String prefix, String suffix) throws DocumentOperationException {
        try {
            File file = File.createTempFile(prefix, suffix);
            file.deleteOnExit();
            return file;
        } catch (IOException e) {
            // The IOException is rethrown as a DocumentOperationException with the same message,
            // so callers only handle the plugin's exception type.
            throw new DocumentOperationException(e.getMessage(), e);
        }
    }

    static String getProgramName(SequenceDocument.Alphabet alphabet) {
        // Every alphabet other than NUCLEOTIDE, including null, gives "fuzzpro".
        return "fuzz" + (alphabet == SequenceDocument.Alphabet.NUCLEOTIDE ? "nuc" : "pro");
    }
}

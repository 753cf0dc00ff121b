// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.utilities;

import java.io.File;
import java.io.IOException;

public class FileUtilities {
    public static File createTempFile(String prefix, String suffix, boolean deleteOnExit) throws IOException {
        File file = File.createTempFile(prefix, suffix);
        if (deleteOnExit) {
            file.deleteOnExit();
        }
        return file;
    }
}

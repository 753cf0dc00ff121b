// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.documents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DocumentUtilities {
    public static AnnotatedPluginDocument createAnnotatedPluginDocument(PluginDocument document) {
        return new AnnotatedPluginDocument(document);
    }

    public static List<AnnotatedPluginDocument> createAnnotatedPluginDocuments(PluginDocument... documents) {
        return createAnnotatedPluginDocuments(Arrays.asList(documents));
    }

    public static List<AnnotatedPluginDocument> createAnnotatedPluginDocuments(List<? extends PluginDocument> documents) {
        List<AnnotatedPluginDocument> result = new ArrayList<AnnotatedPluginDocument>();
        for (PluginDocument document : documents) {
            result.add(createAnnotatedPluginDocument(document));
        }
        return result;
    }

    /** @return the name itself: this host keeps no database of documents whose names it could clash with */
    public static String getUniqueNameForDocument(String name) {
        return name;
    }
}

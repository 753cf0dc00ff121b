// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.utilities;

import java.util.Collection;
import java.util.List;

public class StringUtilities {
    public static String join(String separator, Collection<?> items) {
        StringBuilder joined = new StringBuilder();
        for (Object item : items) {
            if (joined.length() > 0) {
                joined.append(separator);
            }
            joined.append(item);
        }
        return joined.toString();
    }

    /** @return the items as a person writes them: "a", "a and b", "a, b and c" */
    public static String humanJoin(List<String> items) {
        if (items.size() < 2) {
            return join("", items);
        }
        return join(", ", items.subList(0, items.size() - 1)) + " and " + items.get(items.size() - 1);
    }
}

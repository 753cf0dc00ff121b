// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.privateApi;

import java.util.ArrayList;

/** A list that leaves out the nulls added to it. */
public class NullIgnoringList<T> extends ArrayList<T> {
    public boolean add(T element) {
        return element != null && super.add(element);
    }
}

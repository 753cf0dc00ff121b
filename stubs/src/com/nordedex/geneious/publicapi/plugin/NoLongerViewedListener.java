// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.plugin;

public interface NoLongerViewedListener {
    void noLongerViewed(boolean inManyViews);
}

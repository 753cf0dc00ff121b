// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.plugin;

import com.nordedex.geneious.publicapi.utilities.IconUtilities;

public class GeneiousActionOptions {
    public enum MainMenu { Sequence, AnnotateAndPredict }

    private final String name;
    private boolean proOnly;

    public GeneiousActionOptions(String name) {
        this(name, null);
    }

    /**
     * In this stub only the name is kept, here and in the longer constructor, unlike Geneious,
     * which also keeps the description, icons and menu placements.
     */
    public GeneiousActionOptions(String name, String description) {
        this.name = name;
    }

    public GeneiousActionOptions(String name, String description, IconUtilities.Icons icons, String toolbarName,
                                 MainMenu mainMenuLocation, boolean inMainToolbar, boolean inPopupMenu,
                                 String submenuName, boolean inSequenceViewer) {
        this(name, description);
    }

    public GeneiousActionOptions setProOnly(boolean proOnly) {
        this.proOnly = proOnly;
        return this;
    }

    public GeneiousActionOptions setMainMenuLocation(MainMenu location) {
        return setMainMenuLocation(location, 0.5);
    }

    public GeneiousActionOptions setMainMenuLocation(MainMenu location, double order) {
        return this; // this host has no menus
    }

    public String getName() {
        return name;
    }

    public boolean isProOnly() {
        return proOnly;
    }
}

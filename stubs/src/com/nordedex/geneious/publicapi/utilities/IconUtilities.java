// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.utilities;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class IconUtilities {
    /** @return the icon of this name among the host's images, or an empty Icons if the host has none by that name */
    public static Icons getIcons(String name) {
        URL image = IconUtilities.class.getResource(name);
        return new Icons(image == null ? null : new ImageIcon(image));
    }

    public static class Icons {
        private final Icon icon16;

        Icons(Icon icon16) {
            this.icon16 = icon16;
        }

        public Icon getIcon16() {
            return icon16;
        }
    }
}

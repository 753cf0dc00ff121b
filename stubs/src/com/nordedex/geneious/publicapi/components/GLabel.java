// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.components;

import javax.swing.JLabel;

public class GLabel extends JLabel {
    public GLabel(String text) {
        super(text);
    }
}

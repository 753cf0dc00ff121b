// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.components;

import javax.swing.JComboBox;

public class GComboBox extends JComboBox {
    public GComboBox(Object[] items) {
        super(items);
    }
}

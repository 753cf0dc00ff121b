// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.components;

import javax.swing.JTextField;

public class GTextField extends JTextField {
    public GTextField(int columns) {
        super(columns);
    }
}

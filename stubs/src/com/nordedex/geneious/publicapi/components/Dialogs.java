// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.components;

import javax.swing.JOptionPane;

public class Dialogs {
    public static final Object[] OK_ONLY = {"OK"};

    public static class DialogOptions {
        private final String title;

        public DialogOptions(Object[] buttons, String title) {
            this.title = title;
        }

        public void setModal(boolean modal) {
        }
    }

    public static Object showDialog(DialogOptions options, String message) {
        JOptionPane.showMessageDialog(null, message, options.title, JOptionPane.INFORMATION_MESSAGE);
        // Returns OK whatever buttons were given, not the button pressed.
        return OK_ONLY[0];
    }
}

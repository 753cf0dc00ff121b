// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.plugin;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.print.PrinterException;

public abstract class ExtendedPrintable {
    public abstract int print(Graphics2D g, Dimension printSize, int page, Options options) throws PrinterException;

    public abstract int getDefaultWidth(Options options);

    public abstract int getDefaultHeight(int width, Options options);

    public abstract int getPagesRequired(Dimension printSize, Options options);
}

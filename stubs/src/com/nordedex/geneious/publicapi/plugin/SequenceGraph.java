// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.plugin;

import com.nordedex.geneious.publicapi.documents.sequence.NucleotideGraph;

import java.util.List;

import jebl.util.ProgressListener;

public abstract class SequenceGraph {
    public abstract String getName();

    public String getLegendName() {
        return getName();
    }

    public abstract int getScaleBarWidth();

    public Options getOptions() {
        return null;
    }

    public boolean getDefaultVisibility() {
        return true;
    }

    public void setResidues(List<CharSequence> charSequences, List<NucleotideGraph> complementGraphs, boolean isTranslationGraph) {
    }

    public void performBackgroundCalculations(ProgressListener progressListener) {
    }

    public abstract int getApproximateCalculationWorkRequiredPerResidue();

    public abstract int getDefaultHeight();

    public boolean isProOnly() {
        return false;
    }

    public abstract void drawScaleBar(GeneiousGraphics2D g, int left, int top, int right, int bottom);

    /**
     * Draws the part of the graph for residues visibleStartResidue..visibleEndResidue (0-based) into the given box;
     * residuesBefore and residuesAfter are the residues that the neighbouring boxes show.
     */
    public abstract void draw(GeneiousGraphics2D g, int visibleStartResidue, int visibleEndResidue, int left, int top,
                              int right, int bottom, double residuesPerPixel, int selectionStart, int selectionEnd,
                              int residuesBefore, int residuesAfter);
}

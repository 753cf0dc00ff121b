// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.components;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Zoom controls: a zoom level between a minimum and a maximum, changed by a factor per step. */
public class ZoomPanel extends JPanel {
    private static final double STEP = 1.5;
    private final List<ChangeListener> changeListeners = new ArrayList<ChangeListener>();
    private final List<ActionListener> zoomToSelectionListeners = new ArrayList<ActionListener>();
    private double zoomLevel = 1;
    private double minimumZoomLevel = 0;
    private double maximumZoomLevel = Double.MAX_VALUE;

    /**
     * Ignores all three flags and always adds zoom-out, zoom-in and zoom-to-selection buttons,
     * with no fit-to-screen button, whereas the host's panel shows only the controls its flags ask
     * for.
     */
    public ZoomPanel(boolean zoomInAndOut, boolean zoomToSelection, boolean fitToScreen, int gap) {
        super(new FlowLayout(FlowLayout.LEFT, gap, 0));
        add(new JButton(new javax.swing.AbstractAction("-") {
            public void actionPerformed(ActionEvent e) {
                zoomOut();
            }
        }));
        add(new JButton(new javax.swing.AbstractAction("+") {
            public void actionPerformed(ActionEvent e) {
                zoomIn();
            }
        }));
        add(new JButton(new javax.swing.AbstractAction("Zoom to selection") {
            public void actionPerformed(ActionEvent e) {
                for (ActionListener listener : zoomToSelectionListeners) {
                    listener.actionPerformed(e);
                }
            }
        }));
    }

    public double getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(double zoomLevel) {
        double clamped = Math.max(minimumZoomLevel, Math.min(maximumZoomLevel, zoomLevel));
        if (clamped != this.zoomLevel) {
            this.zoomLevel = clamped;
            for (ChangeListener listener : new ArrayList<ChangeListener>(changeListeners)) {
                listener.stateChanged(new ChangeEvent(this));
            }
        }
    }

    public void setMaximumZoomLevel(double maximumZoomLevel) {
        this.maximumZoomLevel = maximumZoomLevel;
        setZoomLevel(zoomLevel);
    }

    /** Sets the smallest zoom level that zooming out reaches, at which the whole view fits the screen. */
    public void setMinimumAndFitToScreenZoomLevel(double minimumZoomLevel) {
        this.minimumZoomLevel = Math.min(minimumZoomLevel, maximumZoomLevel);
    }

    public void zoomIn() {
        setZoomLevel(zoomLevel * STEP);
    }

    public void zoomOut() {
        setZoomLevel(zoomLevel / STEP);
    }

    public void addChangeListener(ChangeListener listener) {
        changeListeners.add(listener);
    }

    public void addZoomToSelectionActionListener(ActionListener listener) {
        zoomToSelectionListeners.add(listener);
    }
}

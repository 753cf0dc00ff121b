/*
 * Keeps a cache of dotplot lines for each square tile and fills it from one background thread that
 * takes tiles from a queue. queueTilesFor turns a visible rectangle into tile-aligned squares,
 * nearest to its centre first, and queues those not yet loaded. The loader thread asks the model
 * for forward lines, and for reverse-complement lines when that option is on, stores them in
 * loadedTiles and notifies observers. tileQueue is the lock for the queue and for both tile maps.
 * A new model, a new tile size or a change to the reverse option all go through setModel, which
 * stops the thread, moves loaded tiles to previousTiles for painting in the meantime and starts a
 * new thread.
 */
package com.nordedex.plugins.emboss.dotplot.data;

import com.nordedex.geneious.common.ErrorUtilities;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.implementations.SequenceGapInformation;
import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;
import com.nordedex.geneious.publicapi.plugin.Options;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.prefs.Preferences;

import org.virion.jam.util.SimpleListener;

/**
 * Does the heavy lifting of running the Emboss dotplot programs in order to
 * assemble data to display in a dotplot.
 *
 */
public class TileManager extends Observable{
    /**
     * Replaced by setModel; the loader thread reads it again for each tile.
     */
    private DotplotData model;
    /**
     * Keyed by tile bounds; Rectangle equality compares x, y, width and height, so a tile queued
     * again with the same bounds is found here. Accessed only while holding the tileQueue lock.
     */
    private final HashMap<Rectangle, List<Line>> loadedTiles;
    /**
     * Tiles from before the last restart, kept for painting until fresh tiles arrive.
     */
    private final HashMap<Rectangle, List<Line>> previousTiles;
    /**
     * Also the monitor guarding both maps: the loader waits on it and queueTilesFor notifies it.
     */
    private final List<Rectangle> tileQueue;
    /**
     * Starts true so that the constructor's first startTileLoading passes its check.
     */
    private boolean aborted = true;
    private Thread loadingThread;
    private final Options displayOptions;
    private final Options tileOptions;
    /**
     * Raised while setModel sets the combo itself, so the combo listener does not call setModel
     * again.
     */
    private boolean updatingTileSize = false;

    private final static Preferences preferences= Preferences.userNodeForPackage(TileManager.class);

    /**
     * @param model the source of the dotplot data
     */
    public TileManager(DotplotData model) {
        this.model = model;
        loadedTiles = new HashMap<Rectangle, List<Line>>();
        previousTiles = new HashMap<Rectangle, List<Line>>();
        tileQueue = new ArrayList<Rectangle>();

        displayOptions = new Options(getClass());
        displayOptions.setInScrollPane(false);


        // The loader thread and this option's listener read it under the option key
        // "revereSequence", while the preference key is ReverseSequence.
        Options.BooleanOption o = displayOptions.addBooleanOption("revereSequence", "Reverse complement", false);
        o.setDescription("<html>Also display matches with one of the sequences reverse complemented.<br>Shown by lines running running bottom-left to top-right.</html>");
        // Enabled only for nucleotide models, and a saved true is applied only when enabled, so
        // protein models always start with it off.
        o.setEnabled(model.isNucleotide());
        boolean b = preferences.getBoolean("ReverseSequence", false);
        if (o.isEnabled() && b) {
            o.setValue(true);
        }
        // The listeners read manager.model, the current field, because plain model here would be
        // the constructor argument.
        TileManager manager = this;
        o.addChangeListener(new SimpleListener(){
            public void objectChanged() {
                preferences.putBoolean("ReverseSequence", (Boolean) displayOptions.getValue("revereSequence"));
                // Restarting with the same model reloads every tile, now with or without reverse
                // lines.
                setModel(manager.model);
            }
        });

        o = displayOptions.addBooleanOption("pairwiseAlignment", "Pairwise alignment path", false);
        o.setDescription("<html>Also display the path that the pairwise alignment takes through the sequences.<br>Only available when a pairwise alignmnent is selected.</html>");
        o.setEnabled(model.isAlignment());
        b = preferences.getBoolean("PairwiseAlignment", false);
        if(o.isEnabled() && b) {
            o.setValue(true);
        }
        // Only saves the choice; no reload is needed because getAlignmentPath reads the option on
        // each call.
        o.addChangeListener(new SimpleListener(){
            public void objectChanged() {
                preferences.putBoolean("PairwiseAlignment", (Boolean) displayOptions.getValue("pairwiseAlignment"));
            }
        });

        tileOptions = new Options(getClass());
        tileOptions.setInScrollPane(false);

        final Options.OptionValue[] tileSizes = {
                new Options.OptionValue("1000", "1,000"),
                new Options.OptionValue("2000", "2,000"),
                new Options.OptionValue("5000", "5,000"),
                new Options.OptionValue("10000", "10,000"),
                new Options.OptionValue("20000", "20,000"),
                new Options.OptionValue("50000", "50,000"),
                new Options.OptionValue("100000", "100,000"),
                new Options.OptionValue("200000", "200,000"),
                new Options.OptionValue("500000", "500,000"),
                new Options.OptionValue("1000000", "1,000,000")
        };

        Options.OptionValue currentValue = null;
        // Precondition: the model's length limit must be exactly one of the names above, e.g. 5000
        // selects the "5,000" entry.
        String tileSize = Integer.toString(model.getLengthLimit());
        for (Options.OptionValue tileSizeValue : tileSizes) {
            if (tileSizeValue.getName().equals(tileSize)) {
                currentValue = tileSizeValue;
                break;
            }
        }
        assert(currentValue != null);

        Options.ComboBoxOption comboOption = tileOptions.addComboBoxOption(
                "tileSize", "Tile Size:", tileSizes, currentValue);
        comboOption.setDescription(
                "<html>Set the size of the tile the dotplot uses when generating data.<br>" +
                        "Smaller tiles tend to generate data faster and use less memory whilst doing so.<br>" +
                        "Of the current data sources Dottup uses lots of memory (RAM) when the word size is small and/or the tile size is large.<br>" +
                        "Dotmatcher doesn't require much memory, but uses a lot of CPU time.</html>"
        );
        comboOption.addChangeListener(new SimpleListener(){
            public void objectChanged() {
                // Skipped during setModel's own update; otherwise the new size is stored in the
                // model, and setModel then clears the cache and restarts loading.
                if (!updatingTileSize) {
                    String tileSize = ((Options.OptionValue)tileOptions.getValue("tileSize")).getName();
                    manager.model.setLengthLimit(Integer.parseInt(tileSize));
                    setModel(manager.model);
                }
            }
        });
        // The loader thread starts at once but idles until queueTilesFor adds tiles.
        startTileLoading();
    }
    public SequenceDocument getXDocument() {
        return model.getFirstDocument();
    }

    public SequenceDocument getYDocument() {
        return model.getSecondDocument();
    }

    public SequenceGapInformation getXGapInformation() {
        return model.getFirstGapInfo();
    }

    public SequenceGapInformation getYGapInformation() {
        return model.getSecondGapInfo();
    }

    public CharSequence getXAxisSequence() {
        return model.getFirstSequence();
    }

    public CharSequence getYAxisSequence() {
        return model.getSecondSequence();
    }

    public String getXAxisName() {
        return model.getFirstName();
    }

    public String getYAxisName() {
        return model.getSecondName();
    }

    public Options getDisplayOptions() {
        return displayOptions;
    }

    public Options getTileOptions() {
        return tileOptions;
    }

    /**
     * @return A List of Lines representing the full alignment path.  Note that these
     *         Lines' points are in the coordinate system in which absolute sequence indices are used; the actual translation is
     *         performed by the Painter.
     */
    public List<Line> getAlignmentPath(){
        // Returns the model's segments as they are, and only while the option is on.
        if((Boolean)displayOptions.getValue("pairwiseAlignment")) {
            return model.getLineSegments();
        }
        return Collections.emptyList();
    }

    /**
     * @return a copy of the Map of the currently loaded tiles.
     */
    public Map<Rectangle, List<Line>> getLoadedTiles(){
        // Cloned under the lock so callers get a snapshot. The clone is shallow and shares the
        // Line lists, and the loader never changes a list after storing it.
        synchronized (tileQueue) {
            return (Map<Rectangle, List<Line>>)loadedTiles.clone();
        }
    }

    public Map<Rectangle, List<Line>> getPreviousTiles(){
        synchronized (tileQueue) {
            return (Map<Rectangle, List<Line>>)previousTiles.clone();
        }
    }

    /**
     * Stops the thread first, then updates the combo with updatingTileSize raised, swaps the
     * model, notifies observers and starts a new loader. startTileLoading joins the old thread, so
     * this blocks until it ends.
     */
    public void setModel(DotplotData model) {
        stopLoading();
        if(model != this.model) {
            Options.ComboBoxOption tileOption = (Options.ComboBoxOption)tileOptions.getOption("tileSize");
            updatingTileSize = true;
            tileOption.setValueFromString(Integer.toString(model.getLengthLimit()));
            updatingTileSize = false;
        }
        this.model = model;
        setChanged();
        notifyObservers();
        startTileLoading();
    }

    /**
     * Tiles cover the dotplot area and allow us to page in the data for the dotplot rather than loading
     * the whole thing at once.  This method will compute which tiles the passed rectangle straddles and then
     * queue them up so that the underlying code can transparently load more data for the dotplot and empty tiles out.
     *
     * @param rectangleToGetTilesFor the rectangle on the raw dotplot data that needs to be tiled.
     */
    public void queueTilesFor(Rectangle rectangleToGetTilesFor) {
        //pad the left, as we sometimes miss lines that start up-and-to-the-left
        int tileSize = Integer.parseInt(((Options.OptionValue)tileOptions.getValue("tileSize")).getName());
        // Pads by one tile on each side, clipped to the sequences: tileSize 1000 and a visible x
        // range of 2500 to 3300 on a 10000-long sequence give leftX 1500, width 2800, and columns
        // 1000, 2000, 3000 and 4000.
        int leftX = Math.max(rectangleToGetTilesFor.x - tileSize, 0);
        int upperY = Math.max(rectangleToGetTilesFor.y - tileSize, 0);
        int width = Math.min(rectangleToGetTilesFor.width + tileSize + rectangleToGetTilesFor.x - leftX, getXAxisSequence().length() - leftX);
        int height = Math.min(rectangleToGetTilesFor.height + tileSize + rectangleToGetTilesFor.y - upperY, getYAxisSequence().length() - upperY);
        Rectangle rectangleToLoadAlignmentInfoFor = new Rectangle(leftX, upperY, width, height);

        final List<Rectangle> tiles = new ArrayList<Rectangle>();
        // Rounds down to a multiple of tileSize, so every tile sits on the tileSize grid and is a
        // full square even past the sequence end; getAlignmentLines clips it.
        Point firstTile = new Point(rectangleToLoadAlignmentInfoFor.x / tileSize * tileSize,
                rectangleToLoadAlignmentInfoFor.y / tileSize * tileSize);
        for(int i = firstTile.x; i < (rectangleToLoadAlignmentInfoFor.x + rectangleToLoadAlignmentInfoFor.width); i += tileSize) {
            for(int j = firstTile.y; j < (rectangleToLoadAlignmentInfoFor.y + rectangleToLoadAlignmentInfoFor.height); j += tileSize) {
                Rectangle tile = new Rectangle(i, j, tileSize, tileSize);
                assert(tile.intersects(rectangleToLoadAlignmentInfoFor)) :
                        "tile = " + tile + ", rectangleToGetTilesFor = " + rectangleToLoadAlignmentInfoFor;
                assert(tile.x >= 0 && tile.x < getXAxisSequence().length() + tileSize) : "tile = " + tile + ", getXAxisSequence().length() = " + getXAxisSequence().length();
                assert(tile.y >= 0 && tile.y < getYAxisSequence().length() + tileSize) : "tile = " + tile + ", getYAxisSequence().length() = " + getYAxisSequence().length();
                tiles.add(tile);
            }
        }

        //now add the tiles in the order of their distance from the center of the visible rectangle
        final Point center = new Point(rectangleToGetTilesFor.x + rectangleToGetTilesFor.width/2, rectangleToGetTilesFor.y + rectangleToGetTilesFor.height/2);
        // Ordered by distance from the centre of the unpadded rectangle, cast to int, so tiles
        // whose distances differ by less than 1 compare as equal.
        Collections.sort(tiles, new Comparator<Rectangle>(){
            public int compare(Rectangle o1, Rectangle o2) {
                Point point1 = new Point(o1.x + o1.width/2, o1.y + o1.height/2);
                Point point2 = new Point(o2.x + o2.width/2, o2.y + o2.height/2);
                return (int)(point1.distance(center) - point2.distance(center));
            }
        });

        // The whole queue is replaced, tiles already loaded are skipped, and each added tile wakes
        // the single loader.
        synchronized (tileQueue){
            tileQueue.clear();
            for(Rectangle tile : tiles) {
                boolean addedToQueue = false;
                if(!loadedTiles.containsKey(tile)) {
                    tileQueue.add(tile);
                    addedToQueue = true;
                }
                if(addedToQueue) tileQueue.notify();
            }
        }
    }

    /**
     * Stops the tile loading thread.
     */
    public void stopLoading() {
        // Interrupting wakes the loader from wait and reaches a running program; aborted ends the
        // loop and blocks the store step.
        aborted = true;
        loadingThread.interrupt();
    }

    /**
     * Starts a thread to watch the tile queue and compute the alignment information for each tile.
     */
    private void startTileLoading(){
        //any previous loading thread must have been stopped first; wait for it to finish
        if(!aborted) {
            // Callers must call stopLoading first, as setModel does.
            throw new IllegalStateException("Attempting to start new tile loading thread without aborting previous");
        }
        // Loops because an interrupt of the calling thread is ignored until the old loader has
        // ended.
        while(loadingThread != null && loadingThread.isAlive()) {
            try {
                loadingThread.join();
            } catch (InterruptedException e) {
                //ignored, keep waiting
            }
        }
        aborted = false;

        //move whatever loaded tiles we've got to the previous set so that we can paint them for the user whilst they're scrolling..
        synchronized(tileQueue){
            // previousTiles is replaced only when something was loaded, so two quick restarts keep
            // the older painted set.
            if(loadedTiles.size() != 0) {
                previousTiles.clear();
                previousTiles.putAll(loadedTiles);
                loadedTiles.clear();
            }
            tileQueue.clear();
        }

        loadingThread = new Thread("Emboss dotplot TileManager tile loading queue"){
            public void run() {
                while(!aborted) {
                    // grab a tile
                    final Rectangle tileToLoad;
                    synchronized (tileQueue) {
                        if (tileQueue.size() == 0) {
                            try {
                                // wait releases the lock; an interrupt or an empty wake-up goes
                                // back to the aborted check.
                                tileQueue.wait();
                            } catch (InterruptedException e) {
                                continue;
                            }
                            if (tileQueue.size() == 0) continue;
                        }
                        // Takes the head of the queue without removing it; it is removed only
                        // after storing, and remove does nothing if queueTilesFor has since
                        // replaced the queue.
                        tileToLoad = tileQueue.get(0);
                    }

                    //load it and drop it back into loadedTiles
                    List<Line> tileLines = new ArrayList<Line>();
                    List<Line> forwardLines;
                    try {
                        // Any model error is retried once; a second failure shows an error and
                        // ends the thread, so no tiles load until the next setModel.
                        forwardLines = model.getAlignmentLines(tileToLoad, false);
                    } catch (DocumentOperationException e) {
                        e.printStackTrace();
                        try {
                            forwardLines = model.getAlignmentLines(tileToLoad, false);
                        } catch (DocumentOperationException e1) {
                            ErrorUtilities.displayExceptionMessage("Error running Emboss tool", e1);
                            return;
                        }
                    }
                    // Sorting by length, shortest first
                    Collections.sort(forwardLines, Line.lengthComparator());
                    tileLines.addAll(forwardLines);
                    // Reverse lines are fetched only when the option is on and loading has not
                    // been stopped.
                    if((Boolean)displayOptions.getValue("revereSequence") && !aborted) {
                        List<Line> reverseLines;
                        try {
                            reverseLines = model.getAlignmentLines(tileToLoad, true);
                        } catch (DocumentOperationException e) {
                            e.printStackTrace();
                            try {
                                reverseLines = model.getAlignmentLines(tileToLoad, true);
                            } catch (DocumentOperationException e1) {
                                ErrorUtilities.displayExceptionMessage("Error running Emboss tool", e1);
                                return;
                            }
                        }
                        // Sorting by length, shortest first
                        Collections.sort(reverseLines, Line.lengthComparator());
                        tileLines.addAll(reverseLines);
                    }
                    for(Line line : tileLines) {
                        assert(tileToLoad.intersectsLine(line.startX + tileToLoad.x, line.startY + tileToLoad.y, line.endX + tileToLoad.x, line.endY + tileToLoad.y)) : "line = " + line + ", tile = " + tileToLoad;
                    }

                    synchronized (tileQueue) {
                        // Checked under the lock so that lines from a stopped loader never enter
                        // loadedTiles after startTileLoading has moved the maps.
                        if(aborted) return;
                        loadedTiles.put(tileToLoad, tileLines);
                        tileQueue.remove(tileToLoad);
                    }
                    // Observers are notified outside the lock, once for each stored tile.
                    setChanged();
                    notifyObservers();
                }
            }
        };
        loadingThread.start();
    }
}

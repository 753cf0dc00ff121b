/*
 * Builds the dotplot view. Two match-finding models are created from one input, and a remembered
 * or default model is handed to a shared TileManager. The manager, the main DotplotPanel and a
 * MinimapPanel all read the same scroll pane and tile data. Option panels for zoom, colors,
 * minimap, display and data source are stacked in an ExpandableOptions sidebar. Color and
 * data-source choices are stored under a key prefixed by the sequence type. Incoming sequence
 * selections are turned into an ungapped start/end rectangle on the plot.
 */
package com.nordedex.plugins.emboss.dotplot;

import com.nordedex.components.CenteringLayout;
import com.nordedex.components.ExpandableOptions;
import com.nordedex.geneious.publicapi.components.GComboBox;
import com.nordedex.geneious.publicapi.components.OptionsPanel;
import com.nordedex.geneious.publicapi.components.ZoomPanel;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.implementations.SequenceGapInformation;
import com.nordedex.geneious.publicapi.plugin.DocumentViewer;
import com.nordedex.geneious.publicapi.plugin.DocumentViewerMessageHandler;
import com.nordedex.geneious.publicapi.plugin.ExtendedPrintable;
import com.nordedex.geneious.publicapi.plugin.NoLongerViewedListener;
import com.nordedex.geneious.publicapi.plugin.Options;
import com.nordedex.geneious.publicapi.plugin.SequenceSelection;
import com.nordedex.geneious.publicapi.utilities.Interval;
import com.nordedex.plugins.emboss.dotplot.data.DotplotInput;
import com.nordedex.plugins.emboss.dotplot.data.DotMatcherMethod;
import com.nordedex.plugins.emboss.dotplot.data.DotplotData;
import com.nordedex.plugins.emboss.dotplot.data.WordBasedMethod;
import com.nordedex.plugins.emboss.dotplot.data.TileManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.MatteBorder;

import org.jdom.Element;
import org.virion.jam.util.SimpleListener;

import unnamed.BlackOnWhite;
import unnamed.FluoroOnBlack;
import unnamed.Fluoro;
import unnamed.WhiteOnBlack;
import unnamed.GrayscaleOnBlack;
import unnamed.ColorScheme;
import unnamed.Classic;
import unnamed.ClassicOnBlack;
import unnamed.Grayscale;

public class DotplotViewer extends DocumentViewer {
    private final JComponent component = new JPanel();
    private final TileManager dataManager;
    private final DotplotPanel dotplotPanel;
    /**
     * Shared by every viewer instance. Keys are built as sequenceType plus a suffix, e.g.
     * "Nucleotide.ColorScheme", so nucleotide and protein plots remember their choices separately.
     */
    private static final Preferences preferences = Preferences.userNodeForPackage(DotplotViewer.class);
    private final String sequenceType;
    private final ZoomPanel zoomPanel;

    /**
     * All listeners below capture final fields and locals. The option panels must be wired before
     * they are added to the sidebar, and the sidebar and plot are placed into component last.
     */
    public DotplotViewer(DotplotInput selection) {
        DotplotData wordBasedModel = new WordBasedMethod(selection);
        DotplotData sequenceBasedModel = new DotMatcherMethod(selection);


        // Order matters: index 0 decides the sequence type, and this array order is the order the
        // data-source pages are registered in.
        DotplotData[] dataSources = new DotplotData[]{wordBasedModel, sequenceBasedModel};

        // Only the first source is asked. Both sources are built from the same input, so the
        // answer stands for the whole view.
        sequenceType = dataSources[0].isNucleotide() ? "Nucleotide" : "Protein";

        String dataSourceName = preferences.get(sequenceType + ".DataSource", "");
        DotplotData initialDataSource = null;
        // The loop has no break, so if several sources share the stored label the last one wins.
        // With the empty default no label matches and the fallback below applies.
        for(DotplotData dataSource : dataSources) {
            if(dataSourceName.equals(dataSource.getSensitivityLabel())) {
                initialDataSource = dataSource;
            }
        }
        if(initialDataSource == null) {
            // Fallback when nothing is stored or the stored label no longer matches: nucleotide
            // input starts with the word-based model, protein input with the dot-matcher model.
            initialDataSource = dataSources[0].isNucleotide() ? wordBasedModel : sequenceBasedModel;
        }

        dataManager = new TileManager(initialDataSource);

        final ExpandableOptions expandableOptions = new ExpandableOptions(preferences);

        zoomPanel = new ZoomPanel(true, true, true, 5);
        // The zoom starts at 1 and is capped just under 10. The lower bound is set later from the
        // panel size in the resize listener.
        zoomPanel.setMaximumZoomLevel(9.99d);
        zoomPanel.setZoomLevel(1);
        expandableOptions.setTopPanel(zoomPanel);

        // Array order is the combo box order. Classic, at index 0, is the default when no stored
        // name matches.
        ColorScheme[] colorSchemes = new ColorScheme[] { new Classic(), new Grayscale(), new BlackOnWhite(), new Fluoro(), new ClassicOnBlack(), new GrayscaleOnBlack(), new WhiteOnBlack(), new FluoroOnBlack()};
        ColorScheme colorSchemeForRendering = colorSchemes[0];
        String activeColorSchemeName = preferences.get(sequenceType + ".ColorScheme", "");
        for(ColorScheme colorScheme : colorSchemes) {
            // Schemes are stored and matched by simple class name, the same string written in the
            // combo listener. Renaming a scheme class therefore drops a user's stored choice back
            // to Classic.
            if(colorScheme.getClass().getSimpleName().equals(activeColorSchemeName)) {
                colorSchemeForRendering = colorScheme;
                break;
            }
        }

        dotplotPanel = new DotplotPanel(zoomPanel, colorSchemeForRendering, dataManager, getOutgoingMessageHandler());

        // The minimum zoom depends on the panel's current size, so it is recomputed on every
        // resize. This keeps the zoom panel's fit-to-screen level in step with the visible area.
        dotplotPanel.addComponentListener(new ComponentListener() {
            public void componentResized(ComponentEvent e) {
                double minimumZoom = dotplotPanel.getMinimumZoom();
                zoomPanel.setMinimumAndFitToScreenZoomLevel(minimumZoom);
            }
            public void componentMoved(ComponentEvent e) {  }
            public void componentShown(ComponentEvent e) {  }
            public void componentHidden(ComponentEvent e) {  }
        });

        // The minimap gets the plot's own scroll pane and the same TileManager, so it mirrors the
        // plot's viewport and tile loading without extra wiring.
        final MinimapPanel minimapPanel = new MinimapPanel(colorSchemeForRendering, dotplotPanel.dotplotScrollPane, dataManager, expandableOptions);
        minimapPanel.setBorder(new MatteBorder(1, 1, 1, 1, Color.gray));

        JPanel minimapWrapper = new JPanel(new CenteringLayout(0));
        minimapWrapper.add(minimapPanel);

        final GComboBox colorComboBox = new GComboBox(colorSchemes);
        colorComboBox.setSelectedItem(colorSchemeForRendering);
        colorComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Only SELECTED events are handled. A combo change also fires a DESELECTED event
                // for the old item, which would otherwise save and repaint twice.
                if(e.getStateChange() == ItemEvent.SELECTED) {
                    ColorScheme activeColorScheme = (ColorScheme) colorComboBox.getSelectedItem();
                    preferences.put(sequenceType + ".ColorScheme", activeColorScheme.getClass().getSimpleName());
                    // The plot and the minimap each hold their own scheme reference, so both must
                    // be updated before the repaint.
                    dotplotPanel.setColorScheme(activeColorScheme);
                    minimapPanel.setColorScheme(activeColorScheme);
                    component.repaint();
                }
            }
        });

        OptionsPanel colorOptionsPanel = new OptionsPanel();
        colorOptionsPanel.addComponentWithLabel("Colors:", colorComboBox, false);

        expandableOptions.addOption(colorOptionsPanel);

        final String MINIMAP_OPTIONS_ID = "minimap";
        expandableOptions.addOption(MINIMAP_OPTIONS_ID, "Minimap", minimapWrapper, null, true);

        // Display option changes affect rendering only, so the model stays as it is. The plot is
        // told to re-render and the whole view is repainted.
        dataManager.getDisplayOptions().addChangeListener(new SimpleListener() {
            public void objectChanged() {
                dotplotPanel.notifyRenderingOptionsChanged();
                component.repaint();
            }
        });

        expandableOptions.addOption("tileManagerDisplay", "Display", dataManager.getDisplayOptions().getPanel(), null, true);

        final String DATA_SOURCE_OPTIONS_ID = "dataSourceOptions";
        final Options dataSourceOptions = new Options(this.getClass(), DATA_SOURCE_OPTIONS_ID);
        dataSourceOptions.setInScrollPane(false);
        // The widest preferred width of all data-source option pages is found first. Every page is
        // then forced to that width, so switching pages in the chooser does not resize the
        // sidebar.
        int maxOptionsPanelWidth = 0;
        for (DotplotData model : dataSources) {
            maxOptionsPanelWidth = Math.max(model.getOptions().getPanel().getPreferredSize().width, maxOptionsPanelWidth);
        }
        for (final DotplotData dataSource : dataSources) {
            final Options options = dataSource.getOptions();
            JPanel panel = options.getPanel();
            // The widths are unified and 5 pixels of height padding are added. For example, pages
            // 240 and 310 wide both become 310 wide.
            panel.setPreferredSize(new Dimension(maxOptionsPanelWidth, panel.getPreferredSize().height + 5));
            // Editing any option of a source makes that source the active model, even if the
            // chooser shows another page. The plot is then told to re-render.
            options.addChangeListener(new SimpleListener() {
                public void objectChanged() {
                    dataManager.setModel(dataSource);
                    dotplotPanel.notifyRenderingOptionsChanged();
                }
            });
            // Each source becomes a child page keyed by its sensitivity label. The chooser
            // listener later matches its value against this same label to find the model.
            dataSourceOptions.addChildOptions(dataSource.getSensitivityLabel(), dataSource.getSensitivityLabel(), dataSource.getSearchStyle(), options);
        }

        final JPanel dataSourceOptionsPanel = new JPanel();
        // A combo-box page chooser is created over the pages just added. Its initial value is set
        // from the chosen source's label, so the chooser opens on the model already in the
        // TileManager.
        Options.Option dataSourceSelector = dataSourceOptions.addChildOptionsPageChooser("dataSauceSelector", "", new ArrayList<>(), Options.PageChooserType.COMBO_BOX, false);
        dataSourceSelector.setDescription("The algorithm used for calculating matches");
        dataSourceSelector.setValueFromString(initialDataSource.getSensitivityLabel());
        // When the page changes, the model whose label equals the chooser value is installed,
        // re-rendered and stored as the preference. If no label matches, nothing changes apart
        // from the relayout.
        dataSourceOptions.getChildOptionsPageChooser().addChangeListener(new SimpleListener() {
            public void objectChanged() {
                Object value = dataSourceOptions.getChildOptionsPageChooser().getValue();
                String valueAsString = dataSourceOptions.getChildOptionsPageChooser().getValueAsString(value);
                for (DotplotData model : dataSources) {
                    if (valueAsString.equals(model.getSensitivityLabel())) {
                        dataManager.setModel(model);
                        dotplotPanel.notifyRenderingOptionsChanged();
                        preferences.put(sequenceType + ".DataSource", model.getSensitivityLabel());
                    }
                }
                // Different pages have different heights, so the wrapper is revalidated to lay out
                // again around the newly shown page.
                dataSourceOptionsPanel.revalidate();
            }
        });
        dataSourceOptionsPanel.setLayout(new BorderLayout());
        dataSourceOptionsPanel.add(dataSourceOptions.getPanel(), BorderLayout.NORTH);
        // Tile options sit below the data-source pages in the same panel. They belong to the
        // TileManager, so they stay put whichever model is active.
        dataSourceOptionsPanel.add(dataManager.getTileOptions().getPanel(), BorderLayout.SOUTH);
        expandableOptions.addOption("dataSauce", "Data Source", dataSourceOptionsPanel, null, true);

        expandableOptions.addComponentListener(new ComponentListener() {
            public void componentResized(ComponentEvent e) {
                // resize mini-map when options panel size changes
                minimapPanel.revalidate();
            }

            public void componentMoved(ComponentEvent e) {
            }

            public void componentShown(ComponentEvent e) {
            }

            public void componentHidden(ComponentEvent e) {
            }
        });


        // The sidebar is validated after all options are added and before it is placed in
        // component. Its width feeds the minimap's preferred size.
        expandableOptions.validate();

        component.setLayout(new BorderLayout());
        // The options sidebar goes to the east and the plot takes the remaining center space.
        component.add(expandableOptions, BorderLayout.EAST);
        component.add(dotplotPanel, BorderLayout.CENTER);
    }

    public JComponent getComponent() {
        return component;
    }

    public ExtendedPrintable getExtendedPrintable() {
        return dotplotPanel.getExtendedPrintable();
    }

    /**
     * Tile loading is stopped only when the callback reports inManyViews as false. Otherwise the
     * TileManager keeps loading.
     */
    public NoLongerViewedListener getNoLongerViewedListener() {
        return new NoLongerViewedListener() {
            public void noLongerViewed(boolean inManyViews) {
                if(!inManyViews) {
                    dataManager.stopLoading();
                }
            }
        };
    }

    @Override
    public DocumentViewerMessageHandler getIncomingMessageHandler() {
        // Only sequence selections are acted on. Every other message returns false, meaning it is
        // not handled.
        return new DocumentViewerMessageHandler() {

            @Override
            public boolean handleMessage(Element messageType, String from, boolean hasResponded) {
                return false;
            }

            @Override
            @SuppressWarnings("unchecked")
            public boolean setSequenceSelection(SequenceSelection selection, String from) {
                // The intervals are copied before filtering so the caller's selection is not
                // changed. The list is walked backwards so that removing index i does not shift
                // entries still to be checked.
                List<SequenceSelection.SelectionInterval> intervals = new ArrayList<SequenceSelection.SelectionInterval>(selection.getIntervals());
                for(int i = intervals.size() - 1; i >= 0; i--) {
                    SequenceSelection.SelectionInterval interval = intervals.get(i);
                    if(interval.getResidueInterval().getLength() == 0) {
                        intervals.remove(i);
                    }
                }
                // After dropping zero-length intervals, a usable selection has one interval, or
                // two for the two axes. Anything else clears the plot selection and reports the
                // message as unhandled.
                if(intervals.size() == 0 || intervals.size() > 2) {
                    dotplotPanel.setSelection(null, null);
                    return false;
                }

                Interval xInterval = null;
                Interval yInterval = null;

                SequenceDocument xDocument = dataManager.getXDocument();
                SequenceDocument yDocument = dataManager.getYDocument();

                // Check all intervals are on X or Y
                for(SequenceSelection.SelectionInterval selectionInterval : intervals) {
                    SequenceDocument sequenceDocument = selectionInterval.getSequence();
                    if(!sequenceDocument.equals(xDocument) && !sequenceDocument.equals(yDocument)) {
                        dotplotPanel.setSelection(null, null);
                        return false;
                    }
                }

                // Reference equality marks a self-dotplot, where both axes show one document. Two
                // intervals give x and y in list order. One interval is used for both axes,
                // selecting a square on the diagonal.
                if(xDocument == yDocument) {
                    // Self-dotplot
                    xInterval = intervals.get(0).getResidueInterval();
                    if(intervals.size() == 2) {
                        yInterval = intervals.get(1).getResidueInterval();
                    } else {
                        assert intervals.size() == 1;
                        yInterval = xInterval;
                    }
                } else{
                    // Pairwise dotplot
                    
                    Map<SequenceDocument, Interval> intervalsForEachDoc = new HashMap<SequenceDocument, Interval>();
                    for(SequenceSelection.SelectionInterval selectionInterval : intervals) {
                        SequenceDocument sequence = selectionInterval.getSequence();
                        if(intervalsForEachDoc.containsKey(sequence)) {
                            dotplotPanel.setSelection(null, null);
                            return false;
                        }
                        intervalsForEachDoc.put(sequence, selectionInterval.getResidueInterval());
                    }

                    for(Map.Entry<SequenceDocument,Interval> entry : intervalsForEachDoc.entrySet()) {
                        SequenceDocument doc = entry.getKey();
                        Interval interval = entry.getValue();
                        // The earlier check used equals() but this split uses ==. Any entry that
                        // is not the x document by reference fills the y axis.
                        if(doc == xDocument) {
                            xInterval = interval;
                        } else {
                            assert doc == yDocument;
                            yInterval = interval;
                        }
                    }
                    assert xInterval != null || yInterval != null;
                    // An axis with no selected interval spans its whole sequence. For example,
                    // selecting residues 10 to 20 on x alone gives a band from 10 to 20 across the
                    // full height of the plot.
                    if(xInterval == null) {
                        xInterval = new Interval(0, xDocument.getSequenceLength());
                    }
                    if(yInterval == null) {
                        yInterval = new Interval(0, yDocument.getSequenceLength());
                    }

                }

                SequenceGapInformation xGapInformation = dataManager.getXGapInformation();
                SequenceGapInformation yGapInformation = dataManager.getYGapInformation();

                // getMaxInclusive is used so the loops below and the end points include the last
                // selected column.
                int xMin = xInterval.getMin();
                int yMin = yInterval.getMin();

                int xMax = xInterval.getMaxInclusive();
                int yMax = yInterval.getMaxInclusive();

                boolean xOnlyGaps = true;
                boolean yOnlyGaps = true;

                // Each axis is scanned until its first non-gap column. If a range is gaps only,
                // e.g. alignment columns 5 to 7 all gaps on x, there is no residue to map to, so
                // the selection is cleared.
                for(int x = xMin; x <= xMax; x++) {
                    if(!xGapInformation.isGap(x)) {
                        xOnlyGaps = false;
                        break;
                    }
                }
                for(int y = yMin; y <= yMax; y++) {
                    if(!yGapInformation.isGap(y)) {
                        yOnlyGaps = false;
                        break;
                    }
                }

                if(xOnlyGaps || yOnlyGaps) {
                    dotplotPanel.setSelection(null, null);
                    return false;
                }

                // The start is moved to the residue at or after the first selected column, and the
                // end to the residue at or before the last. Gapped alignment columns become
                // ungapped residue indices, which are the plot's coordinates.
                Point actualStart = new Point(
                        xGapInformation.getUngappedIndexOfThisOrNextResidue(xMin),
                        yGapInformation.getUngappedIndexOfThisOrNextResidue(yMin)
                );
                Point actualEnd = new Point(
                        xGapInformation.getUngappedIndexOfThisOrPreviousResidue(xMax),
                        yGapInformation.getUngappedIndexOfThisOrPreviousResidue(yMax)
                );

                dotplotPanel.setSelection(actualStart, actualEnd);
                return true;
            }
        };
    }
}

/*
 * Registers the EMBOSS tools with the host application. It supplies sequence operations,
 * annotation generators, sequence graph factories and dotplot viewer factories, and declares the
 * API range it supports. initialize sets up a shared Temp directory under the plugin folder and
 * publishes it through a public static field.
 */
package com.nordedex.plugins.emboss;

import com.nordedex.geneious.publicapi.plugin.DocumentOperation;
import com.nordedex.geneious.publicapi.plugin.DocumentViewerFactory;
import com.nordedex.geneious.publicapi.plugin.GeneiousPlugin;
import com.nordedex.geneious.publicapi.plugin.SequenceAnnotationGenerator;
import com.nordedex.geneious.publicapi.plugin.SequenceGraphFactory;
import com.nordedex.plugins.emboss.antigenicsigcleave.AntigenicAnnotationGenerator;
import com.nordedex.plugins.emboss.antigenicsigcleave.SigcleaveAnnotationGenerator;
import com.nordedex.plugins.emboss.chargesequencegraph.ChargeSequenceGraphFactory;
import com.nordedex.plugins.emboss.dotplot.DotplotViewerFactory;
import com.nordedex.plugins.emboss.fuzz.FuzzAnnotationGenerator;
import com.nordedex.plugins.emboss.garnier.GarnierAnnotationGenerator;
import com.nordedex.plugins.emboss.msbar.MsbarDocumentOperation;
import com.nordedex.plugins.emboss.tcode.TCodeSequenceGraphFactory;
import com.nordedex.plugins.emboss.tfscan.TfscanAnnotationGenerator;

import java.io.File;

/**
 * Provides tools from the Emboss package
 */
public class EmbossToolsPlugin extends GeneiousPlugin {
    /**
     * Null until initialize runs; after that it points at the Temp folder inside the plugin
     * folder.
     */
    public static File tempDirectory;


    public String getName() {
        return "EMBOSS Tools";
    }

    /**
     * Returns new operation instances on each call.
     */
    public DocumentOperation[] getDocumentOperations() {
        return new DocumentOperation[] {
                new BackTranAmbigOperation(),
                new ShuffleSequenceOperation(),
                new MsbarDocumentOperation()
        };
    }

    public String getDescription() {
        return "Provides various tools from the EMBOSS package";
    }

    /**
     * Creates the folder, including any missing parents, only when it does not exist yet, so
     * calling this again leaves an existing Temp folder as it is.
     */
    public void initialize(File applicationPluginFolder, File applicationLibFolder) {
        tempDirectory = new File(applicationPluginFolder, "Temp");
        if(!tempDirectory.exists()) {
            tempDirectory.mkdirs();
        }
    }

    /**
     * The help text is the same as the description.
     */
    public String getHelp() {
        return getDescription();
    }

    public SequenceAnnotationGenerator[] getSequenceAnnotationGenerators() {
        return new SequenceAnnotationGenerator[] {
                new GarnierAnnotationGenerator(),
                new AntigenicAnnotationGenerator(),
                new SigcleaveAnnotationGenerator(),
                new TfscanAnnotationGenerator(),
                new FuzzAnnotationGenerator()
        };
    }

    public SequenceGraphFactory[] getSequenceGraphFactories() {
        return new SequenceGraphFactory[] {
            new ChargeSequenceGraphFactory(),
            new TCodeSequenceGraphFactory()
        };
    }

    public DocumentViewerFactory[] getDocumentViewerFactories() {
        // The viewer factories are built by DotplotViewerFactory rather than listed here.
        return DotplotViewerFactory.createDefaultViewerFactories();
    }

    public String getAuthors() {
        return "Example Labs";
    }

    public String getVersion() {
        return "5.1.7";
    }

    /**
     * The minimum API version is given as the string "4.0", and the maximum below as the integer
     * major version 4.
     */
    public String getMinimumApiVersion() {
        return "4.0";
    }

    public int getMaximumApiVersion() {
        return 4;
    }
}

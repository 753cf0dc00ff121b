/*
 * Adds a menu action that runs the EMBOSS program antigenic on selected protein sequences and
 * turns its predicted regions into sequence annotations. getOptions supplies the minimum region
 * length, which generateAnnotations reads back when it builds the command-line arguments.
 * Sequences come from EmbossUtilities.filterSequences with '?' passed as a forbidden character.
 * Each sequence is run through EmbossRunner with a StdoutAnnotationParser, and every parsed region
 * becomes one annotation carrying its score. The returned list holds one inner list per filtered
 * sequence, in the map's iteration order.
 */
package com.nordedex.plugins.emboss.antigenicsigcleave;

import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.documents.sequence.AminoAcidSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotation;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;
import com.nordedex.geneious.publicapi.plugin.DocumentSelectionSignature;
import com.nordedex.geneious.publicapi.plugin.Geneious;
import com.nordedex.geneious.publicapi.plugin.GeneiousActionOptions;
import com.nordedex.geneious.publicapi.plugin.Options;
import com.nordedex.geneious.publicapi.plugin.SequenceAnnotationGenerator;
import com.nordedex.plugins.emboss.BaseEmbossOptions;
import com.nordedex.plugins.emboss.EmbossRunner;
import com.nordedex.plugins.emboss.EmbossUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import jebl.util.CompositeProgressListener;
import jebl.util.ProgressListener;

public class AntigenicAnnotationGenerator extends SequenceAnnotationGenerator {

    /**
     * The action sits in the Annotate and Predict main menu at position 0.61 and is marked
     * Pro-only by setProOnly(true).
     */
    public GeneiousActionOptions getActionOptions() {
        return new GeneiousActionOptions(
                "Predict Antigenic Regions",
                "<html>" +
                "Uses the EMBOSS tool <b>antigenic</b> to predict potentially antigenic " +
                "regions of a protein sequence,<br>uses the method of Kolaskar and Tongaonkar" +
                "</html>").setProOnly(true).setMainMenuLocation(GeneiousActionOptions.MainMenu.AnnotateAndPredict, 0.61);
    }

    public String getHelp() {
        return "Select any number of protein sequences to predict antigenic regions.";
    }

    /**
     * A single signature accepts from 1 to Integer.MAX_VALUE amino acid sequence documents, so any
     * non-empty selection of proteins enables the action.
     */
    public DocumentSelectionSignature[] getSelectionSignatures() {
        return new DocumentSelectionSignature[] {
                new DocumentSelectionSignature(
                        AminoAcidSequenceDocument.class,
                        1,
                        Integer.MAX_VALUE
                )
        };
    }

    /**
     * The integer option defaults to 6 and is bounded to 1..50; its key must match the one read in
     * generateAnnotations.
     */
    public Options getOptions(AnnotatedPluginDocument[] documents, SelectionRange selectionRange) throws DocumentOperationException {
        Options options = new BaseEmbossOptions(this.getClass(), "antigenic");

        options.addIntegerOption(
                "minimumLengthOfAntigenicRegion",
                "Minimum length of antigenic region:",
                6, 1, 50);
        return options;
    }

    public List<List<SequenceAnnotation>> generateAnnotations(
            AnnotatedPluginDocument[] documents,
            SelectionRange selectionRange, ProgressListener progressListener,
            Options options) throws DocumentOperationException
    {
        List<List<SequenceAnnotation>> result = new ArrayList<List<SequenceAnnotation>>();
        boolean foundAtLeastOneRegion = false;
        List<String> commandLineArguments = new ArrayList<String>();

        // These arguments are shared by every run, so with the default they read "-minlen 6
        // -filter", and "-filter" takes no value.
        commandLineArguments.add("-minlen");
        commandLineArguments.add(options.getValueAsString("minimumLengthOfAntigenicRegion"));
        commandLineArguments.add("-filter");

        List<Character> forbiddenChars = new ArrayList<Character>();
        forbiddenChars.add('?');
        Map<SequenceDocument, String> sequences = EmbossUtilities.filterSequences(documents, forbiddenChars);

        // The progress is split into sequences.size() subtasks, and each loop pass starts the next
        // one with beginSubtask.
        CompositeProgressListener compositeGenerateAnnotationsProgressListener = EmbossUtilities.createCompositeProgressListener(
                sequences.size(), progressListener);

        // Run the EMBOSS tool on each filtered sequence.
        int iterations = 0;
        for(String sequence : sequences.values()){
            compositeGenerateAnnotationsProgressListener.beginSubtask();
            compositeGenerateAnnotationsProgressListener.setMessage("Predicting antigenic regions of " + documents[iterations++].getName());
            // An empty sequence gets an empty list instead of a tool run, so result still holds
            // one entry per sequence.
            if(sequence.length() == 0){
                result.add(Collections.<SequenceAnnotation>emptyList());
                continue;
            }
            List<String> wantedKeys = Collections.<String>emptyList();
            StdoutAnnotationParser parser = new StdoutAnnotationParser(wantedKeys);
            int errorCode = EmbossRunner.execute("antigenic", commandLineArguments, sequence, options, parser, compositeGenerateAnnotationsProgressListener);
            // Cancellation is checked after each run, and returning null drops the annotations
            // gathered for earlier sequences.
            if(compositeGenerateAnnotationsProgressListener.isCanceled()){
                return null;
            }
            // Any non-zero exit code aborts the whole operation with an exception, so no lists are
            // returned for any sequence.
            if(errorCode != 0){
                throw new DocumentOperationException("Operation failed, predictions contained bad region");
            }else if(parser.getErrors().length() > 0){

            }
            List<SequenceAnnotation> annotations = new ArrayList<SequenceAnnotation>();
            // Each predicted region becomes its own annotation of type "antigenic" with one
            // interval, and its score is stored as a string qualifier.
            for(StdoutAnnotationParser.PredictedRegion region : parser.getRegions()){
                SequenceAnnotation annotation = new SequenceAnnotation("antigenic region (Predicted)", "antigenic");
                annotation.addInterval(region.interval);
                annotation.addQualifier("Score", region.score+"");
                annotations.add(annotation);
                foundAtLeastOneRegion = true;
            }
            result.add(annotations);
        }

        // The notice appears only in the client. invokeLater posts it to the Swing event thread,
        // so the method still returns result, which is made up of empty lists.
        if(!foundAtLeastOneRegion && Geneious.isClient()){
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    JOptionPane.showMessageDialog(null, "No antigenic regions were found");
                }
            });
        }
        return result;
    }

    public String getUniqueId() {
        return "com.nordedex.plugins.emboss.AntigenicAnnotationGenerator";
    }
}

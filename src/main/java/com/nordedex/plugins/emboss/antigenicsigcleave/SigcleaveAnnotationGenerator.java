package com.nordedex.plugins.emboss.antigenicsigcleave;

import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.documents.sequence.AminoAcidSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotation;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;
import com.nordedex.geneious.publicapi.plugin.DocumentSelectionSignature;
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

import jebl.util.CompositeProgressListener;
import jebl.util.ProgressListener;

/**
 * Runs EMBOSS sigcleave on each selected protein and returns one annotation list per sequence. It
 * fails if no sequence yields a cleavage site.
 */
public class SigcleaveAnnotationGenerator extends SequenceAnnotationGenerator {

    public GeneiousActionOptions getActionOptions() {
        return new GeneiousActionOptions(
                "Predict Signal Cleavage Sites",
                "<html>" +
                "Uses the EMBOSS tool <b>sigcleave</b> to predict protein signal cleavage" +
                " sites.<br>Predicts to 75-80% accuracy using the method of von Heijne." +
                "</html>").setProOnly(true).setMainMenuLocation(GeneiousActionOptions.MainMenu.AnnotateAndPredict, 0.61);
    }

    public String getHelp() {
        return "Select any number of protein sequences that you wish to predict sites" +
                " of signal cleavage on.";
    }

    public DocumentSelectionSignature[] getSelectionSignatures() {
        return new DocumentSelectionSignature[] {
                new DocumentSelectionSignature(
                        AminoAcidSequenceDocument.class,
                        1,
                        Integer.MAX_VALUE
                )
        };
    }

    public Options getOptions(AnnotatedPluginDocument[] documents, SelectionRange selectionRange) throws DocumentOperationException {
        Options options = new BaseEmbossOptions(this.getClass(), "sigcleave");

        // Sent as -minweight in the text form returned by getValueAsString. The default is 3.5 and
        // the allowed range is 0 to 100.
        options
                .addDoubleOption("minimumScoringWeight", "Minimum scoring weight for the predicted site:", 3.5, 0, 100)
                .setDescription(
                        "<html>The value of minweight should be at least 3.5. At this level," +
                        " the method should correctly identify 95% of signal peptides," +
                        " and reject 95% of non-signal peptides.<br>The cleavage site" +
                        " should be correctly predicted in 75-80% of cases.</html>");

        options
                .addBooleanOption("prokaryote", "Sequence is prokaryote", false)
                .setDescription("Signal peptides mediate translocation across the ER " +
                        "membrane in eukaryotes.\nIn prokaryotes signal peptides mediate " +
                        "translocation across the inner and outer membranes.");

        return options;
    }

    public List<List<SequenceAnnotation>> generateAnnotations(
            AnnotatedPluginDocument[] documents,
            SelectionRange selectionRange,
            ProgressListener progressListener,
            Options options
    ) throws DocumentOperationException {
        List<List<SequenceAnnotation>> result = new ArrayList<List<SequenceAnnotation>>();
        boolean foundAtLeastOneRegion = false;

        List<String> commandLineArguments = new ArrayList<String>();
        commandLineArguments.add("-minweight");
        commandLineArguments.add(options.getValueAsString("minimumScoringWeight"));

        // -prokaryote is added only when the box is ticked. Otherwise the tool's default applies.
        if((Boolean) options.getValue("prokaryote")){
            commandLineArguments.add("-prokaryote");
        }

        // -filter makes the tool use standard input and output, which the parser needs.
        commandLineArguments.add("-filter");

        // This forbidden set is broader than antigenic's. It covers '*', X, '?', the residues U
        // and O, and the codes J, B and Z.
        List<Character> forbiddenChars = new ArrayList<Character>();
        forbiddenChars.add('*');
        forbiddenChars.add('X');
        forbiddenChars.add('?');
        forbiddenChars.add('U');
        forbiddenChars.add('O');
        forbiddenChars.add('J');
        forbiddenChars.add('B');
        forbiddenChars.add('Z');
        Map<SequenceDocument, String> sequences = EmbossUtilities.filterSequences(documents, forbiddenChars);

        CompositeProgressListener compositeGenerateAnnotationsProgressListener = EmbossUtilities.createCompositeProgressListener(
                sequences.size(), progressListener);

        // Run the EMBOSS tool on each filtered sequence.
        int iterations = 0;
        for(String sequence : sequences.values()){
            compositeGenerateAnnotationsProgressListener.beginSubtask();
            compositeGenerateAnnotationsProgressListener.setMessage("Predicting signal cleavage sites of " + documents[iterations++].getName());
            // An empty sequence gets an empty list, so the result keeps one entry per sequence.
            if(sequence.length() <= 0){
                result.add(Collections.<SequenceAnnotation>emptyList());
                continue;
            }
            // Besides the Score lines, the parser keeps any line whose first token is
            // "mature_peptide:" and attaches it to the most recent region. The colon is part of
            // the key because matching is done on the whole first token.
            StdoutAnnotationParser parser = new StdoutAnnotationParser(Collections.singletonList("mature_peptide:"));
            int errorCode = EmbossRunner.execute("sigcleave", commandLineArguments, sequence, options, parser, compositeGenerateAnnotationsProgressListener);
            // Cancellation returns null rather than partial results.
            if(compositeGenerateAnnotationsProgressListener.isCanceled()){
                return null;
            }
            // On a non-zero exit code, the parser's collected messages become the exception text
            // if there are any. Otherwise a generic message is used.
            String errors = parser.getErrors();
            if(errorCode != 0){
                if (errors.length() > 0) {
                    throw new DocumentOperationException(errors);
                } else {
                    throw new DocumentOperationException("Operation failed, sigcleave encountered an unknown error");
                }
            }
            List<SequenceAnnotation> annotations = createAnnotations(parser);
            // Records whether any sequence produced at least one site.
            if(!annotations.isEmpty()){
                foundAtLeastOneRegion = true;
            }
            result.add(annotations);
        }

        // Unlike antigenic, finding no site in any sequence throws. The caller gets an exception
        // instead of a list of empty lists, in headless runs as well.
        if(!foundAtLeastOneRegion){
            throw new DocumentOperationException("No signal cleavage sites were found");
        }
        return result;
    }

    /**
     * Creates one annotation per parsed region. The "Mature peptide" qualifier value is null for a
     * region that had no mature_peptide line after its Score line.
     */
    private List<SequenceAnnotation> createAnnotations(StdoutAnnotationParser parser) {
        List<SequenceAnnotation> annotations = new ArrayList<SequenceAnnotation>();
        for(StdoutAnnotationParser.PredictedRegion region : parser.getRegions()){
            SequenceAnnotation annotation = new SequenceAnnotation("signal cleave region (Predicted)", "signal cleave");
            annotation.addInterval(region.interval);
            annotation.addQualifier("Score", region.score+"");
            annotation.addQualifier("Mature peptide", region.getQualifier("mature_peptide:"));
            annotations.add(annotation);
        }
        return annotations;
    }

    public String getUniqueId() {
        return "com.nordedex.plugins.emboss.SigcleaveAnnotationGenerator";
    }
}

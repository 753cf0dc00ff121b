/*
 * Predicts protein secondary structure by running EMBOSS garnier once per selected sequence and
 * turning its per-residue symbols into annotations. generateAnnotations builds the arguments
 * shared by every run, filters the sequences, rejects any stop codon that is not the last
 * character, and strips a final '*' before each run. A StructureOutputCollector sorts garnier's
 * stdout lines by structure type, and parseStructureAnnotations turns runs of each requested
 * type's symbol into intervals. The result has one list per filtered sequence, which may be empty;
 * cancelling returns null.
 */
package com.nordedex.plugins.emboss.garnier;

import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.documents.sequence.AminoAcidSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotation;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotationGroup;
import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;
import com.nordedex.geneious.publicapi.plugin.DocumentSelectionSignature;
import com.nordedex.geneious.publicapi.plugin.GeneiousActionOptions;
import com.nordedex.geneious.publicapi.plugin.Options;
import com.nordedex.geneious.publicapi.plugin.SequenceAnnotationGenerator;
import com.nordedex.plugins.emboss.EmbossRunner;
import com.nordedex.plugins.emboss.EmbossUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import jebl.util.CompositeProgressListener;
import jebl.util.ProgressListener;

/**
 * Generates secondary structure annotations by running the EMBOSS tool garnier
 * on protein sequences.
 */
public class GarnierAnnotationGenerator extends SequenceAnnotationGenerator {
    /**
     * Receives garnier's stderr text as a warning after each run.
     */
    private Logger logger = Logger.getLogger(getClass().getName());

    @Override
    public GeneiousActionOptions getActionOptions() {
        // setProOnly restricts the action to protein sequences.
        return new GeneiousActionOptions("Predict Secondary Structure", "<html>Uses the EMBOSS tool <b>garnier</b> to predict protein secondary structure</html>").setProOnly(true).setMainMenuLocation(GeneiousActionOptions.MainMenu.AnnotateAndPredict,0.61);
    }

    public String getHelp() {
        return "<html>Predicts protein secondary structure (eg. alpha helix and beta strand) using the" +
                " original Garnier Osguthorpe Robson algorithm (GOR I) provided by the EMBOSS suite.<br>" +
                "<br>More info: <a href=\"" + EmbossUtilities.getEmbossDocUrl("garnier") + "\">" +
                "garnier on the EMBOSS website</a></html>";
    }

    public DocumentSelectionSignature[] getSelectionSignatures() {
        // Accepts one or more amino acid sequence documents.
        return new DocumentSelectionSignature[]{
                new DocumentSelectionSignature(AminoAcidSequenceDocument.class, 1, Integer.MAX_VALUE)
        };
    }

    public String getNameInSequenceViewer() {
        return "Predict Structure";
    }

    @Override
    public SequenceAnnotationGroup getGeneratedAnnotationGroup() {
        return SequenceAnnotationGroup.STRUCTURE;
    }

    public Options getOptions(AnnotatedPluginDocument[] documents, SelectionRange selectionRange, boolean multipleSequencesView) throws DocumentOperationException {
        // multipleSequencesView selects the compact options layout.
        return new GarnierOptions(getClass(), multipleSequencesView);
    }

    public List<List<SequenceAnnotation>> generateAnnotations(AnnotatedPluginDocument[] annotatedDocuments, SelectionRange selectionRange, ProgressListener progressListener, Options options) throws DocumentOperationException {
        GarnierOptions o = (GarnierOptions) options;

        List<List<SequenceAnnotation>> annotations = new ArrayList<List<SequenceAnnotation>>();

        List<String> arguments = new ArrayList<String>();

        boolean hasAnnotations;
        // The -idc flag and its value are passed only when the advanced checkbox is set; the value
        // comes from an option limited to 1–6.
        if ((Boolean) o.getValue(GarnierOptions.USE_IDC)) {
            arguments.add("-idc");
            arguments.add(o.getValueAsString(GarnierOptions.IDC_VALUE));
        }

        // With -filter, garnier reads its sequence from standard input and writes to standard
        // output, which the output collector then receives line by line.
        arguments.add("-filter"); 
        // Characters passed to the sequence filter
        List<Character> illegalCharacters = new ArrayList<Character>();

		// These residue letters and '?' are handed to EmbossUtilities.filterSequences together
		// with the documents.
		illegalCharacters.add('X');
		illegalCharacters.add('?');
		illegalCharacters.add('U');
		illegalCharacters.add('O');
		illegalCharacters.add('J');
		illegalCharacters.add('B');
		illegalCharacters.add('Z');

        Map<SequenceDocument, String> sequenceStrings = EmbossUtilities.filterSequences(annotatedDocuments, illegalCharacters);
        int sequenceCount = sequenceStrings.size();
        // One progress subtask is created for each filtered sequence.
        CompositeProgressListener progress = EmbossUtilities.createCompositeProgressListener(sequenceCount, progressListener);

        //If a stop codon is anywhere but the end of a sequence error is thrown
        for(Map.Entry<SequenceDocument,String> entry:sequenceStrings.entrySet()){
            String sequence= entry.getValue();
            // indexOf finds the first '*'. "MK*" passes because the index equals length-1, while
            // "M*K" fails at index 1 and "MK**" fails because 2 is not 3. After this check a
            // sequence can hold at most one '*', and only as its final character.
            int indexOfStopCodon = sequence.indexOf("*");
            if(indexOfStopCodon != sequence.length() - 1 && indexOfStopCodon != -1) { 
            	throw new DocumentOperationException("Could not run operation because documents contain non-termianl stop codons");
            }
        }

        // i pairs each value from the map with the selected document at the same position, but
        // only to name it in the progress message.
        int i=0;
        for (String sequence : sequenceStrings.values()) {
            progress.beginSubtask();
            progress.setMessage("Predicting secondary structure of "+annotatedDocuments[i++].getName());
            StructureOutputCollector output = new StructureOutputCollector();
            hasAnnotations = false;
            List<SequenceAnnotation> sequenceAnnotations = new ArrayList<SequenceAnnotation>();
            // Removes the single terminal '*' that the earlier check allows, so garnier only sees
            // residue letters.
            if(sequence.endsWith("*")) {
            	// Strip the terminal stop codon
            	sequence = sequence.substring(0,sequence.length()-1);
            }
            // A new collector is used for each sequence so that output from one run does not mix
            // with the next.
            EmbossRunner.execute("garnier", arguments, sequence, options, output, progress);

            // Cancelling discards every result, including those for sequences already finished.
            if (progress.isCanceled()) {
                return null;
            }

            if (output.getStderr().length() > 0) {
                logger.warning(output.getStderr());
            }

            // Each enabled type adds its annotations in the order helix, sheet, coil, turn; in the
            // compact view all four are enabled.
            if (o.isPredictHelices()) {
                String helixOutput = output.getStructureOutput(StructureType.HELIX);
                sequenceAnnotations.addAll(parseStructureAnnotations(helixOutput, StructureType.HELIX));
            }
            if (o.isPredictSheets()) {
                String sheetOutput = output.getStructureOutput(StructureType.SHEET);
                sequenceAnnotations.addAll(parseStructureAnnotations(sheetOutput, StructureType.SHEET));
            }
            if (o.isPredictCoils()) {
                String coilOutput = output.getStructureOutput(StructureType.COIL);
                sequenceAnnotations.addAll(parseStructureAnnotations(coilOutput, StructureType.COIL));
            }
            if (o.isPredictTurns()) {
                String turnOutput = output.getStructureOutput(StructureType.TURN);
                sequenceAnnotations.addAll(parseStructureAnnotations(turnOutput, StructureType.TURN));
            }

            if(sequenceAnnotations.size() > 0) {
                hasAnnotations = true;
            }

            // The list is added even when empty, keeping one entry per filtered sequence.
            annotations.add(sequenceAnnotations);
        }

        return annotations;
    }

    /**
     * Treats index i of the joined output as residue i+1 and ends each run at the next space. For
     * "  HHH  HH" with symbol H, the first H is at index 2 and the next space at 5, giving
     * interval 3–5; the next H is at 7 with no later space, giving 8–9, the string length. Any
     * characters between the symbol and the next space fall inside the same interval.
     */
    List<SequenceAnnotation> parseStructureAnnotations(String output, StructureType structureType) {
        List<SequenceAnnotation> results = new ArrayList<SequenceAnnotation>();


        int currentIndex = output.indexOf(structureType.symbol);
        while (currentIndex != -1) {
            SequenceAnnotation annotation = new SequenceAnnotation(structureType.name + " (Predicted)", structureType.type);
            annotation.addQualifier("Predicted by", "EMBOSS garnier");

            int nextSpace = output.indexOf(" ",currentIndex+1);
            if(nextSpace != -1) {
                annotation.addInterval(currentIndex+1,nextSpace);
                results.add(annotation);

                currentIndex = output.indexOf(structureType.symbol,nextSpace);
            }
            else {
                annotation.addInterval(currentIndex+1,output.length());
                results.add(annotation);
                currentIndex = -1;
            }
        }


        return results;
    }

    /**
     * name labels the annotation, key is the prefix of a garnier stdout line, symbol is the
     * residue marker within that line, and type is the annotation type; COIL's key starts with a
     * space.
     */
    enum StructureType {
        HELIX("Alpha Helix", "helix", "H", "helix"),
        SHEET("Beta Strand", "sheet", "E", "strand"),
        TURN("Turn", "turns", "T", "turn"),
        COIL("Coil", " coil", "C", "coil");

        private String name;
        private String key;
        private String symbol;
        private String type;

        private StructureType(String name, String key, String symbol, String type) {
            this.name = name;
            this.key = key;
            this.symbol = symbol;
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * Keeps a buffer for each structure type. Each stdout line that starts with a type's key has
     * its first six characters dropped and the rest appended, so output wrapped over many lines
     * joins into one string per type.
     */
    static class StructureOutputCollector extends EmbossRunner.StderrCollector {
        private StringBuilder helixOutput = new StringBuilder();
        private StringBuilder sheetOutput = new StringBuilder();
        private StringBuilder coilOutput = new StringBuilder();
        private StringBuilder turnOutput = new StringBuilder();

        @Override
        public void stdoutWritten(String line) {
            if (line.startsWith(StructureType.HELIX.key)) {
                // The first six characters are removed before appending, so the remaining text
                // lines up across wrapped lines.
                helixOutput.append(line.substring(6));
            } else if (line.startsWith(StructureType.SHEET.key)) {
                sheetOutput.append(line.substring(6));
            } else if (line.startsWith(StructureType.TURN.key)) {
                turnOutput.append(line.substring(6));
            } else if (line.startsWith(StructureType.COIL.key)) {
                coilOutput.append(line.substring(6));
            }
        }

        public String getStructureOutput(StructureType structureType) {
            switch(structureType) {
                case HELIX:
                    return helixOutput.toString();

                case SHEET:
                    return sheetOutput.toString();

                case TURN:
                    return turnOutput.toString();

                case COIL:
                    return coilOutput.toString();
                // Included only so the method ends in a return or a throw; the four constants are
                // all handled above.
                default:
                    throw new IllegalArgumentException("Unknown structure type requested");
            }
        }
    }



    public String getUniqueId() {
        return "com.nordedex.plugins.emboss.GarnierAnnotationGenerator";
    }
}

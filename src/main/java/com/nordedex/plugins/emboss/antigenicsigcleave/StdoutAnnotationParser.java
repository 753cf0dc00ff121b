package com.nordedex.plugins.emboss.antigenicsigcleave;

import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotationInterval;
import com.nordedex.plugins.emboss.EmbossRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Parses EMBOSS report lines. A line whose first token is parenthesised and whose second token is
 * "Score" starts a region. Later lines whose first token is a wanted key attach to that latest
 * region.
 */
class StdoutAnnotationParser extends EmbossRunner.StderrCollector {
    private Logger logger = Logger.getLogger(this.getClass().getName());

    List<PredictedRegion> regions;
    List<String> wantedKeys;

    public StdoutAnnotationParser(List<String> wantedKeys){
        regions = new ArrayList<PredictedRegion>();
        this.wantedKeys = wantedKeys;
    }

    private PredictedRegion currentRegion = null;

    public void stdoutWritten(String line) {
        // Trims the line and splits it on runs of spaces. For example, "(1) Score 1.170 length 8
        // at residues 56->63" gives a score from token 2 (1.170) and an interval from token 7 (56
        // to 63).
        String[] brokenLine = line.trim().split(" +");
        if (brokenLine.length < 2){
            return;
        }

        if(brokenLine[0].startsWith("(") && brokenLine[0].endsWith(")") && brokenLine[1].equals("Score")){
            String[] interval = brokenLine[7].split("->");

            try{
                // If parsing fails, currentRegion is not reassigned, so following key lines attach
                // to the previous region.
                this.currentRegion = new PredictedRegion(Double.parseDouble(brokenLine[2]),
                                      Integer.parseInt(interval[0]),
                                      Integer.parseInt(interval[1]));
                regions.add(currentRegion);
            }catch(NumberFormatException e){
                logger.warning("Encountered unexpected line format: " + line);
            }
        } else if(wantedKeys.contains(brokenLine[0])){
            String key = brokenLine[0];
            // Only the first value of a key is kept per region. A repeat is recorded in errors
            // instead.
            if(currentRegion.qualifiers.containsKey(key)){
                errors.append("Duplicate entries for " + key);
            }else{
                // The value is the rest of the line after the key, trimmed.
                currentRegion.addQualifier(key, line.substring(line.indexOf(key) + key.length()).trim());
            }
        }
    }

    public List<PredictedRegion> getRegions() {
        return regions;
    }

    private StringBuilder errors = new StringBuilder();

    public String getErrors() {
        return errors.toString();
    }

    static class PredictedRegion{
        public PredictedRegion(double score, int start, int end){
            this.score = score;
            this.interval = new SequenceAnnotationInterval(start, end);
            qualifiers = new HashMap<String, String>();
        }

        double score;
        SequenceAnnotationInterval interval;

        public void addQualifier(String key, String value){
            qualifiers.put(key, value);
        }

        public String getQualifier(String key){
            return qualifiers.get(key);
        }

        private Map<String, String> qualifiers;
    }
}

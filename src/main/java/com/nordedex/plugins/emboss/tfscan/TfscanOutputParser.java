/*
 * Turns tfscan's standard output into transcription factor annotations for one sequence. Lines
 * arrive one at a time through stdoutWritten. Five-field hit lines are held until an indented line
 * describing the factor arrives, and then each held hit is keyed by its interval, matched bases
 * and factor details. Hits with equal keys are merged and their second-field names collected, so
 * getAnnotations, called after the tool finishes, yields one annotation per distinct key.
 */
package com.nordedex.plugins.emboss.tfscan;

import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotation;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotationInterval;
import com.nordedex.geneious.publicapi.utilities.CharSequenceUtilities;
import com.nordedex.geneious.publicapi.utilities.StringUtilities;
import com.nordedex.plugins.emboss.EmbossRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class TfscanOutputParser extends EmbossRunner.StderrCollector {

    private class MatchInfo {
        String factorName;
        String quality;
        String species;

        /**
         * Expects at least four semicolon-separated fields: the factor name first, then a second
         * field that is ignored, then one prefixed with Quality: and one with Species:. A shorter
         * line throws ArrayIndexOutOfBoundsException.
         */
        MatchInfo(String output) {
            String[] split = output.split(";");
            factorName = split[0].trim();
            quality = split[2].replace("Quality:", "").trim();
            species = split[3].replace("Species:", "").trim();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof MatchInfo) {
                MatchInfo otherMatchInfo = (MatchInfo) obj;
                // Compares only name, quality and species, the same fields hashCode combines.
                return otherMatchInfo.factorName.equals(factorName) && otherMatchInfo.quality.equals(quality) && otherMatchInfo.species.equals(species);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return factorName.hashCode() + 17 * quality.hashCode() + 37 * species.hashCode();
        }
    }

    private class MatchKey {
        String sequence;
        SequenceAnnotationInterval interval;
        MatchInfo matchInfo;

        /**
         * Tokens 2 and 3 are the start and end, and token 4 holds the matched bases. matchInfo is
         * left null here and must be set before the key is hashed or compared. For an RNA sequence
         * the hit "acgt" becomes "ACGU".
         */
        MatchKey(String[] tokens, boolean containsUracil) {
            interval = new SequenceAnnotationInterval(Integer.parseInt(tokens[2]), Integer.parseInt(tokens[3]));
            sequence = tokens[4].toUpperCase();
            if(containsUracil) {
                sequence = sequence.replace('T', 'U');
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof MatchKey) {
                MatchKey otherMatchkey = (MatchKey) obj;
                return otherMatchkey.sequence.equals(sequence) && otherMatchkey.interval.equals(interval) && otherMatchkey.matchInfo.equals(matchInfo);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return 17 * sequence.hashCode() + 37 * interval.hashCode() + matchInfo.hashCode();
        }
    }

    private String searchTerm;
    private Map<MatchKey, List<String>> matchesByKey;
    private boolean containsUracil;


    public TfscanOutputParser(CharSequence sequence, String searchTerm) {
        this.searchTerm = searchTerm;
        matchesByKey = new HashMap<MatchKey, List<String>>();
        // A single U in either case marks the sequence as RNA for every hit.
        containsUracil = CharSequenceUtilities.count('U', CharSequenceUtilities.asUpperCase(sequence)) > 0;
    }

    /**
     * Hit lines seen since the last indented line. It is replaced after each indented line so hits
     * are not attributed to a second factor.
     */
    List<String[]> pendingHitLines = new ArrayList<String[]>();

    @Override
    public void stdoutWritten(String output) {
        // An indented line describes the factor matched by the hit lines collected before it
        if (output.startsWith(" ")) {
            MatchInfo matchInfo = new MatchInfo(output);

            for (String[] hitLineTokens : pendingHitLines) {
                MatchKey key = new MatchKey(hitLineTokens, containsUracil);
                key.matchInfo = matchInfo;
                List<String> associatedSequenceNames = matchesByKey.get(key);
                if (associatedSequenceNames == null) {
                    associatedSequenceNames = new ArrayList<String>();
                    matchesByKey.put(key, associatedSequenceNames);
                }
                // Token 1 of the hit line is recorded, so identical hits reported under several
                // names produce one annotation listing all of them.
                associatedSequenceNames.add(hitLineTokens[1]);
            }
            pendingHitLines = new ArrayList<String[]>();
        } else {
            String[] tokens = output.split("\\s+");
            // Only lines that split into exactly five whitespace-separated fields count as hits;
            // any other non-indented line is dropped.
            if (tokens.length == 5) {
                pendingHitLines.add(tokens);
            }
        }
    }

    public List<SequenceAnnotation> getAnnotations() {
        List<SequenceAnnotation> annotations = new ArrayList<SequenceAnnotation>();
        // Order follows HashMap iteration, so annotation order is not tied to position in the
        // sequence.
        for (Map.Entry<MatchKey, List<String>> entry : matchesByKey.entrySet()) {
            MatchKey matchkey = entry.getKey();
            SequenceAnnotation annotation = new SequenceAnnotation(matchkey.matchInfo.factorName, "Transcription Factor");
            annotation.addInterval(matchkey.interval);
            annotation.addQualifier("Found Using", "tfscan (searching " + searchTerm + ")");

            annotation.addQualifier("Matches Found in", StringUtilities.humanJoin(entry.getValue()));
            annotation.addQualifier("Species", matchkey.matchInfo.species);
            annotation.addQualifier("Quality", matchkey.matchInfo.quality);
            annotations.add(annotation);
        }
        return annotations;
    }
}

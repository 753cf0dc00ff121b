/*
 * Runs the tfscan annotation generator end to end against a custom factor database, then checks
 * how tfscan's option settings become its command-line arguments. The first test checks every
 * hit's qualifiers and the exact set of factors found. The second test starts from the default
 * options and changes them one at a time through their string setters.
 */
package com.nordedex.plugins.emboss.tfscan;

import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotation;
import com.nordedex.geneious.publicapi.plugin.Geneious;
import com.nordedex.plugins.emboss.Jobs;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TfscanTest {
    @Test
    public void customFactorsAreAnnotatedWithQualityAndSpecies() throws Exception {
        Geneious.setProLicenceForTesting(true);
        String database = Jobs.resource("transcription_factors.dat").getPath();
        // The class value C selects the custom database; the second test shows that C produces
        // -custom. get(0) takes the annotations of the first sequence in the FASTA file.
        List<SequenceAnnotation> factors = Jobs.job("Search for Transcription Factors", "transcription_factors.fasta",
                "transcriptionFactorClass=C", "customTransfacDatabase=" + database, "minLength=6").runGenerator().get(0);
        Map<String, String> found = new TreeMap<String, String>();
        for (SequenceAnnotation factor : factors) {
            assertEquals("tfscan (searching transcription_factors.dat)", factor.getQualifierValue("Found Using"));
            // Accessions come back joined as "A, B and C". Splitting on ", " or " and " and then
            // sorting makes the check independent of their order, so "M00004 and M00001" becomes
            // [M00001, M00004].
            List<String> accessions = Arrays.asList(factor.getQualifierValue("Matches Found in").split(", | and "));
            Collections.sort(accessions);
            // The map is keyed by factor name in a TreeMap, so the final equality ignores the
            // order the annotations arrive in. If two annotations share a name, the later one
            // replaces the earlier.
            found.put(factor.getName(), factor.getIntervals().get(0) + " " + accessions
                    + " | " + factor.getQualifierValue("Quality") + " | " + factor.getQualifierValue("Species"));
        }
        Map<String, String> expected = new TreeMap<String, String>();
        expected.put("T00029", "4-10 [M00001, M00004] | 3 | human, Homo sapiens.");
        expected.put("T00030", "4-10 [M00003] | 2 | mouse, Mus musculus.");
        expected.put("T00794", "14-19 [M00002] | 1 | yeast, Saccharomyces cerevisiae.");
        assertEquals(expected, found);
    }

    @Test
    public void commandLineFollowsTheOptions() {
        TfscanOptions options = new TfscanOptions();
        // By default the Vertebrate class is passed as menu letter V, with no mismatches and a
        // minimum length of 7.
        assertEquals(Arrays.asList("-filter", "-menu", "V", "-mismatch", "0", "-minlength", "7"), options.getCommandLineValues());
        assertEquals("Vertebrate", options.getTranscriptionFactorClass());
        options.setValueFromString("transcriptionFactorClass", "C");
        options.setValueFromString("customTransfacDatabase", "/data/factors.dat");
        options.setValueFromString("allowMismatches", "true");
        options.setValueFromString("mismatches", "2");
        options.setValueFromString("useMinLength", "false");
        // Turning useMinLength off drops the -minlength pair. The custom class C adds -custom and
        // the database path right after the menu letter.
        assertEquals(Arrays.asList("-filter", "-menu", "C", "-custom", "/data/factors.dat", "-mismatch", "2"), options.getCommandLineValues());
        // For the custom class, the reported class is the database's file name rather than its
        // full path.
        assertEquals("factors.dat", options.getTranscriptionFactorClass());
    }
}

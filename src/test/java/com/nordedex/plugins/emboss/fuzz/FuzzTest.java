/*
 * Tests of the Search for Motifs generator. They cover named protein motifs with an allowed
 * mismatch, a nucleotide motif found once on each strand, and the error raised when neither strand
 * is chosen. One test places a reverse-strand hit on a gapped sequence by giving HitFileReader a
 * hand-written report instead of running the search. Annotations are compared through describe,
 * which keys each one by name and type so that the order in which hits arrive does not matter.
 */
package com.nordedex.plugins.emboss.fuzz;

import com.nordedex.geneious.host.EmbossToolsHost;
import com.nordedex.geneious.publicapi.documents.DocumentUtilities;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotation;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotationInterval;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;
import com.nordedex.geneious.publicapi.plugin.Geneious;
import com.nordedex.geneious.publicapi.utilities.SequenceUtilities;
import com.nordedex.plugins.emboss.Jobs;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jebl.evolution.sequences.SequenceType;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class FuzzTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void grantProLicence() {
        Geneious.setProLicenceForTesting(true);
    }

    /** @return each annotation as "name type from-to mismatches" */
    private static Map<String, String> describe(List<SequenceAnnotation> annotations) {
        // A TreeMap sorts by key, so two annotations with the same name and type would leave only
        // the last one.
        Map<String, String> described = new TreeMap<String, String>();
        for (SequenceAnnotation annotation : annotations) {
            described.put(annotation.getName() + " " + annotation.getType(),
                    annotation.getIntervals().get(0) + " " + annotation.getQualifierValue("Mismatches"));
        }
        return described;
    }

    @Test
    public void proteinMotifsAreAnnotatedByName() throws Exception {
        List<SequenceAnnotation> hits = Jobs.job("Search for Motifs...", "motifs_protein.fasta",
                "--row", "motif=RGD", "annotationName=integrin", "--row", "motif=KDEL", "mismatches=1", "annotationName=retention")
                .runGenerator().get(0);
        Map<String, String> expected = new TreeMap<String, String>();
        expected.put("integrin motif", "6-8 0");
        expected.put("retention motif", "19-22 1");
        // The one mismatched residue of the KDEL hit, position 22, gets its own annotation, which
        // has no Mismatches qualifier.
        expected.put("L mismatch", "22-22 null");
        assertEquals(expected, describe(hits));
    }

    @Test
    public void nucleotideMotifIsFoundOnBothStrands() throws Exception {
        String sequence = Jobs.residues(Jobs.documents("motifs_nucleotide.fasta", false, false).get(0));
        int forward = sequence.indexOf("AAGGCT") + 1;
        // indexOf is zero-based, so adding 1 gives annotation positions; AGCCTT is the reverse
        // complement of AAGGCT.
        int reverse = sequence.indexOf("AGCCTT") + 1;
        List<SequenceAnnotation> hits = Jobs.job("Search for Motifs...", "motifs_nucleotide.fasta", "--row", "motif=AAGGCT")
                .runGenerator().get(0);
        assertEquals(2, hits.size());
        assertEquals(new SequenceAnnotationInterval(forward, forward + 5), hits.get(0).getIntervals().get(0));
        // The reverse hit's interval runs from its higher end to its lower end, which marks the
        // reverse strand.
        assertEquals(new SequenceAnnotationInterval(reverse + 5, reverse), hits.get(1).getIntervals().get(0));
    }

    @Test
    public void atLeastOneStrandMustBeSearched() throws Exception {
        try {
            Jobs.job("Search for Motifs...", "motifs_nucleotide.fasta", "forward=false", "reverse=false",
                    "--row", "motif=AAGGCT").runGenerator();
            fail();
        } catch (DocumentOperationException e) {
            assertEquals("Please select at least one of \"forward strand\" and \"reverse strand\"", e.getMessage());
        }
    }

    @Test
    public void reversedHitIsPlacedOnTheGappedForwardStrand() throws Exception {
        SequenceDocument gapped = SequenceUtilities.createSequenceDocument(SequenceType.NUCLEOTIDE, "gapped", "", "AA--GGCTTT", null);
        EmbossToolsHost.Job job = Jobs.job("Search for Motifs...", DocumentUtilities.createAnnotatedPluginDocuments(gapped),
                "--row", "motif=AGCC");
        File report = folder.newFile();
        // Report text in the layout HitFileReader reads: one hit of AGCC from 3 to 6 with no
        // mismatch.
        Files.write(report.toPath(), ("########################################\n# HitCount: 1\n\n"
                + "  Start     End Pattern_name Mismatch Sequence\n      3       6 AGCC        . AGCC\n").getBytes());
        FuzzRunner runner = new FuzzRunner(SequenceDocument.Alphabet.NUCLEOTIDE, (FuzzOptions) job.options);
        // The true flag reads the report as a reverse-strand search.
        List<SequenceAnnotation> hits = new HitFileReader(gapped, report, true, runner).getAnnotations();
        assertEquals(1, hits.size());
        // Counted from the far end of the ungapped AAGGCTTT, report positions 3 to 6 are ungapped
        // positions 6 down to 3, and the two gaps shift these to 8 and 5.
        assertEquals(new SequenceAnnotationInterval(8, 5), hits.get(0).getIntervals().get(0));
    }
}

/*
 * Tests of the antigenic-region and signal-cleavage annotation generators, run on FASTA resources
 * with the Pro licence on. They check the type, the minimum length and the positive score of each
 * antigenic region, and the position of the single cleavage site found in a known signal peptide
 * along with its mature-peptide qualifier. They also check that finding no site at all is reported
 * as an error.
 */
package com.nordedex.plugins.emboss.antigenicsigcleave;

import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotation;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotationInterval;
import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;
import com.nordedex.geneious.publicapi.plugin.Geneious;
import com.nordedex.plugins.emboss.Jobs;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class AntigenicSigcleaveTest {
    @Before
    public void grantProLicence() {
        Geneious.setProLicenceForTesting(true);
    }

    @Test
    public void antigenicRegionsAreAtLeastTheMinimumLength() throws Exception {
        List<SequenceAnnotation> regions = Jobs.job("Predict Antigenic Regions", "structure.fasta",
                "minimumLengthOfAntigenicRegion=12").runGenerator().get(0);
        assertFalse(regions.isEmpty());
        for (SequenceAnnotation region : regions) {
            assertEquals("antigenic", region.getType());
            // Each region's first interval must be at least the 12 residues asked for.
            assertTrue(region.getIntervals().get(0).getLength() >= 12);
            assertTrue(Double.parseDouble(region.getQualifierValue("Score")) > 0);
        }
    }

    @Test
    public void signalCleavageSiteIsFollowedByTheMaturePeptide() throws Exception {
        String protein = Jobs.residues(Jobs.documents("signal_peptide.fasta", false, false).get(0));
        List<SequenceAnnotation> sites = Jobs.job("Predict Signal Cleavage Sites", "signal_peptide.fasta",
                "minimumScoringWeight=5").runGenerator().get(0);
        assertEquals(1, sites.size());
        SequenceAnnotationInterval site = sites.get(0).getIntervals().get(0);
        // The site covers residues 10 to 22 in the generator's own numbering.
        assertEquals(10, site.getFrom());
        assertEquals(22, site.getTo());
        // substring(22) in Java's zero-based indexing starts at residue 23, the first residue
        // after the site, so the mature peptide is everything that follows it.
        assertEquals(protein.substring(22), sites.get(0).getQualifierValue("Mature peptide"));
    }

    @Test
    public void noSignalCleavageSiteIsAnError() throws Exception {
        try {
            // A minimum weight of 50 leaves no site in the same protein, and the generator must
            // throw rather than return an empty list.
            Jobs.job("Predict Signal Cleavage Sites", "signal_peptide.fasta", "minimumScoringWeight=50").runGenerator();
            fail();
        } catch (DocumentOperationException e) {
            assertEquals("No signal cleavage sites were found", e.getMessage());
        }
    }
}

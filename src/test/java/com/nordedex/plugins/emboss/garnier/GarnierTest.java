/*
 * Tests of the Predict Secondary Structure generator. With turns and coils switched on, every
 * residue must fall in exactly one helix, strand, turn or coil annotation, each marked as
 * predicted by EMBOSS garnier. A protein with a stop codon that is not at its end must be refused
 * with an error message.
 */
package com.nordedex.plugins.emboss.garnier;

import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotation;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotationInterval;
import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;
import com.nordedex.geneious.publicapi.plugin.Geneious;
import com.nordedex.plugins.emboss.Jobs;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class GarnierTest {
    @Before
    public void grantProLicence() {
        Geneious.setProLicenceForTesting(true);
    }

    @Test
    public void everyResidueGetsExactlyOneStructure() throws Exception {
        List<List<SequenceAnnotation>> annotations = Jobs.job("Predict Secondary Structure", "structure.fasta",
                "predictTurns=true", "predictCoils=true").runGenerator();
        assertEquals(1, annotations.size());
        int length = Jobs.residues(Jobs.documents("structure.fasta", false, false).get(0)).length();
        // Annotation positions start at 1, so the array has one spare slot and index 0 stays
        // unused.
        int[] structures = new int[length + 1];
        for (SequenceAnnotation annotation : annotations.get(0)) {
            assertTrue(annotation.getType().matches("helix|strand|turn|coil"));
            assertEquals("EMBOSS garnier", annotation.getQualifierValue("Predicted by"));
            SequenceAnnotationInterval interval = annotation.getIntervals().get(0);
            for (int residue = interval.getFrom(); residue <= interval.getTo(); residue++) {
                structures[residue]++;
            }
        }
        for (int residue = 1; residue <= length; residue++) {
            // A count of exactly one at every residue rules out both overlaps and uncovered
            // residues.
            assertEquals("residue " + residue, 1, structures[residue]);
        }
    }

    @Test
    public void nonTerminalStopCodonIsRefused() throws Exception {
        try {
            Jobs.job("Predict Secondary Structure", "stop_codon.fasta").runGenerator();
            fail();
        } catch (DocumentOperationException e) {
            assertEquals("Could not run operation because documents contain non-termianl stop codons", e.getMessage());
        }
    }
}

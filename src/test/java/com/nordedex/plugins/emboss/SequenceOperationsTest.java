/*
 * Tests of the sequence-generating operations. Shuffling must keep each input's length and residue
 * counts, three outputs per input. Shuffling must refuse an empty sequence. Back-translation must
 * produce the expected ambiguity codons, and for a list input it must return only the nucleotide
 * results. A '?' in a protein must be refused.
 */
package com.nordedex.plugins.emboss;

import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.documents.sequence.NucleotideSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceListDocument;
import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

public class SequenceOperationsTest {
    /**
     * Sorting the characters turns a sequence into its residue counts, so "GAT" and "TAG" both
     * give "AGT" and compare equal.
     */
    private static String composition(String residues) {
        char[] sorted = residues.toCharArray();
        Arrays.sort(sorted);
        return new String(sorted);
    }

    @Test
    public void shuffleKeepsLengthAndComposition() throws Exception {
        List<AnnotatedPluginDocument> inputs = Jobs.documents("nucleotides.fasta", false, false);
        List<AnnotatedPluginDocument> shuffled = Jobs.job("Generate Shuffled Sequences...", inputs, "numberOfShuffles=3").runOperation();
        // Six outputs for three shuffles means two input sequences, and the outputs come grouped
        // by input.
        assertEquals(6, shuffled.size());
        for (int i = 0; i < shuffled.size(); i++) {
            // Integer division maps outputs 0 to 2 to input 0 and outputs 3 to 5 to input 1.
            AnnotatedPluginDocument input = inputs.get(i / 3);
            assertEquals(input.getName() + " (shuffled)", shuffled.get(i).getName());
            assertEquals(composition(Jobs.residues(input)), composition(Jobs.residues(shuffled.get(i))));
        }
        // Only the first shuffle is compared, since a short sequence could shuffle back to itself
        // by chance.
        assertNotEquals(Jobs.residues(inputs.get(0)), Jobs.residues(shuffled.get(0)));
    }

    @Test
    public void shuffleRefusesAnEmptySequence() throws Exception {
        try {
            Jobs.job("Generate Shuffled Sequences...", "empty.fasta").runOperation();
            fail();
        } catch (DocumentOperationException e) {
            assertEquals("Cannot shuffle zero length sequence: empty", e.getMessage());
        }
    }

    @Test
    public void backTranslationEncodesEachAminoAcid() throws Exception {
        List<AnnotatedPluginDocument> nucleotides = Jobs.job("Back-translate protein to ambiguous nucleotide", "protein.fasta").runOperation();
        assertEquals(1, nucleotides.size());
        assertEquals("tiny (back-translated)", nucleotides.get(0).getName());
        // The protein encodes as M = ATG, K = AAR (A or G), W = TGG, F = TTY (C or T) and C = TGY.
        assertEquals("ATG" + "AAR" + "TGG" + "TTY" + "TGY", Jobs.residues(nucleotides.get(0)));
    }

    @Test
    public void backTranslationOfAListKeepsItsNucleotidesOut() throws Exception {
        List<AnnotatedPluginDocument> lists = Jobs.job("Back-translate protein to ambiguous nucleotide",
                Jobs.documents("mixed_list.fasta", false, true)).runOperation();
        assertEquals(1, lists.size());
        List<NucleotideSequenceDocument> sequences = ((SequenceListDocument) lists.get(0).getDocumentOrNull()).getNucleotideSequences();
        assertEquals(1, sequences.size());
        // Only the back-translated protein is kept in the list, giving ATG, AAR and TGG.
        assertEquals("ATGAARTGG", sequences.get(0).getSequenceString());
    }

    @Test
    public void filterRefusesASequenceWithADisallowedCharacter() throws Exception {
        try {
            Jobs.job("Back-translate protein to ambiguous nucleotide", "unknown_residue.fasta").runOperation();
            fail();
        } catch (DocumentOperationException e) {
            assertEquals("Could not run operation because the following document contains a ?:\nunsure", e.getMessage());
        }
    }
}

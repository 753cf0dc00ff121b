/*
 * Tests of Generate Mutated Sequences and of how MsbarOptions builds its command arguments. Point
 * changes must keep each sequence's length and alter at most the requested number of bases. Option
 * sets that could delete more bases than a sequence holds must be refused. The -point, -block,
 * -minimum and -maximum arguments must follow the options that are switched on.
 */
package com.nordedex.plugins.emboss.msbar;

import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;
import com.nordedex.plugins.emboss.Jobs;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class MsbarTest {
    /**
     * Switching off insertions, deletions, duplications and moves leaves only point changes, which
     * replace bases without changing the length.
     */
    private static final String[] POINT_CHANGES_ONLY = {"performInsertionsForPoint=false", "performDeletionsForPoint=false",
            "performDuplicationsForPoint=false", "performMovesForPoint=false"};

    @Test
    public void pointChangesMutateAtMostTheGivenNumberOfBases() throws Exception {
        List<AnnotatedPluginDocument> inputs = Jobs.documents("nucleotides.fasta", false, false);
        // copyOf adds two null slots, which are filled with the document count and the mutation
        // count.
        String[] settings = Arrays.copyOf(POINT_CHANGES_ONLY, 6);
        settings[4] = "numberOfDocumentsToCreate=2";
        settings[5] = "numberOfMutationsToPerform=3";
        List<AnnotatedPluginDocument> mutated = Jobs.job("Generate Mutated Sequences...", inputs, settings).runOperation();
        // Two outputs for each of the two inputs, grouped by input, so output i comes from input i
        // / 2.
        assertEquals(4, mutated.size());
        for (int i = 0; i < mutated.size(); i++) {
            String original = Jobs.residues(inputs.get(i / 2));
            String mutant = Jobs.residues(mutated.get(i));
            assertEquals(inputs.get(i / 2).getName() + " (mutated)", mutated.get(i).getName());
            assertEquals(original.length(), mutant.length());
            int differences = 0;
            for (int j = 0; j < original.length(); j++) {
                differences += original.charAt(j) == mutant.charAt(j) ? 0 : 1;
            }
            // The check is at most three, not exactly three, since the number of bases that end up
            // different can be fewer than the mutations asked for.
            assertTrue(differences <= 3);
        }
    }

    @Test
    public void deletionsLongerThanTheSequenceAreRefused() throws Exception {
        // Sixteen point deletions, or four deletion blocks of up to four bases, can each remove up
        // to 16 bases, and both sets must be refused with the same message.
        String[] pointDeletions = {"performInsertionsForPoint=false", "performChangesForPoint=false",
                "performDuplicationsForPoint=false", "performMovesForPoint=false", "numberOfMutationsToPerform=16"};
        String[] blockDeletions = {"performInsertionsForPoint=false", "performChangesForPoint=false", "performDeletionsForPoint=false",
                "performDuplicationsForPoint=false", "performMovesForPoint=false", "performMutationsForBlock=true",
                "performDeletionsForBlock=true", "blockMaximumSize=4", "numberOfMutationsToPerform=4"};
        for (String[] settings : Arrays.asList(pointDeletions, blockDeletions)) {
            try {
                Jobs.job("Generate Mutated Sequences...", "nucleotides.fasta", settings).runOperation();
                fail();
            } catch (DocumentOperationException e) {
                assertEquals("The options you have specified may result in a sequence of negative length, please change your options", e.getMessage());
            }
        }
    }

    @Test
    public void commandOptionsNameTheChosenMutations() {
        MsbarOptions options = new MsbarOptions(MsbarDocumentOperation.class, true, false);
        // The options are created directly with no job, so the defaults are what is checked:
        // -point 1 and -block 0.
        assertEquals(Arrays.asList("-point", "1"), options.getCommandOptionsFor(MsbarOptions.POINT));
        assertEquals(Arrays.asList("-block", "0", "-minimum", "0", "-maximum", "10"), options.getCommandOptionsFor(MsbarOptions.BLOCK));
        options.setValueFromString("performMutationsForBlock", "true");
        // Switching on performMutationsForBlock alone leaves the block arguments unchanged.
        assertEquals(Arrays.asList("-block", "0", "-minimum", "0", "-maximum", "10"), options.getCommandOptionsFor(MsbarOptions.BLOCK));
        options.setValueFromString("performInsertionsForBlock", "true");
        options.setValueFromString("performMovesForBlock", "true");
        options.setValueFromString("blockMinimumSize", "3");
        // With insertions and moves switched on, the block list becomes 2,6, and a minimum block
        // size of 3 is passed as -minimum 2.
        assertEquals(Arrays.asList("-block", "2,6", "-minimum", "2", "-maximum", "10"), options.getCommandOptionsFor(MsbarOptions.BLOCK));
    }
}

/*
 * JUnit checks of the plug-in as a whole, run through EmbossToolsHost. They cover the Temp folder
 * and the exact order of job registrations made when the host starts, the refusal of a Pro-only
 * job when the Pro licence is switched off, and that every Pro job's options panel can be drawn
 * once the licence is on. They also check the error raised when the configured EMBOSS program
 * cannot be started. The licence is a global test switch, so each test that depends on it sets it
 * itself.
 */
package com.nordedex.plugins.emboss;

import com.nordedex.geneious.host.EmbossToolsHost;
import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;
import com.nordedex.geneious.publicapi.plugin.Geneious;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class EmbossToolsPluginTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startMakesTheTempFolderAndRegistersEveryJob() throws Exception {
        File pluginFolder = folder.newFolder();
        EmbossToolsHost host = new EmbossToolsHost(pluginFolder);
        assertTrue(new File(pluginFolder, "Temp").isDirectory());
        assertEquals(Arrays.asList(
                "operation: Back-translate protein to ambiguous nucleotide",
                "operation: Generate Shuffled Sequences...",
                "operation: Generate Mutated Sequences...",
                "annotation generator: Predict Secondary Structure",
                "annotation generator: Predict Antigenic Regions",
                "annotation generator: Predict Signal Cleavage Sites",
                "annotation generator: Search for Transcription Factors",
                "annotation generator: Search for Motifs...",
                "sequence graph: Amino Acid Charge",
                "sequence graph: Protein Coding Prediction",
                "viewer: Dotplot",
                "viewer: Dotplot (Self)"), host.registrations());
    }

    @Test
    public void proOnlyJobIsRefusedWithoutTheLicence() throws Exception {
        // Turns the licence off, so asking for a Pro-only job must throw before any job object is
        // returned.
        Geneious.setProLicenceForTesting(false);
        try {
            Jobs.job("Predict Secondary Structure", "structure.fasta");
            fail();
        } catch (DocumentOperationException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Predict Secondary Structure is a feature of Geneious Pro"));
        }
    }

    @Test
    public void optionsPanelsOfProJobsAreDrawnBehindTheLicence() throws Exception {
        // The panel only needs to be larger than 100 by 20 pixels, which shows it was laid out and
        // drawn rather than left empty.
        Geneious.setProLicenceForTesting(true);
        String[][] jobs = {{"Predict Secondary Structure", "structure.fasta"}, {"Predict Antigenic Regions", "structure.fasta"},
                {"Predict Signal Cleavage Sites", "signal_peptide.fasta"}, {"Search for Transcription Factors", "coding.fasta"},
                {"Search for Motifs...", "motifs_nucleotide.fasta"}, {"Amino Acid Charge", "charge.fasta"},
                {"Protein Coding Prediction", "coding.fasta"}};
        for (String[] job : jobs) {
            BufferedImage panel = Jobs.job(job[0], job[1]).panelImage();
            assertTrue(job[0], panel.getWidth() > 100 && panel.getHeight() > 20);
        }
    }

    @Test
    public void programThatCannotStartIsReported() throws Exception {
        // The file is named shuffleseq because the error message names the program it expected to
        // find at the custom location.
        File notAProgram = folder.newFile("shuffleseq");
        // A script whose interpreter does not exist passes as a file but fails when the process is
        // started, which is the failure the message must report.
        Files.write(notAProgram.toPath(), "#!/nonexistent/interpreter\n".getBytes());
        try {
            Jobs.job("Generate Shuffled Sequences...", "nucleotides.fasta",
                    "useCustomEmbossLocation=true", "usersEmbossApplicationPath=" + notAProgram).runOperation();
            fail();
        } catch (DocumentOperationException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Could not run " + notAProgram
                    + "; please make sure that this is a valid version of EMBOSS's shuffleseq."));
        }
    }
}

/*
 * Runs an external EMBOSS dotplot program on one rectangular tile of two sequences and turns its
 * graph-data output into Line objects whose coordinates are relative to that tile. Subclasses
 * supply the program name, the extra arguments and a default tile size. The field initialisers and
 * the constructor call getProgramName before any subclass constructor body runs. getAlignmentLines
 * clips the tile, writes both sub-sequences to temp files, builds the argument list, runs the
 * program through EmbossRunner, parses the file named on stdout and then deletes the temp files.
 * Options and tile size are kept in Java preferences, separately for each sequence type.
 */
package com.nordedex.plugins.emboss.dotplot.data;

import com.nordedex.geneious.common.logs.Logs;
import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;
import com.nordedex.geneious.publicapi.plugin.Options;
import com.nordedex.geneious.publicapi.utilities.Execution;
import com.nordedex.geneious.publicapi.utilities.FileUtilities;
import com.nordedex.geneious.publicapi.utilities.GeneralUtilities;
import com.nordedex.geneious.publicapi.utilities.SequenceUtilities;
import com.nordedex.geneious.publicapi.utilities.SystemUtilities;
import com.nordedex.plugins.emboss.BaseEmbossOptions;
import com.nordedex.plugins.emboss.EmbossRunner;

import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.prefs.Preferences;

import jebl.evolution.sequences.SequenceType;
import jebl.util.ProgressListener;

import org.virion.jam.util.SimpleListener;

/**
 * A dotplot line data source that uses one of EMBOSS's dotplot-related executables as a data source.
 * <p/>
 * This class is abstract, and must be subclassed for each type of executable.
 *
 */
abstract public class EmbossLineSource extends AbstractDotplotData {
    /**
     * Shared by all instances, so every source with the same program name and sequence type reads
     * and writes one stored tile size.
     */
    private final static Preferences preferences= Preferences.userNodeForPackage(EmbossLineSource.class);

    /**
     * Built as programName.Nucleotide.TileSize or programName.Protein.TileSize, so each program
     * keeps a separate size for each sequence type.
     */
    private final String tileSizeKey;
    /**
     * Field initialisers run after super(inputs) but before subclass fields are assigned, so
     * getProgramName must not depend on subclass state.
     */
    final Options options = new BaseEmbossOptions(this.getClass(), getProgramName());
    /**
     * Used as the preferences name for options and as part of tileSizeKey, which keeps nucleotide
     * and protein settings apart.
     */
    final String sequenceTypeName;

    /**
     * Creates a EmbossLineSource from a set of inputs.
     *
     * @param inputs the data to create the EmbossLineSource from
     */
    public EmbossLineSource(DotplotInput inputs) {
        super(inputs);
        options.setInScrollPane(false);
        // Reads the inherited nucleotide flag, and the next line builds the key from this name, so
        // the two lines must stay in this order.
        sequenceTypeName = nucleotide ? "Nucleotide" : "Protein";
        tileSizeKey = getProgramName() + "." + sequenceTypeName + ".TileSize";
    }

    public Options getOptions() {
        return options;
    }

    /**
     * The listener is added only after restorePreferences, so restoring does not trigger a save
     * through it; each later change is saved under the same sequence-type name.
     */
    void loadOptions(){
        options.restorePreferences(sequenceTypeName, false);
        options.addChangeListener(new SimpleListener(){
            public void objectChanged() {
                options.savePreferences(sequenceTypeName);
            }
        });
    }

    /**
     * @return the name of the executable that this EmbossLineSource should use
     */
    abstract String getProgramName();

    /**
     * @return A list of any arguments (that don't require input data) to pass to the executable for getting
     *         alignment data.  Note that this should only include the additional arguments.
     */
    abstract List<String> getExtraArguments();

    /**
     * @return a default tile size.
     */
    abstract int getDefaultTileSize();

    /**
     * Falls back to the subclass default when nothing has been stored under this program and
     * sequence-type key.
     */
    public int getLengthLimit() {
        return preferences.getInt(tileSizeKey, getDefaultTileSize());
    }

    /**
     * Stores the value without any range check, and it applies to every instance that shares the
     * key.
     */
    public void setLengthLimit(int limit) {
        preferences.putInt(tileSizeKey, limit);
    }

    /**
     * Writes sub-sequences defined by tile to temp files and calls the getProgramName()
     * with the getExtraArguments().  Then parses the resulting output to extract the alignment data.
     *
     * @param tile the sequence indices of the sequence to align.
     * @param reverseComplement whether or not the y axis should be reverse complemented
     * @return a list of Line objects from the Emboss output
     */
    public List<Line> getAlignmentLines(final Rectangle tile, final boolean reverseComplement) throws DocumentOperationException {
        // Reverse complementing applies only to nucleotides, so protein input is rejected before
        // any file is written.
        if(reverseComplement && !nucleotide) {
            throw new IllegalArgumentException("Can't reverse complement an amino acid sequence!");
        }

        //dotmatcher is not run when either sequence is shorter than 3
        if(getProgramName().equals("dotmatcher") && (firstSequence.length() < 3 || secondSequence.length() < 3)) {
            // No program run and no temp files for these short inputs.
            return Collections.emptyList();
        }


        // Clips the tile to the sequence end, e.g. a 1000-wide tile at x=2000 on a 2500-long
        // sequence gives tileRightX 2500, so only 500 residues are written.
        int tileRightX = tile.x + tile.width;
        if(tileRightX > firstSequence.length()) tileRightX = firstSequence.length();
        // The clipped top edge is also needed later to flip reverse-complement y coordinates back
        // into tile space.
        int tileUpperY = tile.y + tile.height;
        if(tileUpperY > secondSequence.length()) tileUpperY= secondSequence.length();

        File seq1 = null;
        File seq2 = null;
        // One writer variable serves both files; the finally block closes whichever writer is
        // still open if a write throws.
        BufferedWriter out = null;
        try {
            seq1 = FileUtilities.createTempFile("embossDotplot", ".sequence", true);
            seq2 = FileUtilities.createTempFile("embossDotplot", ".sequence", true);

            CharSequence sequence1ToAlign = firstSequence.subSequence(tile.x, tileRightX);
            sequence1ToAlign = SequenceUtilities.replaceQuestionMarksWithMaximalAmbiguitySymbol(
                    nucleotide ? SequenceType.NUCLEOTIDE : SequenceType.AMINO_ACID, sequence1ToAlign.toString());
            out = new BufferedWriter(new FileWriter(seq1));
            out.write(sequence1ToAlign.toString());
            out.close();

            CharSequence sequence2ToAlign = secondSequence.subSequence(tile.y, tileUpperY);
            // Only the y-axis sequence is reversed, so in the program output y=1 is the last
            // residue of the clipped tile.
            if(reverseComplement) {
                sequence2ToAlign = SequenceUtilities.reverseComplement(sequence2ToAlign);
            }
            sequence2ToAlign = SequenceUtilities.replaceQuestionMarksWithMaximalAmbiguitySymbol(
                    nucleotide ? SequenceType.NUCLEOTIDE : SequenceType.AMINO_ACID, sequence2ToAlign.toString());
            out = new BufferedWriter(new FileWriter(seq2));
            out.write(sequence2ToAlign.toString());
            out.close();
        } catch (IOException e) {
            throw new DocumentOperationException("Error writing sub-sequence to temp file", e);
        } finally {
            GeneralUtilities.attemptClose(out);
        }

        List<String> runArgs = new ArrayList<String>();
        // Inputs are passed as plain-format files, and the sequence type of each one is stated
        // explicitly.
        runArgs.addAll(Arrays.asList("-asequence", seq1.getAbsolutePath(), "-sformat1", "plain"));
        runArgs.addAll(Arrays.asList("-bsequence", seq2.getAbsolutePath(), "-sformat2", "plain"));
        if(nucleotide) {
            runArgs.addAll(Arrays.asList("-snucleotide1", "true", "-snucleotide2", "true"));
        } else {
            runArgs.addAll(Arrays.asList("-sprotein1", "true", "-sprotein2", "true"));
        }
        if(SystemUtilities.isMac()){
            runArgs.addAll(Arrays.asList("-xygraph", "none"));
        }
        // Graph data output is written as text to the file given by -goutfile and parsed below.
        runArgs.addAll(Arrays.asList("-graph", "data"));

        File graphOutputFile;
        try {
            graphOutputFile = FileUtilities.createTempFile("embossDotplot", ".out", true);
            runArgs.addAll(Arrays.asList("-goutfile", graphOutputFile.getAbsolutePath()));
        } catch (IOException e) {
            throw new DocumentOperationException("Error creating temp file for Emboss output", e);
        }

        // Subclass arguments are appended after all input and output arguments.
        runArgs.addAll(getExtraArguments());

        // stdout is kept whole because it names the output file; stderr is kept for the error
        // message if reading that file fails.
        final StringBuilder stdout = new StringBuilder();
        final StringBuilder stderr = new StringBuilder();

        Execution.OutputListener outputListener = new Execution.OutputListener(){
            public void stdoutWritten(String text) {
                stdout.append(text);
            }
            public void stderrWritten(String text) {
                stderr.append(text);
                GeneralUtilities.println(getProgramName() + " stderr: " + text);
            }
        };
        // Progress is ignored; isCanceled turns true only once an interrupt has been seen.
        final AtomicBoolean isCanceled = new AtomicBoolean(false);
        ProgressListener progressListener = new ProgressListener() {
            protected void _setProgress(double fractionComplete) {
            }

            protected void _setIndeterminateProgress() {
            }

            protected void _setMessage(String message) {
            }

            public boolean isCanceled() {
                return isCanceled.get();
            }

        };

        try {
            // A new Options for this class is passed to the runner, not the options field.
            EmbossRunner.execute(getProgramName(), runArgs,  null, new Options(this.getClass()), outputListener, progressListener);
        } catch (DocumentOperationException e) {
            // When the runner wraps an InterruptedException, as TileManager.stopLoading causes,
            // the tile yields an empty list instead of an error.
            if(e.getCause() instanceof InterruptedException) {
                isCanceled.set(true);
                GeneralUtilities.println("Interrupted, aborting Emboss dotplot process");
                e.getCause().printStackTrace(System.out);
                return Collections.emptyList();
            } else {
                throw e;
            }

        }

        String executableStdOut = stdout.toString();
        GeneralUtilities.println(getProgramName() + " stdout: " + executableStdOut);

        // Strips the "Created " prefix from stdout to get the path actually written; the check
        // below uses startsWith rather than equals.
        File f = new File(executableStdOut.replace("Created ", ""));
        f.deleteOnExit();
        if(!f.getAbsolutePath().startsWith(graphOutputFile.getAbsolutePath())) {
            Logs.warning("Emboss dotplot output file is different to the one we told it to use: " + f.getAbsolutePath() + " instead of " + graphOutputFile.getAbsolutePath());
        }

        List<Line> lines = new ArrayList<Line>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(f));

            // Only lines starting with "Line" count: after splitting on whitespace, fields 2, 4, 6
            // and 8 are x1, y1, x2 and y2, cut at the decimal point, e.g. "Line x1 12.000000 y1
            // 40.000000 x2 30.000000 y2 58.000000" gives (12,40)-(30,58). A field with no "."
            // makes substring throw, which is rethrown as a DocumentOperationException.
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.startsWith("Line")) {
                    String[] split = line.split("\\s+");
                    int x1, x2, y1, y2;
                    try {
                        x1 = Integer.parseInt(split[2].substring(0, split[2].indexOf(".")));
                        x2 = Integer.parseInt(split[6].substring(0, split[6].indexOf(".")));
                        y1 = Integer.parseInt(split[4].substring(0, split[4].indexOf(".")));
                        y2 = Integer.parseInt(split[8].substring(0, split[8].indexOf(".")));
                    } catch (Exception e) {
                        throw new DocumentOperationException("Bad Output from Emboss: " + line, e);
                    }
                    // A line with the same start and end on either axis is dropped, so horizontal,
                    // vertical and single-point results are skipped.
                    if (x1 != x2 && y1 != y2) {
                        Line lineObj;
                        // Output is 1-based. Forward lines just subtract 1; reverse lines flip y
                        // against the clipped height, e.g. tile.y=0, tileUpperY=1000, y1=1 gives
                        // 999, the tile's last row.
                        if(reverseComplement) {
                            lineObj = new Line(x1 - 1, tileUpperY - tile.y - y1, x2 - 1, tileUpperY - tile.y - y2);
                        } else {
                            lineObj = new Line(x1 - 1, y1 - 1, x2 - 1, y2 - 1);
                        }
                        assert(tile.intersectsLine(lineObj.startX + tile.x, lineObj.startY + tile.y, lineObj.endX + tile.x, lineObj.endY + tile.y)) : "Line=" + lineObj + ", sequenceIndices=" + tile;

                        lines.add(lineObj);
                    }
                }
            }
        } catch (IOException e) {
            throw new DocumentOperationException("Error reading data from Emboss output file.\n" +
                    "Executable stderr: " + stderr.toString() + "\n" +
                    "Executable stdout: " + executableStdOut + "\n", e);
        } finally {
            // All four files are removed whether parsing succeeded or threw.
            GeneralUtilities.attemptClose(reader);
            f.delete();
            seq1.delete();
            seq2.delete();
            graphOutputFile.delete();
        }
        return lines;
    }
}

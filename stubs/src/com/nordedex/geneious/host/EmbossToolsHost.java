// Stand-in for the Geneious host: a command-line example that loads EMBOSS Tools and runs its jobs.
package com.nordedex.geneious.host;

import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.documents.DocumentUtilities;
import com.nordedex.geneious.publicapi.documents.PluginDocument;
import com.nordedex.geneious.publicapi.documents.sequence.AminoAcidSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.NucleotideSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAlignmentDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotation;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceListDocument;
import com.nordedex.geneious.publicapi.implementations.DefaultAlignmentDocument;
import com.nordedex.geneious.publicapi.documents.sequence.DefaultSequenceListDocument;
import com.nordedex.geneious.publicapi.plugin.DocumentOperation;
import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;
import com.nordedex.geneious.publicapi.plugin.DocumentSelectionSignature;
import com.nordedex.geneious.publicapi.plugin.DocumentViewer;
import com.nordedex.geneious.publicapi.plugin.DocumentViewerFactory;
import com.nordedex.geneious.publicapi.plugin.Geneious;
import com.nordedex.geneious.publicapi.plugin.GeneiousGraphics2D;
import com.nordedex.geneious.publicapi.plugin.Options;
import com.nordedex.geneious.publicapi.plugin.SequenceAnnotationGenerator;
import com.nordedex.geneious.publicapi.plugin.SequenceGraph;
import com.nordedex.geneious.publicapi.plugin.SequenceGraphFactory;
import com.nordedex.geneious.publicapi.utilities.SequenceUtilities;
import com.nordedex.plugins.emboss.EmbossToolsPlugin;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import jebl.evolution.sequences.SequenceType;
import jebl.evolution.sequences.Utils;
import jebl.util.ProgressListener;

/**
 * Does the host's part for EMBOSS Tools:
 * <pre>
 *   EmbossToolsHost                                   lists what the plug-in registered
 *   EmbossToolsHost "JOB" [--alignment|--list] [--panel PANEL.png] [--png OUT.png] FASTA... [name=value...] [--row name=value...]...
 * </pre>
 * Operations print their new sequences as FASTA, annotation generators their annotations; graphs and viewers are
 * drawn to OUT.png. Each --row group sets one row of a job's list of rows (the motifs of Search for Motifs).
 */
public class EmbossToolsHost {
    private final EmbossToolsPlugin plugin = new EmbossToolsPlugin();

    public EmbossToolsHost(File pluginFolder) {
        plugin.initialize(pluginFolder, null);
    }

    /** @return each registered job, as "kind: name" */
    public List<String> registrations() {
        List<String> names = new ArrayList<String>();
        for (DocumentOperation operation : plugin.getDocumentOperations()) {
            names.add("operation: " + operation.getActionOptions().getName());
        }
        for (SequenceAnnotationGenerator generator : plugin.getSequenceAnnotationGenerators()) {
            names.add("annotation generator: " + generator.getActionOptions().getName());
        }
        List<AnnotatedPluginDocument> samples = DocumentUtilities.createAnnotatedPluginDocuments(
                SequenceUtilities.createSequenceDocument(SequenceType.NUCLEOTIDE, "sample", "", "A", null),
                SequenceUtilities.createSequenceDocument(SequenceType.AMINO_ACID, "sample", "", "M", null));
        for (SequenceGraphFactory factory : plugin.getSequenceGraphFactories()) {
            for (AnnotatedPluginDocument sample : samples) {
                SequenceGraph graph = createGraph(factory, sample);
                if (graph != null) {
                    names.add("sequence graph: " + graph.getName());
                }
            }
        }
        for (DocumentViewerFactory factory : plugin.getDocumentViewerFactories()) {
            names.add("viewer: " + factory.getName());
        }
        return names;
    }

    /** Reads each FASTA record as a sequence document, or all of a file's records as one alignment or list. */
    public static List<AnnotatedPluginDocument> readFasta(List<File> files, boolean alignment, boolean list) throws IOException {
        List<AnnotatedPluginDocument> documents = new ArrayList<AnnotatedPluginDocument>();
        for (File file : files) {
            List<SequenceDocument> sequences = new ArrayList<SequenceDocument>();
            for (String record : new String(Files.readAllBytes(file.toPath())).split("(^|\n)>")) {
                if (record.trim().length() > 0) {
                    String[] lines = record.split("\n", 2);
                    String residues = lines.length > 1 ? lines[1].replaceAll("\\s", "") : "";
                    SequenceType type = Utils.guessSequenceType(residues.replace("-", ""));
                    sequences.add(SequenceUtilities.createSequenceDocument(type == null ? SequenceType.AMINO_ACID : type,
                            lines[0].trim().split("\\s")[0], "", residues, null));
                }
            }
            String name = file.getName().replaceAll("\\.[^.]*$", "");
            if (alignment) {
                documents.addAll(DocumentUtilities.createAnnotatedPluginDocuments(
                        new DefaultAlignmentDocument(sequences.toArray(new SequenceDocument[0]), null, null, name)));
            } else if (list) {
                List<NucleotideSequenceDocument> nucleotides = new ArrayList<NucleotideSequenceDocument>();
                List<AminoAcidSequenceDocument> aminoAcids = new ArrayList<AminoAcidSequenceDocument>();
                for (SequenceDocument sequence : sequences) {
                    if (sequence instanceof NucleotideSequenceDocument) {
                        nucleotides.add((NucleotideSequenceDocument) sequence);
                    } else {
                        aminoAcids.add((AminoAcidSequenceDocument) sequence);
                    }
                }
                AnnotatedPluginDocument document = DocumentUtilities.createAnnotatedPluginDocument(
                        DefaultSequenceListDocument.forBothSequenceTypes(nucleotides, aminoAcids));
                document.setName(name);
                documents.add(document);
            } else {
                documents.addAll(DocumentUtilities.createAnnotatedPluginDocuments(sequences));
            }
        }
        return documents;
    }

    /**
     * @return the job registered under this name, ready to run on these documents
     * @throws DocumentOperationException if there is no such job, it does not accept the documents, or it is a
     * Geneious Pro feature and this host has no Pro licence
     */
    public Job job(String name, List<AnnotatedPluginDocument> documentList) throws DocumentOperationException {
        AnnotatedPluginDocument[] documents = documentList.toArray(new AnnotatedPluginDocument[0]);
        for (DocumentOperation operation : plugin.getDocumentOperations()) {
            if (operation.getActionOptions().getName().equals(name)) {
                checkSignatures(name, operation.getSelectionSignatures(), documents);
                checkLicence(name, operation.getActionOptions().isProOnly());
                return new Job(operation, documents, operation.getOptions(documents));
            }
        }
        for (SequenceAnnotationGenerator generator : plugin.getSequenceAnnotationGenerators()) {
            if (generator.getActionOptions().getName().equals(name)) {
                checkSignatures(name, generator.getSelectionSignatures(), documents);
                checkLicence(name, generator.getActionOptions().isProOnly());
                return new Job(generator, documents, generator.getOptions(documents, null, false));
            }
        }
        for (DocumentViewerFactory factory : plugin.getDocumentViewerFactories()) {
            if (factory.getName().equals(name)) {
                checkSignatures(name, factory.getSelectionSignatures(), documents);
                checkLicence(name, factory.isProOnly());
                return new Job(factory, documents, null);
            }
        }
        for (SequenceGraphFactory factory : plugin.getSequenceGraphFactories()) {
            for (AnnotatedPluginDocument document : documents) {
                SequenceGraph graph = createGraph(factory, document);
                if (graph != null && graph.getName().equals(name)) {
                    checkLicence(name, graph.isProOnly());
                    return new Job(graph, new AnnotatedPluginDocument[] {document}, graph.getOptions());
                }
            }
        }
        throw new DocumentOperationException("No job named \"" + name + "\" takes these documents");
    }

    /** Creates a graph as the sequence viewer does: for the whole document, or else for its residues. */
    private static SequenceGraph createGraph(SequenceGraphFactory factory, AnnotatedPluginDocument document) {
        SequenceGraph graph = factory.createDocumentBasedGraphForSequence(document);
        PluginDocument sequence = document.getDocumentOrNull();
        if (graph == null && sequence instanceof SequenceDocument) {
            String residues = ((SequenceDocument) sequence).getSequenceString();
            graph = factory.createResidueBasedGraph(SequenceUtilities.getAlphabet((SequenceDocument) sequence), residues.contains("-"), false, false);
        }
        return graph;
    }

    private static void checkSignatures(String name, DocumentSelectionSignature[] signatures, AnnotatedPluginDocument[] documents) throws DocumentOperationException {
        for (DocumentSelectionSignature signature : signatures) {
            if (signature.matches(documents)) {
                return;
            }
        }
        throw new DocumentOperationException(name + " does not accept the selected documents");
    }

    private static void checkLicence(String name, boolean proOnly) throws DocumentOperationException {
        if (proOnly && !Geneious.isProVersion()) {
            throw new DocumentOperationException(name + " is a feature of Geneious Pro, and this host has no Pro licence");
        }
    }

    /** A job chosen by name, with the documents it runs on and the options it made for them. */
    public static class Job {
        private final Object action;
        private final AnnotatedPluginDocument[] documents;
        public final Options options;
        private JComponent viewerComponent;

        Job(Object action, AnnotatedPluginDocument[] documents, Options options) {
            this.action = action;
            this.documents = documents;
            this.options = options;
        }

        /** Applies name=value settings; after each "--row", the settings go to the next row of the job's rows. */
        public void set(List<String> settings) {
            Options target = options;
            int rowsSet = 0;
            for (String setting : settings) {
                if (setting.equals("--row")) {
                    Options.MultipleOptions rows = multipleOptions();
                    target = rowsSet < rows.getValues().size() ? rows.getValues().get(rowsSet) : rows.addValue();
                    rowsSet++;
                } else {
                    int equals = setting.indexOf('=');
                    target.setValueFromString(setting.substring(0, equals), setting.substring(equals + 1));
                }
            }
        }

        private Options.MultipleOptions multipleOptions() {
            for (Options.Option option : options.getOptions()) {
                if (option instanceof Options.MultipleOptions) {
                    return (Options.MultipleOptions) option;
                }
            }
            throw new IllegalArgumentException("This job has no rows to set");
        }

        public BufferedImage panelImage() {
            JPanel panel = options.getPanel();
            panel.setSize(panel.getPreferredSize());
            return paint(panel);
        }

        public List<AnnotatedPluginDocument> runOperation() throws DocumentOperationException {
            verifyOptions();
            return ((DocumentOperation) action).performOperation(documents, ProgressListener.EMPTY, options);
        }

        public List<List<SequenceAnnotation>> runGenerator() throws DocumentOperationException {
            verifyOptions();
            return ((SequenceAnnotationGenerator) action).generateAnnotations(documents, null, ProgressListener.EMPTY, options);
        }

        private void verifyOptions() throws DocumentOperationException {
            String problem = options == null ? null : options.verifyOptionsAreValid();
            if (problem != null) {
                throw new DocumentOperationException(problem);
            }
        }

        /** Calculates the graph and draws it as the sequence viewer does, one pixel column per residue. */
        public BufferedImage drawGraph() {
            return drawGraph(ProgressListener.EMPTY, 1);
        }

        /** Calculates the graph (the user may cancel it) and draws it zoomed out to this many residues per pixel. */
        public BufferedImage drawGraph(ProgressListener calculation, int residuesPerPixel) {
            SequenceGraph graph = (SequenceGraph) action;
            SequenceDocument sequence = (SequenceDocument) documents[0].getDocumentOrNull();
            graph.setResidues(Collections.<CharSequence>singletonList(sequence.getCharSequence()), null, false);
            graph.performBackgroundCalculations(calculation);
            int residues = sequence.getSequenceLength();
            int scaleBar = graph.getScaleBarWidth();
            int height = graph.getDefaultHeight();
            int columns = (residues + residuesPerPixel - 1) / residuesPerPixel;
            BufferedImage image = new BufferedImage(scaleBar + columns, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, image.getWidth(), height);
            GeneiousGraphics2D graphics = new GeneiousGraphics2D(g);
            graph.drawScaleBar(graphics, 0, 0, scaleBar - 1, height - 1);
            for (int column = 0; column < columns; column++) {
                int x = scaleBar + column;
                int first = column * residuesPerPixel;
                int last = Math.min(first + residuesPerPixel, residues) - 1;
                graph.draw(graphics, first, last, x, 0, x, height - 1, residuesPerPixel, -1, -1, residuesPerPixel, residuesPerPixel);
            }
            g.dispose();
            return image;
        }

        /** Creates the viewer and paints its component once the data it asked for has loaded. */
        public BufferedImage paintViewer() throws DocumentOperationException {
            DocumentViewer viewer = ((DocumentViewerFactory) action).createViewer(documents);
            if (viewer == null) {
                throw new DocumentOperationException("The viewer cannot show these documents");
            }
            RepaintWatcher watcher = new RepaintWatcher();
            RepaintManager.setCurrentManager(watcher);
            viewerComponent = viewer.getComponent();
            paint(viewerComponent);
            watcher.awaitQuiet();
            BufferedImage image = paint(viewerComponent);
            viewer.getNoLongerViewedListener().noLongerViewed(false);
            return image;
        }

        /** @return the component of the viewer that {@link #paintViewer()} painted */
        public JComponent getViewerComponent() {
            return viewerComponent;
        }
    }

    /**
     * Notes each repaint that the viewer asks for from its loading threads (not from the host's thread or Swing's
     * event thread), so that the host can tell when its data has stopped arriving.
     */
    private static class RepaintWatcher extends RepaintManager {
        private final Thread host = Thread.currentThread();
        private long lastRequest = 0;

        /**
         * Swing's RepaintManager queues each dirty region and paints it later on the event thread.
         * This override only records the time and never calls super. So while it is the current
         * manager, Swing paints none of the requested regions, and the image comes from printAll
         * in paint instead.
         */
        public synchronized void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
            if (Thread.currentThread() != host && !SwingUtilities.isEventDispatchThread()) {
                lastRequest = System.currentTimeMillis();
                notifyAll();
            }
        }

        /** Waits for a first repaint request, then until none has come for a second (two minutes at most). */
        synchronized void awaitQuiet() {
            long start = System.currentTimeMillis();
            try {
                while (lastRequest == 0 || System.currentTimeMillis() - lastRequest < 1000) {
                    if (System.currentTimeMillis() - start > 120000) {
                        return;
                    }
                    wait(200);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Lays the component out at its size (900 x 600 if it has none) and paints it. */
    private static BufferedImage paint(JComponent component) {
        if (component.getWidth() == 0) {
            component.setSize(900, 600);
        }
        layout(component);
        BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        component.printAll(g);
        g.dispose();
        return image;
    }

    private static void layout(Component component) {
        if (component instanceof Container) {
            ((Container) component).doLayout();
            for (Component child : ((Container) component).getComponents()) {
                layout(child);
            }
        }
    }

    private static void printFasta(List<AnnotatedPluginDocument> documents) {
        for (AnnotatedPluginDocument document : documents) {
            PluginDocument plugin = document.getDocumentOrNull();
            List<? extends SequenceDocument> sequences;
            if (plugin instanceof SequenceAlignmentDocument) {
                sequences = ((SequenceAlignmentDocument) plugin).getSequences();
            } else if (plugin instanceof SequenceListDocument) {
                List<SequenceDocument> all = new ArrayList<SequenceDocument>(((SequenceListDocument) plugin).getNucleotideSequences());
                all.addAll(((SequenceListDocument) plugin).getAminoAcidSequences());
                sequences = all;
            } else {
                sequences = Collections.singletonList((SequenceDocument) plugin);
            }
            for (SequenceDocument sequence : sequences) {
                System.out.println(">" + sequence.getName() + "\n" + sequence.getSequenceString());
            }
        }
    }

    private static void printAnnotations(List<AnnotatedPluginDocument> documents, List<List<SequenceAnnotation>> annotations) {
        for (int i = 0; i < annotations.size(); i++) {
            System.out.println(i < documents.size() ? documents.get(i).getName() + ":" : "sequence " + (i + 1) + ":");
            for (SequenceAnnotation annotation : annotations.get(i)) {
                StringBuilder line = new StringBuilder("  " + annotation.getName() + " | " + annotation.getType() + " | "
                        + annotation.getIntervals().get(0));
                for (Map.Entry<String, String> qualifier : annotation.getQualifiers().entrySet()) {
                    line.append(" | ").append(qualifier.getKey()).append("=").append(qualifier.getValue());
                }
                System.out.println(line);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        EmbossToolsHost host = new EmbossToolsHost(new File(System.getProperty("java.io.tmpdir"), "emboss-tools-host"));
        if (args.length == 0) {
            for (String registration : host.registrations()) {
                System.out.println(registration);
            }
            System.exit(0);
        }
        List<File> files = new ArrayList<File>();
        List<String> settings = new ArrayList<String>();
        boolean alignment = false, list = false;
        String panel = null, png = null;
        for (int i = 1; i < args.length; i++) {
            String arg = args[i];
            if (arg.equals("--alignment")) {
                alignment = true;
            } else if (arg.equals("--list")) {
                list = true;
            } else if (arg.equals("--panel")) {
                panel = args[++i];
            } else if (arg.equals("--png")) {
                png = args[++i];
            } else if (arg.contains("=") || arg.equals("--row")) {
                settings.add(arg);
            } else {
                files.add(new File(arg));
            }
        }
        try {
            List<AnnotatedPluginDocument> documents = readFasta(files, alignment, list);
            Job job = host.job(args[0], documents);
            if (job.options != null) {
                job.set(settings);
                if (panel != null) {
                    ImageIO.write(job.panelImage(), "png", new File(panel));
                    System.out.println("options panel drawn to " + panel);
                }
            }
            if (job.action instanceof DocumentOperation) {
                printFasta(job.runOperation());
            } else if (job.action instanceof SequenceAnnotationGenerator) {
                printAnnotations(documents, job.runGenerator());
            } else {
                BufferedImage image = job.action instanceof SequenceGraph ? job.drawGraph() : job.paintViewer();
                String out = png != null ? png : "out.png";
                ImageIO.write(image, "png", new File(out));
                System.out.println(args[0] + " drawn to " + out);
            }
        } catch (DocumentOperationException | IllegalArgumentException e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
        System.exit(0);
    }
}

/*
 * Locates and prepares the bundled or user-chosen EMBOSS executable for the running operating
 * system, and builds the environment variables that point it at its bundled data and libraries. It
 * also turns input documents into sequence strings, rejecting any that contain disallowed
 * characters, and regroups output sequences into documents shaped like the input. findExecutable,
 * getPlatformDirectory and getEnvironmentVariables all depend on getPlatform and on resource
 * folders found next to this class. The remaining methods build user-facing text and Swing panes
 * for citations and error messages.
 */
package com.nordedex.plugins.emboss;

import com.nordedex.geneious.publicapi.components.GTextPane;
import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.documents.DocumentUtilities;
import com.nordedex.geneious.publicapi.documents.PluginDocument;
import com.nordedex.geneious.publicapi.documents.sequence.AminoAcidSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.DefaultSequenceListDocument;
import com.nordedex.geneious.publicapi.documents.sequence.NucleotideSequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAlignmentDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceListDocument;
import com.nordedex.geneious.publicapi.implementations.DefaultAlignmentDocument;
import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;
import com.nordedex.geneious.publicapi.plugin.DocumentType;
import com.nordedex.geneious.publicapi.plugin.Options;

import java.awt.Font;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

import jebl.util.CompositeProgressListener;
import jebl.util.ProgressListener;

import org.virion.jam.html.SimpleLinkListener;

public class EmbossUtilities {

    /** Check that the emboss executable exists **/
    static File findExecutable(String operationName, Options options) throws DocumentOperationException {

        // When the custom option is on, the user's path is used as given, with no ".exe" added;
        // otherwise the name is resolved inside the bundled platform folder.
        File execLocation;
        // The option value may be null if it was never set, so it is checked before being unboxed
        // as a Boolean.
        Object customLocationObject = options.getValue(BaseEmbossOptions.USE_CUSTOM_EMBOSS);
        if (customLocationObject != null && (Boolean)customLocationObject) {
            String path = options.getValueAsString(BaseEmbossOptions.USER_EMBOSS_APPLICATION_PATH);
            execLocation = new File(path);
            if (!execLocation.exists()) {
                throw new DocumentOperationException("The location you specified does not exist: " + path);
            }
        } else {
            // Only bundled executables get the Windows suffix, so an operation name such as
            // "transeq" becomes "transeq.exe" in the windows folder.
            if(getPlatform().equals(Platform.Windows)) {
                operationName += ".exe";
            }
            execLocation = new File(getPlatformDirectory(), operationName);
        }


        // A custom path has already been checked above; this check matters for the bundled case,
        // where a missing binary means no build exists for this platform.
        if(execLocation.exists()) {
            try {
                // On non-Windows systems a bundled binary may have lost its execute bit, so it is
                // restored before the file is handed back to be run.
                makeExecutable(execLocation);

                return execLocation;
            } catch (IOException e) {
                throw new DocumentOperationException(e.getMessage());
            } catch (InterruptedException e) {
                throw new DocumentOperationException(e.getMessage());
            }
        } else {
            throw new DocumentOperationException("This operation is not supported on your operating system");
        }
    }

    /**
     * Maps each supported platform to a resource folder next to this class; Platform.Other reaches
     * the default branch and throws.
     */
    static File getPlatformDirectory() throws DocumentOperationException {
        Platform platform = getPlatform();
        File bin;
        
        switch(platform) {
            case Windows:
                bin = getResourceFile("windows");
                break;
            case MacOS:
                bin = getResourceFile("mac");
                break;
            case Linux:
                bin = getResourceFile("linux");
                break;
            case SolarisSparc:
                bin = getResourceFile("solaris_sparc");
                break;
            case SolarisX86:
                bin = getResourceFile("solaris_x86");
                break;
            default:
                throw new DocumentOperationException("Your operating system is not supported");
        }
        return bin;
    }

    /**
     * Gives the child process the paths it needs to find its ACD definitions, data files and
     * plotting library, plus the bundled shared libraries.
     */
    static Map<String, String> getEnvironmentVariables() throws DocumentOperationException {
        Map<String,String> evars = new HashMap<String,String>();

        evars.put("EMBOSS_ACDROOT", getResourceFile("acd").getAbsolutePath());
        evars.put("EMBOSS_DATA", getResourceFile("data").getAbsolutePath());
        // The plotting library is pointed at the same data folder as EMBOSS_DATA.
        evars.put("PLPLOT_LIB", getResourceFile("data").getAbsolutePath());

        // For Platform.Other this call throws, so the platform branches below are only reached for
        // the five supported platforms.
        String binaryPath = getPlatformDirectory().getAbsolutePath();
        Platform platform = getPlatform();
        // Each platform uses its own variable for finding shared libraries next to the binaries:
        // DYLD_LIBRARY_PATH on macOS, LD_LIBRARY_PATH on Linux and Solaris, and PATH on Windows,
        // which also gets EMBOSS_ROOT.
        if(platform.equals(Platform.MacOS)) {
            evars.put("DYLD_LIBRARY_PATH", binaryPath);
        } else if(platform.equals(Platform.Windows)) {
            evars.put("EMBOSS_ROOT", binaryPath);
            evars.put("PATH", binaryPath);
        } else if(platform.equals(Platform.Linux) || platform.equals(Platform.SolarisX86) || platform.equals(Platform.SolarisSparc)) {
            evars.put("LD_LIBRARY_PATH", binaryPath);
        }

        return evars;
    }

    private static File getResourceFile(String name) throws DocumentOperationException {

        // A relative name is resolved against this class's package, so "acd" means a folder beside
        // EmbossUtilities in the classpath.
        URL resource = EmbossUtilities.class.getResource(name);
        if (resource != null) {
            // URL paths encode spaces as "%20"; this replacement turns an install path containing
            // spaces back into a file path that exists. Other escaped characters are left encoded.
            return new File(resource.getFile().replace("%20"," "));
        } else {
            throw new DocumentOperationException("Cannot locate emboss resource:" + name + ". It has either been " +
                    "moved or deleted after installation of this plugin.  Please contact support@plugin-vendor.example");
        }

    }

    public enum Platform {
        MacOS,
        Windows,
        Linux,
        SolarisX86,
        SolarisSparc,
        Other;

        /**
         * True for both Solaris architectures, which share the SunOS name and differ only by
         * os.arch.
         */
        public boolean isSolaris() {
            return equals(SolarisSparc) || equals(SolarisX86);
        }
    }

    /**
     * Classifies the JVM's os.name by prefix, so any name starting with "Mac OS" maps to MacOS;
     * SunOS is further split by os.arch, and anything unmatched is Other.
     */
    public static Platform getPlatform() {
        String osName = System.getProperty("os.name");
        if(osName.startsWith("Mac OS")) {
            return Platform.MacOS;
        } else if(osName.startsWith("Windows")) {
            return Platform.Windows;
        } else if(osName.startsWith("Linux")) {
            return Platform.Linux;
        } else if(osName.startsWith("SunOS")) {
            String osArch = System.getProperty("os.arch");

            // Only the exact os.arch values "x86" and "sparc" are recognised; any other SunOS
            // architecture becomes Other and is therefore unsupported.
            if ("x86".equals(osArch)) {
                return Platform.SolarisX86;
            } else if ("sparc".equals(osArch)) {
               return Platform.SolarisSparc;
            } else {
                return Platform.Other;
            }
        } else {
            return Platform.Other;
        }
    }

    /**
     * One shared Runtime used to launch the ls and chmod helper processes.
     */
    private static final Runtime runtime = Runtime.getRuntime();

    /**
     * Makes the specified file executable by running the "chmod" command line utility if needed
     *
     * @param file The file to make executable
     * @throws IOException If an I/O error occurred
     * @throws InterruptedException If the process was interrupted
     */
    public static void makeExecutable(File file) throws IOException, InterruptedException {
        // Windows has no execute bit to set, so no check or change is made there.
        if(getPlatform() == Platform.Windows) {
            return;
        }

        if(!file.exists()) {
            throw new FileNotFoundException();
        }

        if(!file.isFile()) {
            throw new IOException(file.getName() + " is not a file");
        }

        // With -F, ls appends "*" to the name of a file that is already executable, which lets the
        // chmod call be skipped when it is not needed.
        String[] lsCommand = {"ls", "-F",  file.getCanonicalPath()};
        Process lsProcess = runtime.exec(lsCommand);
        BufferedReader ls = new BufferedReader(new InputStreamReader(lsProcess.getInputStream()));
        String lsOutput = ls.readLine();
        ls.close();

        if(lsOutput.endsWith("*")) {
            return;
        }

        // Adds execute permission for all, user and group; a non-zero exit from chmod becomes an
        // IOException, which findExecutable turns into a DocumentOperationException.
        String[] command = {"chmod", "aug+x", file.getCanonicalPath() };
        Process process = runtime.exec(command);

        int exitVal = process.waitFor();
        if (exitVal != 0) {
            throw new IOException("chmod failed with error code "+exitVal);
        }
    }

    /**
     * Accepts every kind of sequence, with no filter on nucleotide or amino acid type.
     */
    public static Map<SequenceDocument, String> filterSequences(AnnotatedPluginDocument[] docs, List<Character> disallowedCharacters)
            throws DocumentOperationException {
        return filterSequencesByType(docs, disallowedCharacters, SequenceDocument.class);
    }

    /**
     * Gathers sequences from plain sequence, list and alignment documents, and fails as a whole if
     * any gathered sequence contains a disallowed character. The result keeps input order and
     * cannot be modified.
     */
    public static Map<SequenceDocument, String> filterSequencesByType(
            AnnotatedPluginDocument[] docs, List<Character> disallowedCharacters,
            Class<? extends SequenceDocument> filterType)
    throws DocumentOperationException {
        // LinkedHashMap keeps the entries in the order the documents were gathered, so callers can
        // iterate results in input order.
        Map<SequenceDocument, String> sequences = new LinkedHashMap<SequenceDocument, String>();
        List<String> failedSequences = new ArrayList<String>();

        List<SequenceDocument> docsToConsider = new ArrayList<SequenceDocument>();
        for (AnnotatedPluginDocument doc : docs) {
            PluginDocument pluginDoc = doc.getDocumentOrNull();
            // A list document may hold both sequence types; each type is added only when
            // filterType is that type or a supertype of it, so SequenceDocument.class takes both.
            if(DocumentType.isSequenceList(pluginDoc)) {
                if (filterType.isAssignableFrom(NucleotideSequenceDocument.class)) {
                    docsToConsider.addAll(((SequenceListDocument) pluginDoc).getNucleotideSequences());
                }

                if (filterType.isAssignableFrom(AminoAcidSequenceDocument.class)) {
                    docsToConsider.addAll(((SequenceListDocument) pluginDoc).getAminoAcidSequences());
                }
            } else if(pluginDoc == null || filterType.isAssignableFrom(pluginDoc.getClass())) {
                docsToConsider.add((SequenceDocument)pluginDoc);
            } else if(DocumentType.isAlignmentAndNotSequence(pluginDoc)) {
                SequenceAlignmentDocument alignment = (SequenceAlignmentDocument)doc.getDocumentOrNull();
                if (alignment != null) {
                    docsToConsider.addAll(alignment.getSequences());
                } else {
                    throw new DocumentOperationException("Could not load document " + doc.getName());
                }
            }
        }

        // Every gathered sequence is checked before any error is raised, so the message lists all
        // failing names and not just the first.
        for (SequenceDocument doc : docsToConsider) {
            String seq = getSequenceIfAllowed(doc, disallowedCharacters);
            if (seq != null) {
                sequences.put(doc, seq);
            } else {
                failedSequences.add(doc.getName());
            }
        }

        if (failedSequences.size() > 0) {
            // Example: two failing documents and disallowed list ['*'] give "...following
            // documents contain a *:" and then one name per line; with ['*', 'X'] the middle reads
            // "either * or X".
            String charactersString = joinWithConjunction(disallowedCharacters, false);
            StringBuilder errorMessage = new StringBuilder().append("Could not run operation because the following ")
                    .append(failedSequences.size() > 1 ? "documents contain " : "document contains ")
                    .append(disallowedCharacters.size() > 1 ? "either " : "a ")
                    .append(charactersString).append(":");
            for(String filename : failedSequences) {
                errorMessage.append("\n").append(filename);
            }

            throw new DocumentOperationException(errorMessage.toString());
        }

        // The map is wrapped read-only, so callers cannot add or remove sequences from it.
        return Collections.unmodifiableMap(sequences);
    }

    /**
     * Gets the sequence string from a SequenceDocument. If the String contains any of the disallowed Characters then
     * <code>null</code> is returned.
     */
    static String getSequenceIfAllowed(SequenceDocument seqDoc, List<Character> disallowedCharacters)
      throws DocumentOperationException {

        if (seqDoc != null) {
            // The sequence is upper-cased before the search, so a lowercase ASCII letter in the
            // disallowed list never matches, and an uppercase one also catches lowercase input.
            String sequence = seqDoc.getSequenceString().toUpperCase();

            for (Character character : disallowedCharacters) {
                // The first disallowed character found decides the result; an empty disallowed
                // list lets every non-null sequence through.
                if (sequence.indexOf(character) != -1) {
                    return null;
                }
            }

            return sequence;
        } else {
            throw new DocumentOperationException("Could not load document");
        }

    }

    /**
     * Gets a string containing the string forms of all elements in the list, separated by commas, with either "and"
     * or "or" (depending on <code>and</code>) before the last one.
     *
     * <b>e.g.</b>
     *
     * <code>joinWithConjunction(Arrays.asList("apples", "pears"), false)</code> will return "apples or pears"
     * <code>joinWithConjunction(Arrays.asList("apples", "pears"), true)</code> will return "apples and pears"
     * <code>joinWithConjunction(Arrays.asList("apples", "pears", "bananas"), true)</code> will return "apples, pears and bananas"
     *
     * @param items The items to join together
     * @param and   true if the conjunction applied to the strings is "and", otherwise "or".
     * @return The joined string
     */
    static String joinWithConjunction(List items, boolean and) {
        // The first item gets no separator; later items get ", " except the last, which gets the
        // conjunction. A single item comes back unchanged, and an empty list gives "".
        StringBuilder joined = new StringBuilder();
        boolean first = true;
        int size = items.size();
        for (int i = 0; i < size; i++) {
            String itemString = items.get(i).toString();
            if (!first) {
                if (i == size - 1) {
                    // With two items this branch runs at i == 1, so there is no comma, as in
                    // "apples or pears".
                    joined.append(and ? " and " : " or ");
                } else {
                    joined.append(", ");
                }
            } else {
                first = false;
            }

            joined.append(itemString);
        }

        return joined.toString();
    }

    /**
     * Splits the parent's progress into equal parts; for example, 4 steps gives each sub-task a
     * weight of 0.25.
     */
    public static CompositeProgressListener createCompositeProgressListener(int numEqualSteps, ProgressListener parent) {
        double[] steps = new double[numEqualSteps];
        double step = 1d / numEqualSteps;
        for (int i = 0; i < steps.length; i++) {
            steps[i] = step;
        }
        return new CompositeProgressListener(parent, steps);
    }

    /**
     * Wraps the tool's documentation link in a centred italic line for display under an
     * operation's options.
     */
    public static JComponent createCitationComponent(String toolName, boolean small) {
        return createHtmlPane("<center><i>Based on the EMBOSS tool " + getEmbossDocLink(toolName) + ".</i></center>", small);
    }

    public static String getEmbossDocLink(String toolName) {
        return "<a href=\"" + getEmbossDocUrl(toolName) + "\">" + toolName + "</a>";
    }
    
    public static String getEmbossDocUrl(String toolName) {
        return "http://emboss.sourceforge.net/apps/release/5.0/emboss/apps/" + toolName + ".html";
    }

    /**
     * Renders HTML in a transparent, read-only pane whose font family matches a default JLabel,
     * with clickable links.
     */
    public static JComponent createHtmlPane(String text, boolean smallFont) {
        JEditorPane htmlPane = new GTextPane();
        
        htmlPane.setContentType("text/html");
        
        //Set Font.
        Font font = (new JLabel()).getFont();
        // The font size is one point below the label font, or two when small; for example, a 13pt
        // label font gives 12pt, or 11pt when small.
        String bodyCSS = "<head><style type=\"text/css\">"+"body{font-family: "+
                font.getFamily() + "; " +
                "color:#000000; " +
                "font-size: " +  (font.getSize() - (smallFont ? 2 : 1)) + "pt; " +
                "}</style></head>";
        
        htmlPane.setText("<html>" + bodyCSS + text + "</html>");
        
        htmlPane.setOpaque(false);
        htmlPane.setEditable(false);
        htmlPane.addHyperlinkListener(new SimpleLinkListener());

        // The small variant has no padding; the normal one gets 5 pixels above and below.
        if (smallFont) {
            htmlPane.setBorder(new EmptyBorder(0, 0, 0, 0));
        } else {
            htmlPane.setBorder(new EmptyBorder(5, 0, 5, 0));
        }

        return htmlPane;
    }

    /**
     *
     * @param inputDocument The input document
     * @param outputSequences The sequences in the output
     * @param transferSuffixToName If not null, this suffix is appended to the names of the returned alignment or list documents
     * @param splitListBySequenceTypeInOriginalDocument If inputDocument is a {@link SequenceListDocument} and this is <code>true</code>,
     * only its amino acid sequences count towards the number of sequences in each returned document; otherwise its nucleotide
     * sequences count too.
     * @param grouped If <code>true</code>, each returned list document takes a contiguous run of outputSequences,
     * otherwise the sequences are distributed across the returned documents in turn
     * @return A list of the split documents
     * @throws DocumentOperationException If there was a problem converting the formats
     */
    public static List<AnnotatedPluginDocument> splitIntoDocuments(AnnotatedPluginDocument inputDocument, List<SequenceDocument> outputSequences,
                                                                   String transferSuffixToName, boolean splitListBySequenceTypeInOriginalDocument, boolean grouped)
            throws DocumentOperationException
    {
        // The input's type decides the shape of the output: plain sequences pass through one per
        // document, an alignment becomes one alignment, and a list is cut into several lists.
        PluginDocument document = inputDocument.getDocumentOrNull();
        if (document == null) {
            throw new DocumentOperationException("Could not load " + inputDocument.getName());
        }

        if(DocumentType.isSequence(document)) {
            return DocumentUtilities.createAnnotatedPluginDocuments(outputSequences);
        } else if(DocumentType.isAlignment(document)) {
            String resultDocName = inputDocument.getName();
            if (transferSuffixToName != null) {
                resultDocName += transferSuffixToName;
            }
            // All output sequences go into a single alignment named after the input plus the
            // optional suffix.
            return DocumentUtilities.createAnnotatedPluginDocuments(
                    new DefaultAlignmentDocument(outputSequences.toArray(new SequenceDocument[outputSequences.size()]), null, null, resultDocName));
        } else if(DocumentType.isSequenceList(document)) {
            SequenceListDocument originalListDoc = (SequenceListDocument)document;
            // Each output list takes as many sequences as the original list held of the counted
            // types. For example, 2 amino acid and 3 nucleotide sequences give 5 per document when
            // the flag is false, or 2 when it is true.
            int sequencesPerResultDocument = originalListDoc.getAminoAcidSequences().size();
            if (!splitListBySequenceTypeInOriginalDocument){
                sequencesPerResultDocument += originalListDoc.getNucleotideSequences().size();
            }
            // For example, 10 output sequences at 5 per document give 2 groups; with grouped
            // false, the first group takes indices 0, 2, 4, 6 and 8.
            List<List<SequenceDocument>> groupedSequencesForOutput = groupSequences(outputSequences, sequencesPerResultDocument, grouped);
            List<AnnotatedPluginDocument> resultDocuments = new ArrayList<AnnotatedPluginDocument>();
            for (List<SequenceDocument> oneGroup : groupedSequencesForOutput) {
                List<NucleotideSequenceDocument> nucSeqDocs = new ArrayList<NucleotideSequenceDocument>();
                List<AminoAcidSequenceDocument> aaSeqDocs = new ArrayList<AminoAcidSequenceDocument>();
                for (SequenceDocument sequenceDocument : oneGroup) {
                    // Each group is split back by type, because forBothSequenceTypes takes the
                    // nucleotide and amino acid sequences as separate lists.
                    if (sequenceDocument instanceof NucleotideSequenceDocument) {
                        nucSeqDocs.add((NucleotideSequenceDocument)sequenceDocument);
                    } else if (sequenceDocument instanceof AminoAcidSequenceDocument) {
                        aaSeqDocs.add((AminoAcidSequenceDocument)sequenceDocument);
                    }
                }
                DefaultSequenceListDocument listDocument = DefaultSequenceListDocument.forBothSequenceTypes(nucSeqDocs, aaSeqDocs);
                AnnotatedPluginDocument resultDocument = DocumentUtilities.createAnnotatedPluginDocument(listDocument);
                // Every list document gets the same name, the input's name plus the optional
                // suffix.
                resultDocument.setName(inputDocument.getName() + (transferSuffixToName == null ? "" : transferSuffixToName));
                resultDocuments.add(resultDocument);
            }
            return resultDocuments;
        } else {
            throw new IllegalArgumentException("inputDocument must contain either a SequenceDocument, SequenceAlignmentDocument or a SequenceListDocument");
        }
    }

    /**
     *
     * @param list All sequences that are to be grouped
     * @param step The number of elements in each group; <code>list.size()/step</code> groups are made.
     * @param grouped If <code>true</code>, each group holds contiguous elements of <code>list</code>:
     * (i*step .. i*step+step-1). Otherwise group i holds the elements at (i, i+n, i+2n, ...), where n is the number of groups.
     * @return <code>list</code> broken into groups
     */
    private static List<List<SequenceDocument>> groupSequences(List<SequenceDocument> list, int step, boolean grouped) {
        List<List<SequenceDocument>> result = new ArrayList<List<SequenceDocument>>();
        // Integer division sets the group count, so 7 sequences with step 3 make 2 groups of 3,
        // and the seventh sequence is placed in neither.
        int documentCount = list.size() / step;
        for (int i = 0; i < documentCount; i++) {
            List<SequenceDocument> group = new ArrayList<SequenceDocument>();
            result.add(group);
            for (int j = 0; j < step; j++) {
                int index;
                if (grouped) {
                    // Grouped mode takes consecutive runs; with step 3, group 1 takes indices 3, 4
                    // and 5.
                    index = i * step + j;
                } else {
                    // Interleaved mode strides by the group count; with 6 sequences and step 3
                    // there are 2 groups, so group 1 takes indices 1, 3 and 5.
                    index = i + documentCount * j;
                }
                SequenceDocument sequenceDocument = list.get(index);
                group.add(sequenceDocument);
            }
        }
        return result;
    }

}

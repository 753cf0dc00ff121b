/*
 * Helpers that let every test reach a plug-in job through one shared EmbossToolsHost. Each job is
 * given sequence documents read from FASTA resources and then a list of settings strings.
 */
package com.nordedex.plugins.emboss;

import com.nordedex.geneious.host.EmbossToolsHost;
import com.nordedex.geneious.publicapi.documents.AnnotatedPluginDocument;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Reaches the plug-in's jobs the way the host example does, on the FASTA files in src/test/resources. */
public class Jobs {
    /**
     * Shared by every test class, so each test sets any state it depends on, such as the Pro
     * licence, before it asks for a job.
     */
    public static final EmbossToolsHost host = new EmbossToolsHost(new File("target/host-plugin-folder"));

    public static EmbossToolsHost.Job job(String name, String fasta, String... settings) throws Exception {
        return job(name, documents(fasta, false, false), settings);
    }

    public static EmbossToolsHost.Job job(String name, List<AnnotatedPluginDocument> documents, String... settings) throws Exception {
        EmbossToolsHost.Job job = host.job(name, documents);
        // Settings are "name=value" strings, and a "--row" entry, as FuzzTest uses, starts a new
        // row of a table option.
        job.set(Arrays.asList(settings));
        return job;
    }

    public static List<AnnotatedPluginDocument> documents(String fasta, boolean alignment, boolean list) throws Exception {
        // The flags say whether the FASTA file is read as an alignment and whether it is read as
        // one sequence list.
        return EmbossToolsHost.readFasta(Collections.singletonList(resource(fasta)), alignment, list);
    }

    public static File resource(String name) throws Exception {
        // Class.getResource returns null for a missing resource, so an unknown file name fails
        // here with a NullPointerException.
        return new File(Jobs.class.getResource("/" + name).toURI());
    }

    public static String residues(AnnotatedPluginDocument document) {
        return ((SequenceDocument) document.getDocumentOrNull()).getSequenceString();
    }
}

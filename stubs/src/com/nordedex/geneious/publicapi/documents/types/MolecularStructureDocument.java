// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.documents.types;

import com.nordedex.geneious.publicapi.documents.PluginDocument;

public interface MolecularStructureDocument extends PluginDocument {
}

/*
 * Sets up the word-based dotplot method. The constructor adds one word-size option (default 10,
 * range 2 to 1000) and then calls loadOptions. getExtraArguments passes that value after the
 * -wordsize flag, along with -noboxit, for the dottup program.
 */
package com.nordedex.plugins.emboss.dotplot.data;

import com.nordedex.geneious.publicapi.plugin.Options;

import java.util.ArrayList;
import java.util.List;

public class WordBasedMethod extends EmbossLineSource {

    public WordBasedMethod(DotplotInput data) {
        super(data);

        Options.Option wordSize = options.addIntegerOption("wordSize","Word Size:",10 , 2, 1000 );
        wordSize.setDescription("<html>The size of the word (tuple) used when searching for matches.<br>Shorter words are more accurate, but run slower and use more memory.</html>");

        loadOptions();
    }

    @Override
    String getProgramName() {
        return "dottup";
    }

    public String getSensitivityLabel() {
        return "Low Sensitivity / Fast";
    }

    public String getSearchStyle() {
        return "word based";
    }

    @Override
    List<String> getExtraArguments() {
        List<String> extraArguments = new ArrayList<String>();

        extraArguments.add("-noboxit");
        extraArguments.add("-wordsize");
        extraArguments.add(options.getValue("wordSize") + "");

        return extraArguments;
    }

    /**
     * Ten times the tile size used by the sliding-window method.
     */
    @Override
    public int getDefaultTileSize() {
        return 50000;
    }
}

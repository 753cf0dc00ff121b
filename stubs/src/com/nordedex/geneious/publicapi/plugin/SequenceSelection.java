// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.plugin;

import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.utilities.Interval;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SequenceSelection {
    private final List<SelectionInterval> intervals;

    public SequenceSelection(SelectionInterval[] intervals) {
        this(Arrays.asList(intervals));
    }

    public SequenceSelection(List<SelectionInterval> intervals) {
        this.intervals = new ArrayList<SelectionInterval>(intervals);
    }

    public List<SelectionInterval> getIntervals() {
        return intervals;
    }

    public static class SelectionInterval {
        private final Interval residueInterval;
        private final SequenceDocument sequence;

        public SelectionInterval(Interval residueInterval, SequenceDocument sequence) {
            this.residueInterval = residueInterval;
            this.sequence = sequence;
        }

        public Interval getResidueInterval() {
            return residueInterval;
        }

        public SequenceDocument getSequence() {
            return sequence;
        }
    }
}

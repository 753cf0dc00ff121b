// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.implementations;

import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotation;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotationInterval;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.utilities.SequenceUtilities;

import java.util.ArrayList;
import java.util.List;

public class SequenceExtractionUtilities {
    public static SequenceDocument removeGaps(SequenceDocument sequence) {
        return SequenceUtilities.createSequenceDocument(SequenceUtilities.getSequenceType(sequence), sequence.getName(),
                sequence.getDescription(), SequenceUtilities.removeGaps(sequence.getSequenceString()).toString(), null);
    }

    /**
     * @param gappedSequence the residues with their gaps
     * @param annotations annotations whose intervals count residues of the sequence without its gaps
     * @return the annotations with intervals moved onto the gapped sequence
     */
    public static List<SequenceAnnotation> adjustAnnotationsForGaps(String gappedSequence, List<SequenceAnnotation> annotations) {
        SequenceGapInformation gaps = new SequenceGapInformation(gappedSequence);
        List<SequenceAnnotation> adjusted = new ArrayList<SequenceAnnotation>();
        for (SequenceAnnotation annotation : annotations) {
            List<SequenceAnnotationInterval> intervals = annotation.getIntervals();
            SequenceAnnotationInterval[] moved = new SequenceAnnotationInterval[intervals.size()];
            for (int i = 0; i < moved.length; i++) {
                SequenceAnnotationInterval interval = intervals.get(i);
                moved[i] = new SequenceAnnotationInterval(gaps.getGappedIndex(interval.getMinimumIndex() - 1) + 1,
                        gaps.getGappedIndex(interval.getMaximumIndex() - 1) + 1, interval.getDirection());
            }
            SequenceAnnotation copy = new SequenceAnnotation(annotation.getName(), annotation.getType(), moved);
            copy.getQualifiers().putAll(annotation.getQualifiers());
            adjusted.add(copy);
        }
        return adjusted;
    }
}

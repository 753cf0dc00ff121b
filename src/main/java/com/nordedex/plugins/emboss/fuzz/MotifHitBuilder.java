/*
 * Turns each hit line into annotations on the ungapped sequence: one for the whole hit, plus
 * "mismatch" annotations for runs where a letters-only motif disagrees with the target. For
 * reverse-strand searches the reported positions are mapped back to forward coordinates using the
 * ungapped length. Motif details are looked up in context.motifs by the matched text. Every
 * annotation from one hit gets the same "annotation group" qualifier, naming that text and the
 * interval.
 */
package com.nordedex.plugins.emboss.fuzz;

import com.nordedex.geneious.privateApi.NullIgnoringList;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotation;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceAnnotationInterval;
import com.nordedex.geneious.publicapi.documents.sequence.SequenceDocument;
import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;
import com.nordedex.geneious.publicapi.utilities.SequenceUtilities;

import java.util.ArrayList;
import java.util.List;

import jebl.evolution.sequences.AminoAcids;
import jebl.evolution.sequences.Nucleotides;
import jebl.evolution.sequences.SequenceType;
import jebl.evolution.sequences.State;

class MotifHitBuilder {
    private final SequenceDocument sequenceDocument;
    private final boolean reverse;
    private final FuzzRunner context;
    private final CharSequence ungappedSequence;
    /**
     * -1 marks a forward search; otherwise this holds the ungapped length used to flip
     * coordinates.
     */
    private final int sequenceLength;

    MotifHitBuilder(SequenceDocument sequenceDocument, boolean reverse, FuzzRunner context) {
        this.sequenceDocument = sequenceDocument;
        this.reverse = reverse;
        this.context = context;
        // Gaps are removed so hit positions index raw residues; positions are 1-based, as
        // extractSlice subtracts 1.
        this.ungappedSequence = SequenceUtilities.removeGaps(sequenceDocument.getSequenceString());
        sequenceLength = !reverse ? -1 : ungappedSequence.length();
    }



    List<SequenceAnnotation> createAnnotations(String outputString) throws DocumentOperationException {
        List<SequenceAnnotation> annotations = new ArrayList<SequenceAnnotation>();

        FuzzResultLine line = new FuzzResultLine(outputString);
        SequenceAnnotationInterval hitInterval = toInterval(line.getFrom(), line.getTo());
        if(hitInterval.getMinimumIndex() > ungappedSequence.length() || hitInterval.getMaximumIndex() <= 0) {
            return annotations; //the hit lies outside the sequence, so skip this one
        }
        String matchedText = line.getMatchedText();
        // If no motif is registered under the matched text, the line produces no annotations.
        MotifInfo info = context.motifs.get(matchedText);
        if(info != null) {
            annotations.add(buildHitAnnotation(hitInterval, info, line));
            // Mismatch annotations follow the hit annotation in the returned list.
            annotations.addAll(scanInterval(hitInterval, info));
            for(SequenceAnnotation sa : annotations) {
                sa.addQualifier("annotation group", matchedText + ": " + hitInterval.toString());
            }
        }
        return annotations;
    }

    /**
     * scans the hit looking for mismatches
     */
    private List<SequenceAnnotation> scanInterval(SequenceAnnotationInterval hitInterval, MotifInfo info) {
        List<SequenceAnnotation> result = new NullIgnoringList<SequenceAnnotation>();
        CharSequence targetSlice = extractSlice(hitInterval);
        int offset = 0;
        // Each step moves ahead one position when no mismatch starts at offset, or past the whole
        // mismatch run when one does, so runs never overlap.
        while(targetSlice != null && offset < targetSlice.length()) {
            SequenceAnnotation annotation = mismatchAt(info, targetSlice, hitInterval.getFrom(), offset);
            offset += annotation == null ? 1 : annotation.getIntervals().get(0).getLength();
            result.add(annotation);
        }
        return result;
    }


    private SequenceAnnotation mismatchAt(MotifInfo info, CharSequence target, int from, int offset) {
        String motif = info.pattern;
        // Only plain-letter motifs are compared; motifs with PROSITE syntax such as brackets or
        // counts get no mismatch annotations.
        if(!motif.matches("^[a-zA-Z]+$")) {
            return null;
        }
        // Motif and target are read at the same index, starting at offset, and consecutive
        // mismatching motif letters are collected until the first match, so the slice must line up
        // with the motif's first letter.
        MismatchExtent extent = new MismatchExtent(motif, target, offset);
        String mismatch = extent.getMismatch();
        // MotifInfo stores patterns as DNA, so an RNA motif's letters are turned back from T to U.
        if(info.rna) {
            mismatch = mismatch.replace("T", "U");
        }
        if("".equals(mismatch)) {
            return null;
        }
        SequenceAnnotation result = createMismatchAnnotation(from, offset, mismatch);
        result.addQualifier("Motif", info.pattern);
        return result;
    }

    private class MismatchExtent {
        StringBuilder mismatch = new StringBuilder();
        private final String motif;
        private final CharSequence target;

        MismatchExtent(String motif, CharSequence target, int offset) {
            this.motif = motif;
            this.target = target;
            for(int i = offset; i < motif.length(); i++) {
                if(mismatchesAt(i)) {
                    mismatch.append(motif.charAt(i));
                }else {
                    break;
                }
            }
        }

        String getMismatch() {
            return mismatch.toString();
        }

        private boolean mismatchesAt(int i) {
            State motifState = getState(motif.charAt(i));
            State targetState = getState(target.charAt(i));
            // A letter with no known state on either side counts as a mismatch; otherwise it is a
            // mismatch unless the motif state is assignable from the target state.
            return motifState == null || targetState == null || !SequenceUtilities.isStateAssignableFrom(motifState, targetState);
        }
    }

    /**
     * builds a CharSequence representing the aligned region of the target sequence
     */
    private CharSequence extractSlice(SequenceAnnotationInterval offsetInterval) {
        CharSequence targetSlice;
        // If the hit runs past the end, the slice wraps around: with length 10 and interval 9..12
        // it takes residues 9..10, then the first 2 residues.
        if (offsetInterval.getMaximumIndex() > ungappedSequence.length()) { // circular sequence
            targetSlice = ungappedSequence.subSequence(offsetInterval.getMinimumIndex() - 1, ungappedSequence.length()).toString();
            targetSlice += ungappedSequence.subSequence(0, (offsetInterval.getLength() - targetSlice.length())).toString();
        } else {
            try {
                targetSlice = ungappedSequence.subSequence(offsetInterval.getMinimumIndex() - 1, offsetInterval.getMaximumIndex());
            } catch (StringIndexOutOfBoundsException e) {
                //don't add any mismatches
                targetSlice = null;
            }
        }
        // A hit whose from is greater than its to is reverse-complemented so that it lines up with
        // the motif.
        if(targetSlice != null && offsetInterval.getFrom() > offsetInterval.getTo()) {
            targetSlice = SequenceUtilities.reverseComplement(targetSlice);
        }
        return targetSlice;
    }


    private SequenceAnnotation buildHitAnnotation(SequenceAnnotationInterval interval, MotifInfo info, FuzzResultLine line) throws DocumentOperationException {
        String type = info.annotationType;
        // primer_bind hits on the reverse strand get a separate type.
        if (reverse && type.equals("primer_bind")) {
            type = "primer_bind_reverse";
        }
        SequenceAnnotation result = new SequenceAnnotation(info.name, type, new SequenceAnnotationInterval[] {interval});
        int mismatches = line.getMismatches();
        result.addQualifier("Mismatches", mismatches+"");
        // Identity is based on the hit length: 10 residues with 1 mismatch gives 90.
        result.addQualifier("% Identity", percentIdentity(interval.getLength(), mismatches));
        result.addQualifier("Motif", info.pattern);
        return result;
    }


    private SequenceAnnotation createMismatchAnnotation(int hitStart, int offset, String mismatch) {
        return new SequenceAnnotation(mismatch, "mismatch", new SequenceAnnotationInterval[] {
                createInterval(hitStart, offset, mismatch.length())
        });
    }

    private SequenceAnnotationInterval createInterval(int hitStart, int offset, int mismatchLength) {
        // Forward offsets count up from hitStart and reverse offsets count down; with reverse,
        // hitStart 50, offset 2 and length 3 the ends are 48 and 46, giving interval 46..48.
        int direction = sequenceLength == -1 ? +1 : -1;
        int start = hitStart + offset * direction;
        int end = hitStart + (offset + mismatchLength - 1) * direction;
        return new SequenceAnnotationInterval(Math.min(start, end), Math.max(start, end), SequenceAnnotationInterval.Direction.none);
    }



    private static String percentIdentity(int hitLength, int mismatches) {
        double percentIdentity = 100 * (double) (hitLength - mismatches) / hitLength;
        // Whole percentages print without a decimal part (90.0 becomes "90"); one mismatch in 3
        // gives "66.66666666666667".
        if (percentIdentity == (int) percentIdentity) {
            return Integer.toString((int) percentIdentity);
        } else {
            return percentIdentity + "";
        }
    }

    private SequenceAnnotationInterval toInterval(int from, int to) {
        int start = from;
        int end = to;
        // On the reverse strand with length 100, from 5 and to 10 become 96 and 91; if the end
        // falls to 0 or below, both ends shift up by the length (from 98, to 101 gives 103..100)
        // so the hit wraps past the end.
        if (sequenceLength != -1) {
            // need to transform start and end
            start = rangeLength(from, sequenceLength);
            end = rangeLength(to, sequenceLength);

            if (end <= 0) {
                start += sequenceLength;
                end += sequenceLength;
            }
        }
        return new SequenceAnnotationInterval(start, end);
    }

    private static int rangeLength(int from, int to) {
        return to - from + 1;
    }


    private State getState(char c) {
        // Picks the nucleotide or amino-acid state table from the document's sequence type.
        if (SequenceUtilities.getSequenceType(sequenceDocument) == SequenceType.NUCLEOTIDE) {
            return Nucleotides.getState(c);
        } else {
            return AminoAcids.getState(c);
        }
    }


}

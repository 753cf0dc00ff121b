// Stand-in for the Geneious host API, written from this plug-in's calls.
package com.nordedex.geneious.publicapi.documents.sequence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SequenceAnnotation {
    private final String name;
    private final String type;
    private final List<SequenceAnnotationInterval> intervals = new ArrayList<SequenceAnnotationInterval>();
    private final Map<String, String> qualifiers = new LinkedHashMap<String, String>();

    public SequenceAnnotation(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public SequenceAnnotation(String name, String type, SequenceAnnotationInterval[] intervals) {
        this(name, type);
        this.intervals.addAll(Arrays.asList(intervals));
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public void addInterval(int from, int to) {
        addInterval(new SequenceAnnotationInterval(from, to));
    }

    public void addInterval(SequenceAnnotationInterval interval) {
        intervals.add(interval);
    }

    public List<SequenceAnnotationInterval> getIntervals() {
        return intervals;
    }

    public void addQualifier(String name, String value) {
        qualifiers.put(name, value);
    }

    public Map<String, String> getQualifiers() {
        return qualifiers;
    }

    public String getQualifierValue(String name) {
        return qualifiers.get(name);
    }
}

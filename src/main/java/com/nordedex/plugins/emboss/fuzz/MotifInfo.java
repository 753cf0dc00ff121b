/*
 * Describes one search motif built from a PrositeMotifOptions record. It holds the display name
 * with whitespace runs collapsed to one space, the annotation type, the pattern converted to DNA
 * letters, the mismatch allowance, and whether the pattern was entered as RNA. equals and hashCode
 * use only name, pattern and mismatches; annotationType and rna are left out.
 */
package com.nordedex.plugins.emboss.fuzz;

import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;
import com.nordedex.geneious.publicapi.utilities.SequenceUtilities;

class MotifInfo {
    final String name;
    final String annotationType;
    final String pattern;
    final int mismatches;
    final boolean rna;

    MotifInfo(String name,
              String annotationType,
              String pattern,
              int mismatches) throws DocumentOperationException {
        // Checked on the pattern as entered, before toDna replaces it in the pattern field.
        this.rna = SequenceUtilities.isRna(pattern);
        this.name = name.replaceAll("\\s+", " ");
        this.annotationType = annotationType;
        this.pattern = toDna(pattern);
        this.mismatches = mismatches;
    }

    MotifInfo(PrositeMotifOptions options) throws DocumentOperationException {
        // The name is trimmed before whitespace is collapsed, so leading and trailing spaces
        // vanish rather than becoming a single space.
        this(options.getAnnotationName().trim(),
                options.getAnnotationType(),
                options.getMotif(),
                options.getMismatches());
    }

    private static String toDna(String pattern) {
        return SequenceUtilities.asDna(pattern).toString();
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MotifInfo info = (MotifInfo) o;

        if (mismatches != info.mismatches) return false;
        if (pattern != null ? !pattern.equals(info.pattern) : info.pattern != null) return false;
        if (name != null ? !name.equals(info.name) : info.name != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (pattern != null ? pattern.hashCode() : 0);
        result = 31 * result + mismatches;
        return result;
    }
}

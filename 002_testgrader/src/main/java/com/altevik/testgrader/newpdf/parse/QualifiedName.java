/*
 * A dotted name held as an array of parts, compared and hashed by the parts' contents.
 */
package com.altevik.testgrader.newpdf.parse;

import com.altevik.testgrader.model.inputs.InputValue;
import com.altevik.testgrader.newpdf.score.ExamUtils;

import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

public final class QualifiedName implements InputValue {

    private final String[] parts;
    
    public QualifiedName(String[] parts) {
        super();
        this.parts = parts;
    }

    public final String[] getParts() {
        return parts;
    }
    
    public final String getLast() {
        // Null or empty parts give an empty string rather than an index error.
        return ArrayUtils.isEmpty(parts) ? "" : parts[parts.length - 1];
    }
    
    @Override
    public final int contentHash() {
        // Uses ExamUtils.hashStrings on the parts, not the hashCode below.
        return ExamUtils.hashStrings(parts);
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        // Arrays.hashCode keeps this consistent with the Arrays.equals test in equals.
        result = prime * result + Arrays.hashCode(parts);
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof QualifiedName))
            return false;
        QualifiedName other = (QualifiedName) obj;
        if (!Arrays.equals(parts, other.parts))
            return false;
        return true;
    }

    @Override
    public final String toString() {
        // Parts a, b and c print as a.b.c.
        return String.join(".", parts);
    }
    
}

/*
 * Pairs a QuestionNumber with a primary flag; both take part in equality, in both hashes and in
 * the printed form.
 */
package com.altevik.testgrader.model.inputs;

import com.altevik.testgrader.newpdf.score.ExamUtils;

public final class QuestionRef implements InputValue {
    
    private final QuestionNumber inner;
    /**
     * Kept beside the number rather than inside it, so the same QuestionNumber can appear in a
     * primary and a non-primary reference, and those two references are not equal.
     */
    private final boolean primary;
    
    public QuestionRef(QuestionNumber inner, boolean primary) {
        this.inner = inner;
        this.primary = primary;
    }
    
    public final QuestionNumber getNumber() {
        return inner;
    }
    
    public final boolean isPrimary() {
        return primary;
    }
    
    @Override
    public final int contentHash() {
        // Folds the flag first and the number second as (31 + flagHash) * 31 + numberHash, with a
        // null number counting as 0.
        return (31 + ExamUtils.hashBoolean(primary)) * 31 //
                + (inner == null ? 0 : inner.contentHash());
    }
    
    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        // 1231 and 1237 are the constants Boolean.hashCode uses for true and false.
        result = prime * result + (primary ? 1231 : 1237);
        result = prime * result + ((inner == null) ? 0 : inner.hashCode());
        return result;
    }
    
    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof QuestionRef))
            return false;
        QuestionRef other = (QuestionRef) obj;
        if (primary != other.primary)
            return false;
        if (inner == null) {
            if (other.inner != null)
                return false;
        } else if (!inner.equals(other.inner))
            return false;
        return true;
    }
    
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        
        sb.append(inner);
        // Number 12 prints as "12" when primary and as "12(m)" otherwise; a null number prints as
        // "null".
        if (!primary)
            sb.append("(m)");
        
        return sb.toString();
    }
}

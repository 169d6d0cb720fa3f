/*
 * Wraps one int question number as an InputValue that is compared and hashed by that number alone.
 */
package com.altevik.testgrader.model.inputs;

public final class QuestionNumber implements InputValue {
    private final int value;
    
    public QuestionNumber(int value) {
        this.value = value;
    }
    
    public final int getValue() {
        return value;
    }
    
    @Override
    public final int contentHash() {
        // The content hash is the number itself, so 7 hashes to 7 here while hashCode gives 31 + 7
        // = 38.
        return value;
    }
    
    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + value;
        return result;
    }
    
    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof QuestionNumber))
            return false;
        QuestionNumber other = (QuestionNumber) obj;
        if (value != other.value)
            return false;
        return true;
    }
    
    @Override
    public final String toString() {
        // Prints only the decimal number; for example, 12 becomes "12".
        StringBuilder sb = new StringBuilder();
        
        sb.append(value);
        
        return sb.toString();
    }
}

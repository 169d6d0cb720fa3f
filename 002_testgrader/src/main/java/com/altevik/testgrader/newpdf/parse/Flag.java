/*
 * Holds a non-blank flag name normalized by trimming and lower-casing, so " Bold " and "bold"
 * build equal flags with equal hash codes. Blank or null input throws IllegalArgumentException.
 */
package com.altevik.testgrader.newpdf.parse;

import org.apache.commons.lang3.StringUtils;

public final class Flag {
    private final String value;

    public Flag(String flag) {
        if (StringUtils.isBlank(flag))
            throw new IllegalArgumentException("Flag cannot be blank.");

        value = flag.trim().toLowerCase();
    }

    public final String getValue() {
        return value;
    }

    @Override
    public final int hashCode() {
        int prime = 31;
        int result = 1;
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Uses instanceof rather than a class comparison; since the class is final, the two tests
        // agree.
        if (!(obj instanceof Flag)) {
            return false;
        }
        Flag other = (Flag) obj;
        if (value == null) {
            if (other.value != null) {
                return false;
            }
        } else if (!value.equals(other.value)) {
            return false;
        }
        return true;
    }

    @Override
    public final String toString() {
        // Returns the normalized text, so the output shows the trimmed lower-case name rather than
        // the original input.
        return value;
    }

}

/*
 * Wraps a format version number and accepts only values within 1E-4 of 0.1; any other value makes
 * the constructor throw IllegalArgumentException, so no instance with an unsupported version
 * exists. Equality and hashing compare the exact bit pattern of the stored double, so two accepted
 * values such as 0.1 and 0.10005 are unequal.
 */
package com.altevik.testgrader.newpdf.parse;

import org.apache.commons.math3.util.Precision;

/**
 * Provides format version extracted from the format-info block of a parsed
 * format.
 */
public final class DocumentVersion {
    /**
     * Supported documents version.
     */
    public static final DocumentVersion SUPPORTED_VERSION = new DocumentVersion(0.1);

    private final double versionNum;

    public DocumentVersion(double versionNum) {
        this.versionNum = versionNum;
        // Compares with a tolerance rather than ==; for example, 0.2 differs from 0.1 by 0.1,
        // which exceeds 1E-4, so it is rejected.
        if (!Precision.equals(versionNum, 0.1, 1E-4d)) {
            throw new IllegalArgumentException("Version number \"" + versionNum + "\" is not supported.");
        }
    }

    public final double getVersionNum() {
        return versionNum;
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        long temp;
        temp = Double.doubleToLongBits(versionNum);
        // Folds the 64-bit pattern into an int by XORing its high and low halves, matching the
        // bitwise comparison in equals.
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DocumentVersion other = (DocumentVersion) obj;
        if (Double.doubleToLongBits(versionNum) != Double.doubleToLongBits(other.versionNum))
            return false;
        return true;
    }

    @Override
    public final String toString() {
        return "FormattedDocumentVersion [versionNum=" + versionNum + "]";
    }

}

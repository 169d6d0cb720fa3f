/*
 * Holds the outcome of a PDF generation run: a success flag, the managers for missing characters
 * and missing fonts, and the list of input definitions. Those four are fixed at construction. The
 * model-updated flag is the only mutable field and is set afterwards through setModelUpdated.
 * equals and hashCode cover all five fields, so changing that flag changes both equality and hash.
 */
package com.altevik.testgrader.newpdf.format;

import com.altevik.testgrader.model.inputs.InputDefn;
import com.altevik.testgrader.newpdf.font.MissingCharsManager;
import com.altevik.testgrader.newpdf.font.MissingFontsManager;

import java.util.Collections;
import java.util.List;

public final class PDFGenResult {

    /**
     * A shared failed result with no managers and an empty immutable list; because modelUpdated is
     * mutable, setModelUpdated on EMPTY changes it for every user of the constant.
     */
    public static final PDFGenResult EMPTY = new PDFGenResult(false, null, null, Collections.emptyList());

    //======================================================
    // Instance Variables
    //======================================================

    private final boolean           success;
    private final MissingCharsManager missingChars;
    private final MissingFontsManager missingFonts;

    /**
     * Stored as passed, so this result and the caller share the same list instance.
     */
    private final List<InputDefn>   inputDefns;

    /**
     * Starts false and is not touched by the constructor.
     */
    private boolean                 modelUpdated = false;

    //======================================================
    // Constructor
    //======================================================

    public PDFGenResult(boolean isSuccess,
                        MissingCharsManager missingChars2,
                        MissingFontsManager missingFonts,
                        List<InputDefn> inputDefnList) {
        super();
        this.success = isSuccess;
        this.missingChars = missingChars2;
        this.missingFonts = missingFonts;
        this.inputDefns   = inputDefnList;
    }

    //======================================================
    // Getter
    //======================================================

    public final boolean isSuccess() {
        return success;
    }

    public final MissingCharsManager getMissingChars() {
        return missingChars;
    }

    public final boolean hasMissingChars() {
        // Null-safe, so a result built without a manager, such as EMPTY, reports no missing
        // characters.
        return (missingChars != null && missingChars.hasMissingChars());
    }

    public final MissingFontsManager getMissingFonts() {
        return missingFonts;
    }

    public final boolean hasMissingFonts() {
        // Null-safe in the same way, returning false when no fonts manager was given.
        return (missingFonts != null && missingFonts.hasMissingFonts());
    }

    public final List<InputDefn> getInputDefns() {
        return inputDefns;
    }

    //=====================================================
    // Methods
    //=====================================================

    public final boolean isModelUpdated() {
        return modelUpdated;
    }

    public final void setModelUpdated(boolean isModified) {
        this.modelUpdated = isModified;
    }

    /** {@inheritDoc} */
    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        // Multiplies by 31 at each step; booleans contribute 1231 or 1237 and null fields
        // contribute 0, matching the null handling in equals.
        result = prime * result + ((inputDefns == null) ? 0 : inputDefns.hashCode());
        result = prime * result + (modelUpdated ? 1231 : 1237);
        result = prime * result + (success ? 1231 : 1237);
        result = prime * result + ((missingChars == null) ? 0 : missingChars.hashCode());
        result = prime * result + ((missingFonts == null) ? 0 : missingFonts.hashCode());
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The class is final, so this instanceof check means only PDFGenResult objects can compare
        // equal.
        if (!(obj instanceof PDFGenResult))
            return false;
        PDFGenResult other = (PDFGenResult) obj;
        // Two null fields count as equal; null against non-null does not.
        if (inputDefns == null) {
            if (other.inputDefns != null)
                return false;
        } else if (!inputDefns.equals(other.inputDefns))
            return false;
        if (modelUpdated != other.modelUpdated)
            return false;
        if (success != other.success)
            return false;
        if (missingChars == null) {
            if (other.missingChars != null)
                return false;
        } else if (!missingChars.equals(other.missingChars))
            return false;
        if (missingFonts == null) {
            if (other.missingFonts != null)
                return false;
        } else if (!missingFonts.equals(other.missingFonts))
            return false;
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        // The labels use the constructor's parameter names isSuccess, inputDefnList and
        // isModelUpdated rather than the field names.
        builder.append("PDFGenResult [isSuccess=");
        builder.append(success);
        builder.append(", missingChars=");
        builder.append(missingChars);
        builder.append(", missingFonts=");
        builder.append(missingFonts);
        builder.append(", inputDefnList=");
        builder.append(inputDefns);
        builder.append(", isModelUpdated=");
        builder.append(modelUpdated);
        builder.append("]");
        return builder.toString();
    }

}

package com.altevik.testgrader.omr;

/**
 * An exception specific to processing an OMR form.
 */
public final class OmrException extends Exception {
    /**
     * Leaves the detail message null.
     */
    public OmrException() {
    }

    /**
     * The message becomes the detail message returned by getMessage().
     */
    public OmrException(final String message) {
        super(message);
    }
}

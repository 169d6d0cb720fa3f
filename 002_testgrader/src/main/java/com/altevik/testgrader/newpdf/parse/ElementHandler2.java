package com.altevik.testgrader.newpdf.parse;

import com.altevik.testgrader.newpdf.formats.ObjectBuilder;

/**
 * A single-method callback over an ObjectBuilder of T, so a lambda can implement it.
 */
public interface ElementHandler2<T> {
    /**
     * Handles the specified builder.
     * 
     * @param value
     *      the builder to handle.
     */
    public void handle(ObjectBuilder<T> value);
}

package com.altevik.testgrader.model.inputs;

import com.altevik.testgrader.newpdf.parse.QualifiedName;

import java.awt.geom.Rectangle2D;

/**
 * An input area on an exam page.
 * <p>
 * Immutable.
 */
public interface InputElement extends InputValue
{
    /**
     * The bounding rectangle for the input element.
     */
    public Rectangle2D getBounds();

    /**
     * The type of input element.
     */
    public InputElemType getType();

    /**
     * The page that owns this input element.
     */
    public QualifiedName getPage();

    /**
     * Get a hash value of the contents of this input element.
     *
     * @return A hash for this input element's contents.
     */
    @Override
    public int contentHash();
}

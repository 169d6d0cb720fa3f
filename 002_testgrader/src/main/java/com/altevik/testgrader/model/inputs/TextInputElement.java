/*
 * A RectInputElement whose type is always TEXT_INPUT. The constructor supplies that type, so
 * callers pass only the path and the bounds.
 */
package com.altevik.testgrader.model.inputs;

import com.altevik.testgrader.newpdf.parse.QualifiedName;

import java.awt.geom.Rectangle2D;

public final class TextInputElement extends RectInputElement {
    public static final InputElemType elemType = InputElemType.TEXT_INPUT;
    
    public TextInputElement(QualifiedName nodePath, Rectangle2D bounds) {
        super(elemType, nodePath, bounds);
    }
}

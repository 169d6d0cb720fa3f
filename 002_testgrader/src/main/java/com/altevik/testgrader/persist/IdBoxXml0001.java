/*
 * Stores one IdBox as its bounds, wrapped in RectangleXml, and its empty flag. The IdBox
 * constructor fills both, and toModel rebuilds an IdBox from the same two values.
 */
package com.altevik.testgrader.persist;

import com.altevik.testgrader.model.IdBox;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class IdBoxXml0001
{
    @Element private RectangleXml bounds;
    @Element private boolean      isEmpty;

    public IdBoxXml0001() { }

    public IdBoxXml0001(IdBox idBoxes) {
        bounds = new RectangleXml(idBoxes.getBounds());
        isEmpty = idBoxes.isEmpty();
    }

    public final IdBox toModel() {
        return new IdBox(bounds.toRectangle(), isEmpty);
    }
}

/*
 * Stores an AWT Rectangle's integer position and size as XML elements and builds a new Rectangle
 * from them on load, so the loaded object is a separate copy of the saved values.
 */
package com.altevik.testgrader.persist;

import java.awt.Rectangle;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class RectangleXml {

    @Element
    private int x;

    @Element
    private int y;

    @Element
    private int width;

    @Element
    private int height;

    public RectangleXml() {
    }

    public RectangleXml(Rectangle rectangle) {
        x = rectangle.x;
        y = rectangle.y;
        width = rectangle.width;
        height = rectangle.height;
    }

    public final Rectangle toRectangle() {
        return new Rectangle(x, y, width, height);
    }
}

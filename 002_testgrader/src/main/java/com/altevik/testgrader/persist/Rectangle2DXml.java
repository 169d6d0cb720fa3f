/*
 * Copies a Rectangle2D's x, y, width and height into double elements and rebuilds a
 * Rectangle2D.Double from them. Whatever subclass was saved, for example a Rectangle2D.Float,
 * comes back as that Double type.
 */
package com.altevik.testgrader.persist;

import java.awt.geom.Rectangle2D;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class Rectangle2DXml {

    @Element
    private double x;

    @Element
    private double y;

    @Element
    private double width;

    @Element
    private double height;

    public Rectangle2DXml() {
    }

    public Rectangle2DXml(Rectangle2D rectangle) {
        x = rectangle.getX();
        y = rectangle.getY();
        width = rectangle.getWidth();
        height = rectangle.getHeight();
    }

    public final Rectangle2D toRectangle2D() {
        return new Rectangle2D.Double(x, y, width, height);
    }
}

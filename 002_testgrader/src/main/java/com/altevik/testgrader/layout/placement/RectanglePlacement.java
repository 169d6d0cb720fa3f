/*
 * Shifts rectangles vertically in place while keeping their size.
 */
package com.altevik.testgrader.layout.placement;

import java.awt.geom.Rectangle2D;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RectanglePlacement {

    private static final Logger log = LoggerFactory.getLogger(RectanglePlacement.class);

    private RectanglePlacement() {
    }

    public static Rectangle2D alignBottom(Rectangle2D r, int bottom) {
        Rectangle2D.Double rd = (Rectangle2D.Double) r;
        // Puts maxY at the position: bottom=700000 and height=50.0 give y=650.0.
        rd.y = (bottom / 1000.0) - rd.height;
        return r;
    }

}

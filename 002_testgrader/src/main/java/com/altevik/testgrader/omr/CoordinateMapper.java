/*
 * Converts rectangles from a bottom-up source coordinate space into pixel rectangles on a page
 * image, using separate X and Y scales fixed at construction.
 */
package com.altevik.testgrader.omr;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

public final class CoordinateMapper {
    private static final double POINTS_PER_INCH = 72.0;

    private final int pageHeight;
    private final double xScale;
    private final double yScale;

    public CoordinateMapper(final Dimension marginRect, final int pixelWidth, final int pixelHeight) {
        this.pageHeight = pixelHeight;
        // Pixels per source unit, for example 1224 pixels over width 612000 gives 2.0, so x = 100
        // maps to pixel 200.
        this.xScale = pixelWidth * 1000.0 / marginRect.width;
        this.yScale = pixelHeight * 1000.0 / marginRect.height;
    }

    public final Rectangle toPixelRect(final Rectangle2D srcRect) {
        // Y is flipped using the top edge (maxY); width and height are only scaled.
        return new Rectangle(
            toPixelX(srcRect.getX()),
            pageHeight - toPixelY(srcRect.getMaxY()),
            toPixelX(srcRect.getWidth()),
            toPixelY(srcRect.getHeight())
        );
    }

    public final int toPixelX(final double x) {
        return (int) Math.round(x * this.xScale);
    }

    private int toPixelY(final double y) {
        return (int) Math.round(y * this.yScale);
    }

    public final Point getInchSizePixels() {
        // Pixels spanned by 72 source units on each axis.
        return new Point((int) Math.round(this.xScale * POINTS_PER_INCH), (int) Math.round(this.yScale * POINTS_PER_INCH));
    }
}

/*
 * Turns a PointRegion into a bit matrix the size of its bounding box. Pixels are tested by
 * coordinates relative to that box and can be mapped back to image coordinates. Set pixels read as
 * black, or gray 0, and the rest as white, or gray 1.
 */
package com.altevik.testgrader.omr.region;

import com.google.common.collect.Lists;
import com.altevik.testgrader.omr.Coordinate;
import com.altevik.testgrader.omr.ImageSource;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.BitSet;
import java.util.List;

/**
 * This class implements a boolean pixel matrix from a PointRegion.
 */
public class MaskImage implements ImageSource {

    private PointRegion region;
    private Rectangle bounds;
    private final BitSet bits;

    public MaskImage(PointRegion region) {
        this.region = region;
        this.bounds = region.getBounds();
        int numBits = this.bounds.width * bounds.height;

        this.bits = new BitSet(numBits);

        for (Coordinate coordinate : region) {
            int x = coordinate.getX();
            int y = coordinate.getY();

            Point pt = new Point(x - this.bounds.x, y - this.bounds.y);
            // Bits are row-major relative to the box corner: with bounds at (10,20) and width 5,
            // point (12,22) becomes local (2,2), which is bit 2*5+2 = 12.
            this.bits.set(pt.y * this.bounds.width + pt.x);
        }
    }

    @Override
    public final int getWidth() {
        return this.bounds.width;
    }

    @Override
    public final int getHeight() {
        return this.bounds.height;
    }

    @Override
    public int getArgb(int x, int y) {
        return isSet(x, y) ?
            Color.BLACK.getRGB() :
            Color.WHITE.getRGB();
    }

    @Override
    public double getGray(int x, int y) {
        return isSet(x, y) ? 0d : 1.0d;
    }

    @Override
    public final Point getPoint(int x, int y) {
        // Reverses the constructor's offset, so local (2,2) maps back to (12,22).
        return new Point(x + this.bounds.x, y + this.bounds.y);
    }

    /**
     * x and y are local to the bounds, not image coordinates.
     */
    public final boolean isSet(int x, int y) {
        return this.bits.get(y * this.bounds.width + x);
    }

    /**
     * Reads local's points as mask coordinates and shifts each into image coordinates.
     */
    public final PointRegion toGlobal(PointRegion local) {
        List<Point> global = Lists.newLinkedList();

        for (Point point : local.getPoints()) {
            global.add(getPoint(point.x, point.y));
        }
        return new PointRegion(global);
    }
}

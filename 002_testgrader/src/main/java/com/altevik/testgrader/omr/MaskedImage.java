package com.altevik.testgrader.omr;

import java.awt.Color;
import java.awt.Point;

/**
 * Wraps an ImageSource and masks off areas outside the form grid. Points are
 * shifted vertically along the bottom grid line before being read.
 */
public final class MaskedImage implements ImageSource {
    private final ImageSource window;
    private final GridLines mask;

    /**
     * Constructor.
     *
     * @param source The image source.
     * @param mask   The grid form, which defines the visible region.
     */
    public MaskedImage(final ImageSource source, final GridLines mask) {
        // Reads go through the grid's outer rectangle, so (0, 0) here is that rectangle's top-left
        // corner.
        this.window = new SubImage(source, mask.getOuterRect());
        this.mask = mask;
    }

    @Override
    public final int getWidth() {
        return this.window.getWidth();
    }

    @Override
    public final int getHeight() {
        return this.window.getHeight();
    }

    @Override
    public final int getArgb(final int x, final int y) {
        // The point must lie in the mask both before and after the vertical shift. If either test
        // fails the result is white, so a shift can't pull in pixels from outside the mask.
        final Point pt = getPoint(x, y);
        if (this.mask.containsPoint(pt)) {
            final int offset = computeOffset(pt);
            pt.y += offset;
            if (this.mask.containsPoint(pt)) {
                return this.window.getArgb(x, y + offset);
            }
        }

        return Color.WHITE.getRGB();
    }

    @Override
    public final double getGray(final int x, final int y) {
        final Point pt = getPoint(x, y);
        if (this.mask.containsPoint(pt)) {
            final int offset = computeOffset(pt);
            pt.y += offset;
            if (this.mask.containsPoint(pt)) {
                return this.window.getGray(x, y + offset);
            }
        }

        // 1.0 is the gray value returned for masked-off pixels, matching the white ARGB in
        // getArgb.
        return 1.0;
    }

    /**
     * Computes the vertical offset for a point: the bottom line's backward
     * shift at the point's X minus its forward shift at the left edge of the
     * outer rectangle.
     *
     * @param pt The form point for which to compute an offset.
     */
    private int computeOffset(final Point pt) {
        final int pageLeft = this.mask.getOuterRect().x;

        final int insideLeftEdge = this.mask.getBottomHorizontal().getPositionAtCoordinate(pageLeft);
        // E.g. shiftBackward(pt.x) of 7 and shiftForward(left edge) of 3 give an offset of 4, so
        // the pixel read lies 4 rows below the requested one.
        return this.mask.getBottomHorizontal().getPositionAtCoordinate(pt.x) - insideLeftEdge;
    }

    @Override
    public final Point getPoint(final int x, final int y) {
        return this.window.getPoint(x, y);
    }
}

package com.altevik.testgrader.omr;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * Crops or references an image source to provide a smaller image.
 */
public class SubImage implements ImageSource {
    private final ImageSource inner;

    /**
     * Window origin within the inner source. Reads are shifted by these offsets and not
     * bounds-checked here, so coordinates past the window reach the inner source.
     */
    private final int offsetX;
    private final int width;
    private final int offsetY;
    private final int height;

    /**
     * Constructor.
     *
     * @param inner The inner image source.
     */
    public SubImage(final ImageSource inner, final int offsetX, final int width, final int offsetY, final int height) {
        this.inner = inner;
        this.offsetX = offsetX;
        this.width = width;
        this.offsetY = offsetY;
        this.height = height;
    }

    public SubImage(final ImageSource inner, final Rectangle window) {
        this.inner = inner;
        this.offsetX = window.x;
        this.width = window.width;
        this.offsetY = window.y;
        this.height = window.height;
    }

    @Override
    public final int getWidth() {
        return this.width;
    }

    @Override
    public final int getHeight() {
        return this.height;
    }

    @Override
    public final int getArgb(final int x, final int y) {
        // Coordinates are window-relative: rowOf(src, 5).getArgb(3, 0) reads src at (3, 5).
        return this.inner.getArgb(this.offsetX + x, this.offsetY + y);
    }

    @Override
    public final double getGray(final int x, final int y) {
        return this.inner.getGray(this.offsetX + x, this.offsetY + y);
    }

    @Override
    public final Point getPoint(final int x, final int y) {
        // Checked only when assertions are enabled, and only against the upper bounds.
        assert x < this.width;
        assert y < this.height;
        return this.inner.getPoint(this.offsetX + x, this.offsetY + y);
    }

    /**
     * Returns a vertical slice of an image source.
     *
     * @param source The image source.
     * @param beginY The Y coordinate at which to begin.
     * @param height The height of the slice.
     * @return The cropped image source.
     */
    public static ImageSource cropVertically(final ImageSource source, final int beginY, final int height) {
        // Keeps the full width and rows beginY through beginY + height - 1.
        return new SubImage(source, 0, source.getWidth(), beginY, height);
    }

    /**
     * Returns a horizontal slice of an image source.
     *
     * @param source The image source.
     * @param beginX The X coordinate at which to begin.
     * @param width  The width of the slice.
     * @return The cropped image source.
     */
    public static ImageSource cropHorizontally(final ImageSource source, final int beginX, final int width) {
        // Keeps the full height and columns beginX through beginX + width - 1.
        return new SubImage(source, beginX, width, 0, source.getHeight());
    }

    /**
     * Crops out a row of pixels.
     *
     * @param source The image source from which to crop the row.
     * @param row    The row number.
     * @return The resulting image source.
     */
    public static ImageSource rowOf(final ImageSource source, final int row) {
        return cropVertically(source, row, 1);
    }

    /**
     * Crops out a column of pixels.
     *
     * @param source The image source from which to crop the column.
     * @param column The column number.
     * @return The resulting image source.
     */
    public static ImageSource columnOf(final ImageSource source, final int column) {
        return cropHorizontally(source, column, 1);
    }
}

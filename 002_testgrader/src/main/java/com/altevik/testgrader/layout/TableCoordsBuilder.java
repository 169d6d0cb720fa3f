/*
 * Starts from an existing TableCoords and lets a caller replace any of its three y values before
 * building a new instance. The x values, rows, first row and columns are read from the base only
 * when build runs.
 */
package com.altevik.testgrader.layout;

/**
 * Copies a TableCoords so that its y values can be changed; the other fields are kept.
 */
public final class TableCoordsBuilder {
    private final TableCoords base;
    private float y0;
    private float y1;
    private float y2;

    /**
     * Each y value starts as the base's own, so build with no setter calls gives a TableCoords
     * with the same field values.
     */
    public TableCoordsBuilder(TableCoords base) {
        this.base = base;
        this.y0 = base.getY0();
        this.y1 = base.getY1();
        this.y2 = base.getY2();
    }

    public final TableCoordsBuilder setY0(float y0) {
        this.y0 = y0;
        return this;
    }

    public final TableCoordsBuilder setY1(float y1) {
        this.y1 = y1;
        return this;
    }

    public final TableCoordsBuilder setY2(float y2) {
        this.y2 = y2;
        return this;
    }

    /**
     * The setters return this, so calls chain. Calling build more than once gives separate
     * instances.
     */
    public final TableCoords build() {
        return new TableCoords(base.getX0(), base.getX1(), base.getX2(), y0, y1, y2,
                base.getRows(), base.getFirstRow(), base.getCols());
    }
}

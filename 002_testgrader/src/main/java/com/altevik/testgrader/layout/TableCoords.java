/*
 * Immutable value holding an answer table's three x and three y edge values plus its row,
 * first-row and column counts. Callers read the raw values through getters or derive a per-row
 * height and two rectangles from them. When a value must change, a new instance is built, as
 * TableLayouts.equalizeRowHeights does through TableCoordsBuilder. equals and hashCode cover all
 * nine fields, so two instances match only when every value matches.
 */
package com.altevik.testgrader.layout;

import java.awt.geom.Rectangle2D;

/*--------------------------------------------------------------------------------------*
 * Holds answer table's coordinates and count of rows.
 *--------------------------------------------------------------------------------------*/
public final class TableCoords {

	private final float x0;
	private final float x1;
	private final float x2;
	private final int rows;
	private final int firstRow;
	private final float y0;
	private final float y1;
	private final float y2;
	private final int cols;

	/**
	 * Creates a new instance of {@code TableCoords} with the specified field
	 * values.
	 * 
	 * @param x0
	 * @param x1
	 * @param x2
	 * @param y0
	 * @param y1
	 * @param y2
	 * @param nRows
	 * @param firstRow
	 * @param nCols
	 */
	public TableCoords(float x0, float x1, float x2, float y0, float y1, float y2,
                        int nRows, int firstRow, int nCols) {
		this.x0 = x0;
		this.x1 = x1;
		this.x2 = x2;
		this.y0 = y0;
		this.y1 = y1;
		this.y2 = y2;
		this.rows = nRows;
		this.firstRow = firstRow;
		this.cols = nCols;
	}

	/**
	 * @return the x0
	 */
	public float getX0() {
		return x0;
	}

	/**
	 * @return the x1
	 */
	public float getX1() {
		return x1;
	}

	/**
	 * @return the x2
	 */
	public float getX2() {
		return x2;
	}

	/**
	 * @return the y0
	 */
	public float getY0() {
		return y0;
	}

	/**
	 * @return the y1
	 */
	public float getY1() {
		return y1;
	}

	/**
	 * @return the y2
	 */
	public float getY2() {
		return y2;
	}

	/**
	 * @return the nRows
	 */
	public int getRows() {
		return rows;
	}

	/**
	 * @return the nCols
	 */
	public int getCols() {
		return cols;
	}

	/**
	 * @return the firstRow
	 */
	public int getFirstRow() {
		return firstRow;
	}

	/**
	 * Spreads the span from y0 to y1 over all rows: y0=50, y1=150, rows=5 gives 20. The division
	 * is in float, so rows=0 yields Infinity or NaN rather than an exception.
	 */
	public float getRowHeight() {
		return ((y1 - y0) / rows);
	}

	/**
	 * Spans x0 to x2 and y0 to y2, so x0=10, x2=100, y0=50, y2=170 gives the rectangle (10, 50,
	 * 90, 120).
	 */
	public Rectangle2D getTopBounds() {
		return new Rectangle2D.Double(x0, y0, x2 - x0, y2 - y0);
	}

	/**
	 * Starts at x1 instead of x0 and stops at y1 instead of y2: x1=20, x2=100, y0=50, y1=150 gives
	 * (20, 50, 80, 100).
	 */
	public Rectangle2D getBottomBounds() {
		return new Rectangle2D.Double(x1, y0, x2 - x1, y1 - y0);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + firstRow;
		result = prime * result + cols;
		result = prime * result + rows;
		result = prime * result + Float.floatToIntBits(x0);
		result = prime * result + Float.floatToIntBits(x1);
		result = prime * result + Float.floatToIntBits(x2);
		result = prime * result + Float.floatToIntBits(y0);
		result = prime * result + Float.floatToIntBits(y1);
		result = prime * result + Float.floatToIntBits(y2);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (obj instanceof TableCoords == false)
			return false;
		TableCoords other = (TableCoords) obj;
		if (firstRow != other.firstRow)
			return false;
		if (cols != other.cols)
			return false;
		if (rows != other.rows)
			return false;
		// Floats compare by bit pattern, matching hashCode: NaN equals NaN, while 0.0f and -0.0f
		// differ.
		if (Float.floatToIntBits(x0) != Float.floatToIntBits(other.x0))
			return false;
		if (Float.floatToIntBits(x1) != Float.floatToIntBits(other.x1))
			return false;
		if (Float.floatToIntBits(x2) != Float.floatToIntBits(other.x2))
			return false;
		if (Float.floatToIntBits(y0) != Float.floatToIntBits(other.y0))
			return false;
		if (Float.floatToIntBits(y1) != Float.floatToIntBits(other.y1))
			return false;
		if (Float.floatToIntBits(y2) != Float.floatToIntBits(other.y2))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "TableCoords [_x0=" + x0 + ", _x1=" + x1 + ", _x2=" + x2
				+ ", _y0=" + y0 + ", _y1=" + y1 + ", _y2=" + y2 + ", _nRows="
				+ rows + ", _firstRow=" + firstRow + ", _nCols=" + cols + "]";
	}

}

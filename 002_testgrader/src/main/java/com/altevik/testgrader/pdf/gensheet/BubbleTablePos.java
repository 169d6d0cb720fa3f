/*
 * Holds three x and three y coordinates that mark out a bubble table's area, and derives two
 * rectangles from them. upperRectangle spans x0 to x2 and y0 to y2, while lowerRectangle starts at
 * x1 and stops at y1. Equality and hashing compare the raw bits of all six values, so 0.0 and -0.0
 * differ and NaN equals NaN.
 */
package com.altevik.testgrader.pdf.gensheet;

import java.awt.geom.Rectangle2D;

public final class BubbleTablePos {
	
	private final double x0;
	private final double x1;
	private final double x2;
	private final double y0;
	private final double y1;
	private final double y2;
	
	public BubbleTablePos(double x0, double x1, double x2, double y0,
			double y1, double y2) {
		this.x0 = x0;
		this.x1 = x1;
		this.x2 = x2;
		this.y0 = y0;
		this.y1 = y1;
		this.y2 = y2;
	}

	public double getX0() {
		return x0;
	}

	public double getX1() {
		return x1;
	}

	public double getX2() {
		return x2;
	}

	public double getY0() {
		return y0;
	}

	public double getY1() {
		return y1;
	}

	public double getY2() {
		return y2;
	}

	/**
	 * Spans the full area: with x0=10, x2=110, y0=20 and y2=220, this is a 100 by 200 rectangle at
	 * (10,20).
	 */
	public Rectangle2D upperRectangle() {
		return new Rectangle2D.Double(this.x0, this.y0, this.x2-this.x0, this.y2-this.y0);
	}
	
	/**
	 * Starts at x1 rather than x0 and ends at y1 rather than y2; in the example above, x1=30 and
	 * y1=70 give a rectangle 80 wide and 50 tall.
	 */
	public Rectangle2D lowerRectangle() {
		return new Rectangle2D.Double(this.x1, this.y0, this.x2-this.x1, this.y1-this.y0);
	}
	
	/**
	 * Equals the height of lowerRectangle, y1 minus y0.
	 */
	public double topHeight(){
		return this.y1-this.y0;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(x0);
		// Folds each coordinate's 64 bits into an int by xoring the high and low halves, the same
		// way Double.hashCode does.
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(x1);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(x2);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(y0);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(y1);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(y2);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The class is final, so this instanceof check cannot match a subclass that would break
		// symmetry.
		if (!(obj instanceof BubbleTablePos))
			return false;
		BubbleTablePos other = (BubbleTablePos) obj;
		if (Double.doubleToLongBits(x0) != Double.doubleToLongBits(other.x0))
			return false;
		if (Double.doubleToLongBits(x1) != Double.doubleToLongBits(other.x1))
			return false;
		if (Double.doubleToLongBits(x2) != Double.doubleToLongBits(other.x2))
			return false;
		if (Double.doubleToLongBits(y0) != Double.doubleToLongBits(other.y0))
			return false;
		if (Double.doubleToLongBits(y1) != Double.doubleToLongBits(other.y1))
			return false;
		if (Double.doubleToLongBits(y2) != Double.doubleToLongBits(other.y2))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "BubbleTablePos [x0=" + x0 + ", x1=" + x1 + ", x2=" + x2
				+ ", y0=" + y0 + ", y1=" + y1 + ", y2=" + y2 + "]";
	}
	
}

/*
 * Holds an integer pixel shift in x and y; translate returns a new Rectangle moved by that shift
 * with the same width and height, and DEFAULT moves nothing.
 */
package com.altevik.testgrader.omr.region2;

import java.awt.Rectangle;

public final class Offset {
	public static Offset DEFAULT = new Offset( 0, 0, 1.0, 1.0 );
	private int offsetX;
	private int offsetY;

	public Offset(int x, int y, double xs, double ys) {
		offsetX = x;
		offsetY = y;
	}

	// Translates a rectangle by this offset.
	public final Rectangle translate(Rectangle r) {

		return new Rectangle(
				r.x + offsetX,
				r.y + offsetY,
				r.width,
				r.height );
	}

}

/*
 * A Circle that always reports itself as a placeholder. It holds the perimeter sample points that
 * fitInRect found inside and outside the figure.
 */
package com.altevik.testgrader.omr.circle;

import com.altevik.testgrader.omr.region.PointRegion;

import java.awt.Point;
import java.util.List;

public final class SampledCircle extends Circle {

	private List<Point> insidePoints;
	private List<Point> outsidePoints;

	public SampledCircle(int cx, int cy, int rx, int ry, PointRegion figure) {
		super(cx, cy, rx, ry, figure);
	}

	@Override
	public final boolean isPlaceholder() {
		return true;
	}

	/**
	 * The given lists are stored directly, and both getters return null until this is called.
	 */
	public final void setPoints(List<Point> insidePoints, List<Point> outsidePoints) {
		this.insidePoints = insidePoints;
		this.outsidePoints = outsidePoints;
	}

	public final List<Point> getInsidePoints() {
		return insidePoints;
	}

	public final List<Point> getOutsidePoints() {
		return this.outsidePoints;
	}
}

/*
 * Mutable width and height pair usable wherever Dimension2D is expected. Two instances are equal
 * only when both values match bit for bit, so 0.0 and -0.0 differ.
 */
package com.altevik.testgrader.model;

import java.awt.geom.Dimension2D;
import java.io.Serializable;

/**
 * Represents a paper size.
 */
public final class PageSize extends Dimension2D implements Serializable {

	private double width;
	private double height;

	/**
	 * Creates an empty page size instance.
	 */
	public PageSize() {
		this(0, 0);
	}

	/**
	 * Creates a new instance with the given size.
	 */
	public PageSize(final double width, final double height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public final double getWidth() {
		return this.width;
	}

	@Override
	public final double getHeight() {
		return this.height;
	}

	@Override
	public final void setSize(final double width, final double height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public final boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof PageSize) {
			final PageSize size = (PageSize) obj;
			if (Double.doubleToLongBits(this.height) != Double.doubleToLongBits(size.height)) {
				return false;
			}
			if (Double.doubleToLongBits(this.width) != Double.doubleToLongBits(size.width)) {
				return false;
			}
			return true;
		}
		return false;
	}

	@Override
	public final int hashCode() {
		final double sum = this.width + this.height;
		// Pairs the sum with the width: width 2 and height 3 give sum 5, then 5*6/2 + 2 = 17,
		// truncated to int. setSize changes both values, so the hash of a stored instance changes
		// with them.
		return (int) (sum * (sum + 1) / 2 + this.width);
	}

	@Override
	public final String toString() {
		return new StringBuilder().append("[w=")
				.append(this.width).append(",h=")
				.append(this.height).append("]").toString();
	}
}

/*
 * Holds an absolute length in points that does not depend on any Format, so one instance can be
 * shared freely.
 */
package com.altevik.testgrader.newpdf.format;

public final class LengthPt implements Length {

	/**
	 * Shared zero-point length, returned by scale and used for empty margin sides.
	 */
	public static final LengthPt zero = new LengthPt(0);

	private final double value;

	/**
	 * Instantiate a <code>LengthPt</code> instance.
	 *
	 * @param inLength
	 *            points (pt).
	 */
	public LengthPt(double inLength) {
		this.value = inLength;
	}

	@Override
	public final void setFormat(Format format) {

	}

	@Override
	public final boolean isRelative() {
		return false;
	}

	@Override
	public final double getRawValue() {
		return value;
	}

	@Override
	public final double getValue() {
		return value;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(value);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LengthPt other = (LengthPt) obj;
		if (Double.doubleToLongBits(value) != Double.doubleToLongBits(other.value))
			return false;
		return true;
	}

	@Override
	public final String toString() {
		return value + "pt";
	}

	@Override
	public final Object clone() {
		return this;
	}

	@Override
	public final Length scale(double scale) {
		final double result = value * scale;
		// For example, 10pt scaled by 0.5 gives 5pt, while a zero product returns the shared zero.
		return result == 0 ? zero : new LengthPt(result);
	}

	@Override
	public final Length copy() {
		return this;
	}

	@Override
	public final boolean isZero() {
		return value == 0;
	}

}

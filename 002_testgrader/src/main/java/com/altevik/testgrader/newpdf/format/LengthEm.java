/*
 * Represents a length measured in multiples of the font height of the Format it is bound to. The
 * value stays unresolved until getValue, which needs a Format that reaches a font format.
 */
package com.altevik.testgrader.newpdf.format;

import com.altevik.testgrader.newpdf.score.ExamUtils;

import java.io.IOException;

public final class LengthEm implements Length {

	private final double value;
	/**
	 * The bound owning Format, set through setFormat or carried over by copies; it is not part of
	 * equality.
	 */
	private Format format;

	/**
	 * Instantiate a LengthEm instance.
	 * @param length font height multiple.
	 */
	public LengthEm(double length) {
		this(length, null);
	}

	private LengthEm(double length, Format format) {
		this.value = length;
		this.format = format;
	}

	@Override
	public final double getValue() {
		// Multiplies by the height of the resolved font format; for example, 1.5 with a font
		// height of 12 gives 18. Without a bound Format or a reachable font, the call fails with
		// IllegalStateException.
		if (format != null && format.getFontFormat() != null) {
			try {
				return value * ExamUtils.fontHeight(format.getFontFormat());
			} catch (IOException e) {
				throw new IllegalStateException("Unable to retrive font height.", e);
			}
		}

		throw new IllegalStateException("Font format must be set for EM unit conversion.");
	}

	@Override
	public final void setFormat(Format format) {
		this.format = format;
	}

	@Override
	public final boolean isRelative() {
		return true;
	}

	@Override
	public final boolean isZero() {
		return value == 0;
	}

	@Override
	public final double getRawValue() {
		return value;
	}

	private LengthEm copyWithFormat() {
		return new LengthEm(value, format);
	}

	@Override
	public final Length scale(double scale) {
		final double result = value * scale;
		// A zero product collapses to the shared LengthPt.zero, which drops the em unit and the
		// bound Format.
		return result == 0 ? LengthPt.zero : new LengthEm(result, format);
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
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		LengthEm other = (LengthEm) obj;
		if (Double.doubleToLongBits(value) != Double.doubleToLongBits(other.value)) {
			return false;
		}
		return true;
	}

	@Override
	public final String toString() {
		return "LengthEm [length=" + value + "]";
	}

	@Override
	public final Object clone() {
		return copyWithFormat();
	}

	@Override
	public final Length copy() {
		return copyWithFormat();
	}

}

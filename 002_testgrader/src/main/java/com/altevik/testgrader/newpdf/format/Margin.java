/*
 * Holds four Length sides in top, right, bottom, left order and resolves them to points on demand,
 * so em sides depend on the Format they are bound to. The copying constructor is how Format takes
 * ownership of its margins and padding, and toBuilder gives copies for editing.
 */
package com.altevik.testgrader.newpdf.format;

public final class Margin {

	/**
	 * Shared all-zero margin; its point sides ignore setFormat, so sharing it across Formats keeps
	 * its values.
	 */
	public static final Margin zero = new Margin(LengthPt.zero, LengthPt.zero, LengthPt.zero, LengthPt.zero);

	final Length top;
	final Length right;
	final Length bottom;
	final Length left;

	public Margin(Length top, Length right, Length bottom, Length left) {
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.left = left;
	}

	/**
	 * A null margin becomes four shared zero-point sides. Otherwise each side is copied and bound
	 * to inFormat, so an em side of the source keeps its own Format while the copy uses the new
	 * one.
	 */
	public Margin(Margin margin, Format inFormat) {
		if (margin == null) {
			top = right = bottom = left = LengthPt.zero;
		} else {
			this.top = margin.top.copy();
			this.right = margin.right.copy();
			this.bottom = margin.bottom.copy();
			this.left = margin.left.copy();

			setFormat(inFormat);
		}
	}

	/**
	 * Each side getter resolves through Length.getValue, so an em side throws
	 * IllegalStateException if the bound Format reaches no font format.
	 */
	public final double getTop() {
		return top.getValue();
	}

	public final double getRight() {
		return right.getValue();
	}

	public final double getBottom() {
		return bottom.getValue();
	}

	public final double getLeft() {
		return left.getValue();
	}

	/**
	 * Adds top and bottom; for example, a 1em top at a 10pt font height and a 4pt bottom give 14.
	 */
	public final double getVerticalSpace() {
		return getTop() + getBottom();
	}

	public final boolean isTopZero() {
		return top.isZero();
	}

	public final boolean isBottomZero() {
		return bottom.isZero();
	}

	public final boolean isZero() {
		return top.isZero() && right.isZero() && bottom.isZero() && left.isZero();
	}

	public final boolean hasRelativeSide() {
		return top.isRelative() || right.isRelative() || bottom.isRelative() || left.isRelative();
	}

	public final void setFormat(Format format) {
		top.setFormat(format);
		right.setFormat(format);
		bottom.setFormat(format);
		left.setFormat(format);
	}

	public final MarginBuilder toBuilder() {
		return new MarginBuilder().top(top.copy()).right(right.copy()).bottom(bottom.copy()).left(left.copy());
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((bottom == null) ? 0 : bottom.hashCode());
		result = prime * result + ((left == null) ? 0 : left.hashCode());
		result = prime * result + ((right == null) ? 0 : right.hashCode());
		result = prime * result + ((top == null) ? 0 : top.hashCode());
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
		Margin other = (Margin) obj;
		if (bottom == null) {
			if (other.bottom != null)
				return false;
		} else if (!bottom.equals(other.bottom))
			return false;
		if (left == null) {
			if (other.left != null)
				return false;
		} else if (!left.equals(other.left))
			return false;
		if (right == null) {
			if (other.right != null)
				return false;
		} else if (!right.equals(other.right))
			return false;
		if (top == null) {
			if (other.top != null)
				return false;
		} else if (!top.equals(other.top))
			return false;
		return true;
	}

	@Override
	public final String toString() {
		return "Margin [top=" + top + ", right=" + right + ", bottom=" + bottom + ", left=" + left + "]";
	}

}

/*
 * Holds one flex item's identity, its sizing limits and its computed place along one axis. The
 * limits are original length, grow and shrink factors, min and max. Only start and len can change,
 * and FlexBuilder.distribute sets them. Equality and hashing cover all eight fields, so they
 * change whenever start or len is updated.
 */
package com.altevik.testgrader.newpdf.flex.position;

public final class ElemPos<T> {

	private final T id;
	private final double origLen;
	private final double growFactor;
	private final double shrinkFactor;
	private final double min;
	private final double max;
	private double start;
	private double len;

	public ElemPos(final T id, 
			final double origLen,
			final double growFactor,
			final double shrinkFactor,
			final double min,
			final double max,
			final double start,
			final double len)
	{
		this.id = id;
		this.origLen = origLen;
		this.growFactor = growFactor;
		this.shrinkFactor = shrinkFactor;
		this.min = min;
		this.max = max;
		this.start = start;
		this.len = len;
	}

	public final T getId()
	{
		return id;
	}

	public final double getOrigLen()
	{
		return origLen;
	}

	public final double getGrowFactor()
	{
		return growFactor;
	}

	public final double getMax()
	{
		return max;
	}

	/**
	 * Any negative max, such as the -1 default from FlexBuilder, means no limit, while a max of 0
	 * counts as a real limit.
	 */
	public final boolean hasMax()
	{
		return max >= 0;
	}

	public final double getStart()
	{
		return start;
	}

	public final void setStart(final double start)
	{
		this.start = start;
	}

	public final double getLen()
	{
		return len;
	}

	public final void setLen(final double len)
	{
		this.len = len;
	}

	/**
	 * Each double is folded through doubleToLongBits, with its high and low 32 bits joined by XOR,
	 * and the results are combined with the prime 31.
	 */
	@Override
	public final int hashCode()
	{
		int hashCode;
		long temp;
		final int prime = 31;
		temp = Double.doubleToLongBits(this.growFactor);
		hashCode = prime + (int) (temp ^ temp >>> 32);
		hashCode = prime * hashCode + (id == null ? 0 : id.hashCode());
		temp = Double.doubleToLongBits(this.len);
		hashCode = prime * hashCode + (int) (temp ^ temp >>> 32);
		temp = Double.doubleToLongBits(this.max);
		hashCode = prime * hashCode + (int) (temp ^ temp >>> 32);
		temp = Double.doubleToLongBits(this.min);
		hashCode = prime * hashCode + (int) (temp ^ temp >>> 32);
		temp = Double.doubleToLongBits(this.origLen);
		hashCode = prime * hashCode + (int) (temp ^ temp >>> 32);
		temp = Double.doubleToLongBits(this.shrinkFactor);
		hashCode = prime * hashCode + (int) (temp ^ temp >>> 32);
		temp = Double.doubleToLongBits(this.start);
		hashCode = prime * hashCode + (int) (temp ^ temp >>> 32);
		return hashCode;
	}

	/**
	 * Comparing doubleToLongBits makes NaN equal to NaN but 0.0 unequal to -0.0.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public final boolean equals(final Object obj)
	{
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof ElemPos)) {
			return false;
		}
		final ElemPos other = (ElemPos) obj;
		if (Double.doubleToLongBits(this.growFactor) !=
				Double.doubleToLongBits(other.growFactor))
		{
			return false;
		}
		if (id == null) {
			if (other.id != null) {
				return false;
			}
        } else if (!id.equals(other.id)) {
        	return false;
        }
        if (Double.doubleToLongBits(this.len) != Double.doubleToLongBits(other.len)) {
			return false;
		}
		if (Double.doubleToLongBits(this.max) != Double.doubleToLongBits(other.max)) {
			return false;
		}
		if (Double.doubleToLongBits(this.min) != Double.doubleToLongBits(other.min)) {
			return false;
		}
		if (Double.doubleToLongBits(this.origLen) !=
				Double.doubleToLongBits(other.origLen))
		{
			return false;
		}
		if (Double.doubleToLongBits(this.shrinkFactor) !=
				Double.doubleToLongBits(other.shrinkFactor))
		{
			return false;
		}
		if (Double.doubleToLongBits(this.start) != Double.doubleToLongBits(other.start)) {
			return false;
		}
		return true;
	}

	@Override
	public final String toString() {
		return "ElemPos [id=" + id + ", origLen=" + origLen + ", growFactor=" + growFactor
				+ ", shrinkFactor=" + shrinkFactor + ", min=" + min + ", max=" + max
				+ ", start=" + start + ", len=" + len + "]";
	}

}

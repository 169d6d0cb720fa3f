/*
 * Holds, in a final field, the rectangle a viewport falls back to when it has no bounds of its
 * own, with value equality on that rectangle.
 */
package com.altevik.testgrader.newpdf.viewport;

import java.awt.geom.Rectangle2D;

public final class Placement {

	private final Rectangle2D bounds;

	public Placement(final Rectangle2D bounds) {
		this.bounds = bounds;
	}

	public final Rectangle2D getBounds() {
		return bounds;
	}

	/*
	 * hashCode and equals
	 */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		// A null rectangle hashes to 0 and equals only another Placement whose bounds are also
		// null.
		result = prime * result + (bounds == null ? 0 : bounds.hashCode());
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
		Placement other = (Placement) obj;
		if (bounds == null) {
			if (other.bounds != null)
				return false;
		} else if (!bounds.equals(other.bounds))
			return false;
		return true;
	}

}

package com.altevik.testgrader.omr.lines;

import com.google.common.collect.Range;

import java.util.EnumSet;

/**
 * Immutable segment parallel to one axis, stored as its lower corner, a length along its own axis
 * and an orientation.
 */
public final class AxisLine {

    /**
     * EnumSet is mutable, so changing one of these shared sets changes it for every holder,
     * including SpanSpec.
     */
    public static final EnumSet<Orientation> HORZ_ONLY = EnumSet.of(Orientation.Horz);
    public static final EnumSet<Orientation> VERT_ONLY = EnumSet.of(Orientation.Vert);
    public static final EnumSet<Orientation> ALL = EnumSet.allOf(Orientation.class);

	private final int _x;
	private final int _y;
	private final int _len;
	private final Orientation _dir;

	/**
	 * Construct a new grid line.
	 * @param x  the x coord, lower value
	 * @param y the y coord, lower value
	 * @param len length of the line, a negative length extends it backwards
	 * @param dir the orientation of the line
	 */
	public AxisLine(int x, int y, int len, Orientation dir) {
		// ensure positive length
		if (len < 0) {
			// A negative length moves the start back and flips the sign. For example x=10, len=-3
			// gives x=6, len=3.
			if (dir == Orientation.Horz) {
				x -= -len + 1;
				len = -len;
			} else {
				y -= -len + 1;
				len = -len;
			}
		}
		_x = x;
		_y = y;
		_len = len;
		_dir = dir;
	}

	/**
	 * Construct a new grid line.
	 * @param cross  the cross-axis coord (y for a horizontal line, x for a vertical line)
	 * @param span the extent of the line along its own axis
	 * @param type the orientation of the line
	 */
	public AxisLine(int cross, Range<Integer> span, Orientation type) {
	    if (type == Orientation.Horz) {
	        _y = cross;
	        _x = span.lowerEndpoint();
	    } else {
                _x = cross;
                _y = span.lowerEndpoint();
	    }
	    // Length is upper minus lower endpoint, so the span is read as closed-open: [5,9) gives
	    // length 4. Both endpoints must be bounded.
	    _len = span.upperEndpoint() - span.lowerEndpoint();
            _dir = type;
	}

	public final int getX() {
		return _x;
	}

	public final int getY() {
		return _y;
	}

	public final int getLength() {
		return _len;
	}

	public final boolean isVertical() {
            // Any orientation other than Horz counts as vertical.
            return this._dir != Orientation.Horz;
	}

	public final Orientation getOrientation() {
		return _dir;
	}

        /**
         * Get the offset of this axis-line in the opposite orientation's axis.
         * E.g. if this is a vertical, this is the X coordinate, if horizontal Y coordinate.
         */
        public final int getCrossPosition() {
            return (_dir == Orientation.Vert) ? _x : _y;
        }
        
        public final int getStart() {
            return (_dir == Orientation.Vert) ? _y : _x;
        }
        
        /**
         * The end is exclusive: a line starting at 4 with length 3 ends at 7.
         */
        public final int getEnd() {
            return getStart() + _len;
        }
        
        /**
         * The end X moves only for horizontal lines. A vertical line keeps its X.
         */
        public final int getEndX() {
            return (_dir == Orientation.Horz) ? _x + _len : _x;
        }
        
        public final int getEndY() {
            return (_dir == Orientation.Vert) ? _y + _len : _y;
        }

	@Override
	public final String toString() {
		return "AxisLine [_dir=" + _dir + ", _x=" + _x + ", _y=" + _y
				+ ", _len=" + _len + "]";
	}
	
	public static enum Orientation {
	    Horz, Vert;
	    
	    public final Orientation opposite() {
	        return this == Orientation.Horz ? Orientation.Vert : Orientation.Horz;
	    }
	}
}

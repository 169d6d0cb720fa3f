/*
 * Describes a stroke by its dash pattern and phase, thickness, color, and join and cap styles. A
 * second constructor derives a new thickness and color from an existing style.
 */
package com.altevik.testgrader.newpdf.format;

import java.util.Arrays;

public final class LineStyle {

	/**
	 * The codes 0, 1 and 2 are the PDF line join values for miter, round and bevel joins.
	 */
	public enum LineJoin {
		MITER(0),
		ROUND(1),
		BEVEL(2);

		private final int code;

		private LineJoin(int level) {
			this.code = level;
		}

		public final int getCode() {
			return code;
		}
	}

	/**
	 * The codes 0, 1 and 2 are the PDF line cap values for butt, round and projecting square caps.
	 */
	public enum LineCap {
		BUTT_CAP(0),
		ROUND_CAP(1),
		PROJECTING_SQUARE_CAP(2);

		private final int code;

		private LineCap(int level) {
			this.code = level;
		}

		public final int getCode() {
			return code;
		}
	}

	private final float[] dashPattern;
	private final float dashPhase;
	private final double thickness;
	private final Color2 color;
	private final LineJoin joinStyle;
	private final LineCap capStyle;

	public LineStyle(float[] dashPattern, float dashPhase, double thickness, Color2 color, LineJoin lineJoin,
			LineCap lineCap) {
		// The dash array is stored by reference and returned by getDashPattern as is, so it is
		// shared with the caller.
		this.dashPattern = dashPattern;
		this.dashPhase = dashPhase;
		this.thickness = thickness;
		this.color = color;
		this.joinStyle = lineJoin;
		this.capStyle = lineCap;
	}

	public LineStyle(LineStyle baseStyle, double thickness, Color2 color) {
		// Keeps the base style's dash pattern, phase, join and cap; only thickness and color
		// change.
		this(baseStyle.dashPattern, baseStyle.dashPhase, thickness, color, baseStyle.joinStyle, baseStyle.capStyle);
	}

	public final float[] getDashPattern() {
		return dashPattern;
	}

	public final float getDashPhase() {
		return dashPhase;
	}

	public final double getThickness() {
		return thickness;
	}

	public final Color2 getColor() {
		return color;
	}

	public final LineJoin getJoinStyle() {
		return joinStyle;
	}

	public final LineCap getCapStyle() {
		return capStyle;
	}

	@Override
	public final String toString() {
		return "LineStyleDefn [pattern=" + Arrays.toString(dashPattern) + ", phase=" + dashPhase + ", thickness="
				+ thickness + ", color=" + color + ", joinStyle=" + joinStyle + ", capStyle=" + capStyle + "]";
	}

}

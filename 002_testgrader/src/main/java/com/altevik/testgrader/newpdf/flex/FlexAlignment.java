package com.altevik.testgrader.newpdf.flex;

/**
 * Where FlexBuilder.distribute puts the space that no item grows into. 0 is left unused, since
 * distribute reads it as DEFAULT.
 */
public final class FlexAlignment {
	public static final int START = 1;
	public static final int END = 2;
	public static final int BETWEEN = 3;
	public static final int AROUND = 4;
	public static final int EVENLY = 5;
	public static final int STRETCH = 6;
	public static final int DEFAULT = STRETCH;
}

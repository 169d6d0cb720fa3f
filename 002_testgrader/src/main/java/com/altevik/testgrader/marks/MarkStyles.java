package com.altevik.testgrader.marks;

import com.altevik.testgrader.newpdf.format.BorderStyle2;
import com.altevik.testgrader.newpdf.format.Color2;
import com.altevik.testgrader.newpdf.format.LineStyle;
import com.altevik.testgrader.newpdf.format.LineStyleDefnBuilder;

/**
 * Shared defaults for marks: a 0.75 solid stroke and a 0.5 gray fill.
 */
public final class MarkStyles {
	public static final LineStyle THIN_STROKE = new LineStyleDefnBuilder().style(BorderStyle2.Solid).thickness(0.75D).color(Color2.DEFAULT).build();

	public static final Color2 GRAY = Color2.gray(0.5D);
}

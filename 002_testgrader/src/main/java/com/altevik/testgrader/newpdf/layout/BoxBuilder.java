/*
 * Builds a Box, with an optional size and margin, under a given parent. The static
 * generatePdfLayout computes layout parameters, lays the boxes out, and runs a second balanced
 * pass when answer rows come out too short.
 */
package com.altevik.testgrader.newpdf.layout;

import com.altevik.testgrader.layout.LayoutSource;
import com.altevik.testgrader.model.AnswerSheetDefinition;

public class BoxBuilder {

	private String	name;
	private int		size;
	private Box		parent;
	private GridSize	margin;

	public BoxBuilder(final String name, final Box parent) {
		this.name = name;
		this.parent = parent;
	}

	public final BoxBuilder withSize(final int size) {
		this.size = size;
		return this;
	}

	public final BoxBuilder withMargin(final int top, final int bottom) {
		this.margin = new GridSize(top, bottom);
		return this;
	}

	public final Box build() {
		final Box box = new Box(this.name, this.parent, this.size);
		// Without withMargin, the box keeps its own default GridSize.
		if (this.margin != null) {
			box.setMargin(this.margin);
		}
		return box;
	}

	@Deprecated
	public static LayoutSource generatePdfLayout(final AnswerSheetDefinition model) {
		final LayoutContext ctx = new LayoutContext(model);
		final LayoutInfo2 params = LayoutCalculator.calculateLayout(ctx);
		Box page = LayoutGenerator.layoutBoxes(ctx, params);
		// A second pass runs only when the calculated answer row height is below 13500.
		if (params.answersRowHeightPmt < LayoutpageLimitHeightMinimum) {
			final int sectionHeight = 40000;
			params.targetEndSectionSpace = sectionHeight;
			LayoutCalculator.balanceSections(ctx, params);
			LayoutCalculator.equalizeEndSections(ctx, params);
			// The tree is built again because the first one was sized from the parameters before
			// they were balanced.
			page = LayoutGenerator.layoutBoxes(ctx, params);
		}
		return ctx.buildResult(page);
	}

	private static final int LayoutpageLimitHeightMinimum = 13500;
}

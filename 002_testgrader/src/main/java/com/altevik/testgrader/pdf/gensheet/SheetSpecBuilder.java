/*
 * Mutable builder for SheetSpec. Numbers default to an empty list, row titles are on, the id box
 * is off and the title is empty, while labels, layout, highlighted and hidden start null. build
 * passes the current references straight through, so labels must be set before the spec is
 * rendered.
 */
package com.altevik.testgrader.pdf.gensheet;

import com.altevik.testgrader.newpdf.flex.choice.FilledAnswers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class SheetSpecBuilder {
	private String[] labels;
	private List<Integer> numbers = Collections.emptyList();
	private FilledAnswers layout;
	private Set<Integer> highlighted = null;
	private Set<Integer> hidden = null;
	private boolean showRowTitles = true;
	private boolean showIdBox = false;
	private String title = "";

	public final SheetSpecBuilder setLabels(final String[] labels) {
		this.labels = labels;
		return this;
	}

	public final SheetSpecBuilder setNumbers(final List<Integer> numbers) {
		this.numbers = numbers;
		return this;
	}

	public final SheetSpecBuilder setNumberRange(final int lower, final int upper) {
		// The list runs from 1 to upper inclusive, e.g. upper 4 gives [1, 2, 3, 4]. An upper of 0
		// or below gives an empty list, and Math.max keeps the initial capacity from going
		// negative.
		List<Integer> res = new ArrayList<Integer>(Math.max(0, upper-1+1));
		for(int i=1; i<=upper; i++) {
			res.add(i);
		}
		return setNumbers(res);
	}
	public final SheetSpecBuilder setLayout(final FilledAnswers layout) {
		this.layout = layout;
		return this;
	}

	public final SheetSpecBuilder setHighlighted(final Set<Integer> highlighted) {
		this.highlighted = highlighted;
		return this;
	}

	public final SheetSpecBuilder setHidden(final Set<Integer> hidden) {
		this.hidden = hidden;
		return this;
	}

	public final SheetSpecBuilder withoutRowTitles(boolean flag) {
		// Clears showRowTitles, so SheetRenderer gives the row title band no width and writes no
		// row numbers.
		this.showRowTitles = false;
		return this;
	}

	public final SheetSpecBuilder setShowIdBox(boolean flag) {
		this.showIdBox = flag;
		return this;
	}

	public final SheetSpecBuilder setTitle(final String title) {
		this.title = title;
		return this;
	}

	public final SheetSpec build() {
		return new SheetSpec(labels, numbers, layout, highlighted, hidden, showRowTitles, showIdBox, this.title);
	}
}

/*
 * Fixed description of one bubble table: the choice labels, the question numbers with one row
 * each, the prefilled answers, the highlighted and hidden numbers, and whether row titles and the
 * id box title are shown. getCount and getLabelCount read numbers and labels directly, so both
 * must be non-null before rendering.
 */
package com.altevik.testgrader.pdf.gensheet;

import com.altevik.testgrader.newpdf.flex.choice.FilledAnswers;

import java.util.List;
import java.util.Set;

public final class SheetSpec {
	private final String[] labels;
	private final List<Integer> numbers;
	private final FilledAnswers layout;
	private final Set<Integer> highlighted;
	private final Set<Integer> hidden;
	private final boolean showRowTitles;
	private final boolean showIdBox;
	private final String title;

	public SheetSpec(
			final String[] labels,
			final List<Integer> numbers,
			final FilledAnswers layout,
			final Set<Integer> highlighted,
			final Set<Integer> hidden,
			final boolean showRowTitles,
			final boolean showIdBox,
			final String title
			) {
		this.numbers = numbers;
		this.labels = labels;
		this.layout = layout;
		this.highlighted = highlighted;
		this.hidden = hidden;
		this.showRowTitles = showRowTitles;
		this.showIdBox = showIdBox;
		this.title = title;
	}

	public final String[] getLabels() {
		return labels;
	}

	public final List<Integer> getNumbers() {
		return numbers;
	}

	/**
	 * Looks up by position in the numbers list, not by value.
	 */
	public final Integer getNumber(int number) {
		return numbers.get(number);
	}

	/**
	 * Checks membership by question number; a null set counts as empty here and in isHidden.
	 */
	public final boolean isHighlighted(int number) {
		if(highlighted != null) {
			return highlighted.contains(number);
		}
		return false;
	}

	public final boolean isHidden(int number) {
		if(hidden != null) {
			return hidden.contains(number);
		}
		return false;
	}

	public final FilledAnswers getLayout() {
		return layout;
	}

	public final int getCount() {
		return numbers.size();
	}

	public final int getLabelCount() {
		return labels.length;
	}

	public final boolean isShowRowTitles() {
		return showRowTitles;
	}

	public final boolean isShowIdBox() {
		return showIdBox;
	}

	public final String getTitle() {
		return title;
	}

}

/*
 * Stores graded sheets in a sorted map keyed by normalized student id and can trim each one to a
 * shared question count. add trims and stores a sheet, then registers its source with the
 * MultiPageFileRegistry singleton. get, remove and contains normalize ids the same way, so a
 * lookup matches however the id was written. A limit of -1 means no trimming.
 */
package com.altevik.testgrader.model;

import com.google.common.collect.Maps;
import com.altevik.testgrader.newpdf.score.ExamUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public final class AnswerSheetRegistry {

	private final Map<String, GradedSheet> sheetsByKey = Maps.newTreeMap();

	/**
	 * Read-only live view; it follows later adds and removes.
	 */
	private transient Set<String> keySetView = Collections.unmodifiableSet(sheetsByKey.keySet());
	transient Collection<GradedSheet> sheetsView = Collections.unmodifiableCollection(sheetsByKey.values());

	private int questionLimit;

	public AnswerSheetRegistry() {
		this(-1);
	}

	public AnswerSheetRegistry(final int questionLimit) {
		super();
		this.questionLimit = questionLimit;
	}

	public final Set<String> getKeys() {
		return keySetView;
	}

	public final Collection<GradedSheet> getSheets() {
		return sheetsView;
	}

	public final void add(GradedSheet sheet) {
		// Any limit other than -1 that differs from the sheet's count lets withQuestionCount
		// supply the sheet that is stored in place of the given one.
		if (questionLimit != -1 && questionLimit != sheet.getQuestionCount()) {
			sheet = sheet.withQuestionCount(questionLimit);
		}

		final String id = ExamUtils.normalizeId(sheet.getId());
		// A second sheet with the same normalized id replaces the first.
		sheetsByKey.put(id, sheet);

		MultiPageFileRegistry.getInstance().register(sheet.getSource());
	}

	public final GradedSheet get(final String id) {
		// Blank ids return null early; remove and contains have no such check.
		if (StringUtils.isBlank(id)) {
			return null;
		}
		final String effectiveId = ExamUtils.normalizeId(id);
		return sheetsByKey.get(effectiveId);
	}

	public final void remove(final String id) {
		final String effectiveId = ExamUtils.normalizeId(id);
		sheetsByKey.remove(effectiveId);
	}

	public final boolean contains(final String id) {
		final String effectiveId = ExamUtils.normalizeId(id);
		return sheetsByKey.containsKey(effectiveId);
	}

	public final int getQuestionLimit() {
		return questionLimit;
	}

	public final void setQuestionLimit(final int questionLimit) {
		if (this.questionLimit == questionLimit) {
			return;
		}

		this.questionLimit = questionLimit;
		// Going back to -1 leaves sheets that were already trimmed unchanged.
		if (questionLimit == -1) {
			return;
		}
		for (final Map.Entry<String, GradedSheet> entry : this.sheetsByKey.entrySet()) {
			final GradedSheet sheet = entry.getValue();
			final GradedSheet limitedSheet = sheet.withQuestionCount(questionLimit);
			// Writes only when withQuestionCount returned a different object; setValue swaps the
			// entry in place during iteration.
			if (sheet != limitedSheet) {
				entry.setValue(limitedSheet);
			}
		}
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((sheetsByKey == null) ? 0 : sheetsByKey.hashCode());
		result = prime * result + questionLimit;
		return result;
	}

	@Override
	public final boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final AnswerSheetRegistry other = (AnswerSheetRegistry) obj;
		if (sheetsByKey == null) {
			if (other.sheetsByKey != null) {
				return false;
			}
		} else if (!sheetsByKey.equals(other.sheetsByKey)) {
			return false;
		}
		if (questionLimit != other.questionLimit) {
			return false;
		}
		return true;
	}

}

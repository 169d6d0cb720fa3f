/*
 * Mutable exam definition: a normalized test id, scoring rules, bonus question numbers, page
 * layout, bonus columns and an optional answer-key list. Every field except the answer keys starts
 * as an empty or default object. Setters store the given object itself, except setId, which
 * normalizes the id, and setBonusColumns, which copies into the list already held.
 */
package com.altevik.testgrader.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.altevik.testgrader.newpdf.score.ExamUtils;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public final class GraderSheet {

	/**
	 * The identifier of the test.
	 */
	private String id = "";

	private AnswerKeySet scoring = new AnswerKeySet();

	/**
	 * The bonus questions.
	 */
	private Set<Integer> bonusQuestions = Sets.newTreeSet();

	/**
	 * The page layout.
	 */
	private ScorerDefinition pageLayout = new ScorerDefinition();

	private List<BonusColumn> bonusColumns = Lists.newArrayList();

	/**
	 * Stays null until setAnswerKeys is called. It is left out of equals, hashCode and toString,
	 * so sheets that differ only in answer keys count as equal.
	 */
	private AnswerKeyList answerKeys = null;

	public GraderSheet() {
		super();
	}

	/**
	 * @return the id
	 */
	public final String getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public final void setId(final String id) {
		// Uses the same ExamUtils.normalizeId as AnswerSheetRegistry and BonusColumn, so ids
		// compare alike across them.
		this.id = ExamUtils.normalizeId(id);
	}

	/**
	 * @return the scoring
	 */
	public final AnswerKeySet getScoring() {
		return scoring;
	}

	/**
	 * @param scoring
	 *            the scoring to set
	 */
	public final void setScoring(final AnswerKeySet scoring) {
		this.scoring = scoring;
	}

	/**
	 * @return the bonusQuestions
	 */
	public final Set<Integer> getBonusQuestions() {
		// Returns the stored set itself, so a caller's changes alter this sheet and its equality.
		return bonusQuestions;
	}

	/**
	 * @param bonusQuestions
	 *            the bonusQuestions to set
	 */
	public final void setBonusQuestions(final Set<Integer> bonusQuestions) {
		// Keeps the given set, not a copy.
		this.bonusQuestions = bonusQuestions;
	}

	/**
	 * @return the bonusColumns
	 */
	public final List<BonusColumn> getBonusColumns() {
		return bonusColumns;
	}

	/**
	 * @param bonusColumns
	 *            the bonusColumns to set
	 */
	public final void setBonusColumns(final Collection<BonusColumn> bonusColumns) {
		// The existing list is cleared and refilled, so a list obtained earlier from
		// getBonusColumns sees the new columns. Passing that same list here leaves it empty,
		// because clear runs before addAll.
		this.bonusColumns.clear();
		this.bonusColumns.addAll(bonusColumns);
	}

	/**
	 * @return the pageLayout
	 */
	public final ScorerDefinition getPageLayout() {
		return pageLayout;
	}

	/**
	 * @param pageLayout
	 *            the pageLayout to set
	 */
	public final void setPageLayout(final ScorerDefinition pageLayout) {
		this.pageLayout = pageLayout;
	}

	/**
	 * @return the answerKeys
	 */
	public final AnswerKeyList getAnswerKeys() {
		return answerKeys;
	}

	/**
	 * @param answerKeys
	 *            the answerKeys to set
	 */
	public final void setAnswerKeys(final AnswerKeyList answerKeys) {
		this.answerKeys = answerKeys;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((scoring == null) ? 0 : scoring.hashCode());
		result = prime * result + ((bonusColumns == null) ? 0 : bonusColumns.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + ((bonusQuestions == null) ? 0 : bonusQuestions.hashCode());
		result = prime * result + ((pageLayout == null) ? 0 : pageLayout.hashCode());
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
		final GraderSheet other = (GraderSheet) obj;
		if (scoring == null) {
			if (other.scoring != null) {
				return false;
			}
		} else if (!scoring.equals(other.scoring)) {
			return false;
		}
		if (bonusColumns == null) {
			if (other.bonusColumns != null) {
				return false;
			}
		} else if (!bonusColumns.equals(other.bonusColumns)) {
			return false;
		}
		if (id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!id.equals(other.id)) {
			return false;
		}
		if (bonusQuestions == null) {
			if (other.bonusQuestions != null) {
				return false;
			}
		} else if (!bonusQuestions.equals(other.bonusQuestions)) {
			return false;
		}
		if (pageLayout == null) {
			if (other.pageLayout != null) {
				return false;
			}
		} else if (!pageLayout.equals(other.pageLayout)) {
			return false;
		}
		return true;
	}

	@Override
	public final String toString() {
		return new StringBuilder().append("GraderSheet [_id=")
				.append(id).append("]").toString();
	}

}

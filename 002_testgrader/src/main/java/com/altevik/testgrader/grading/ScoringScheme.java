package com.altevik.testgrader.grading;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.altevik.testgrader.model.ScoreGroup;
import com.altevik.testgrader.model.ScorerDefinition;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.ui.AnswerSheetBuilder;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Scoring scheme to calculate a number of different test score configuration.
 * 
 */
public final class ScoringScheme {
	@SuppressWarnings("FieldCanBeLocal")
	private ScoringMode mode;
	
	/**
	 * Contiguous groups in question order. Each group starts where the previous one ends, and
	 * group ends are exclusive indexes.
	 */
	private List<QuestionGroupForScoringCalc> groups;
    private Set<Integer> skipQuestions;

    /**
	 * Creates a scoring scheme for a particular exam with one group covering all
	 * questions. Sets the {@link ScoringMode} to {@link ScoringMode#UNIFORM_100_PCT}
	 * when there is at least one question.
	 *
	 * @param numQuestions Number of questions in the exam.
	 * @param skipQuestions Questions to leave out of scoring.
	 * @param numSkips Number of skips allowed.
	 */
	public ScoringScheme(int numQuestions, Set<Integer> skipQuestions, int numSkips) {
		// With no questions there are no groups and mode stays null, so getQuestionCount would
		// throw.
		if (numQuestions <= 0) {
			groups = Collections.emptyList();
			this.skipQuestions = skipQuestions;
			return;
		}
		// Each scored question gets an equal share of 1.0. Example: 20 questions, 2 allowed skips
		// and 3 left-out questions give 1 / 15 each. A zero denominator yields Infinity, not an
		// exception.
		double value = 1.0 / (numQuestions - numSkips - skipQuestions.size());
		// One group covers indexes 0 up to numQuestions, exclusive. The left-out count is passed
		// through directly as the ignore count.
		groups = ImmutableList.<QuestionGroupForScoringCalc>of(
                new ScoringGroup(0, numQuestions, value, skipQuestions.size(), numSkips));
        this.skipQuestions = skipQuestions;
		mode = ScoringMode.UNIFORM_100_PCT;
	}

	/**
	 * Creates a scoring scheme for a particular exam using user-defined
	 * values. Sets the {@link ScoringMode} to {@link ScoringMode#USER_DEFINED}. The
	 * invariants for ranges are described in {@link #replaceRange(int, int, double, int)}.
	 *
     *
     * @param input A list of ScoreGroup objects ordered by the caller.
     * @param skipQuestions Questions to leave out of scoring.
     */
	public ScoringScheme(List<ScoreGroup> input, Set<Integer> skipQuestions) {
		if (input == null || input.isEmpty()) {
			groups = Collections.emptyList();
			this.skipQuestions = skipQuestions;
			return;
		}

		groups = Lists.newArrayListWithCapacity(input.size());
        // Must be set before the groups are built, because the four-argument ScoringGroup
        // constructor counts left-out questions from this field.
        this.skipQuestions = skipQuestions;

		mode = ScoringMode.USER_DEFINED;

		// Each group starts at the previous group's end, so input must be ordered by ascending
		// end.
		int start = 0;
		for (ScoreGroup scoreGroup : input) {
			groups.add(new ScoringGroup(start, scoreGroup.getGroupEnd(), scoreGroup.getValue(), scoreGroup.getNumSkips()));
			start = scoreGroup.getGroupEnd();
		}
	}

	/**
	 * Creates a new scoring scheme from an existing one passed in as a parameter.
	 * Preserves all scoring information from the passed in parameter.
	 * @param oldScheme The scheme to copy.
	 */
	public ScoringScheme(ScoringScheme oldScheme) {
		// The groups list is shared, not copied. normalize and replaceRange build a new list
		// rather than editing it, so they leave the source scheme unchanged.
		groups = oldScheme.groups;
        this.skipQuestions = oldScheme.skipQuestions;
		mode = oldScheme.mode;
	}

	public final int getQuestionCount() {
		// The last group's exclusive end equals the question count. Throws if there are no groups.
		return groups.get(groups.size() - 1).getGroupEnd();
	}

	public final double score(TestResult result) {
		double score = 0.0;
		for (QuestionGroupForScoringCalc group : groups) {
			score += group.tally(result).getScore();
		}
		return score;
	}

	/**
	 * Only questions answered YES get their group's average score; every other entry stays 0.0.
	 * The array length comes from the result, so no group may reach past it.
	 */
	public final double[] getQuestionScores(TestResult result) {
		double[] questionScores = new double[result.getNumQuestions()];
		for (QuestionGroupForScoringCalc group : groups) {
			double avgScore = group.tally(result).getAverageScore();
            int groupEnd = group.getGroupEnd();
			for (int j = group.getGroupStart(); j < groupEnd; ++j) {
				if (result.resultAt(j) == AnswerOutcome.YES) {
					questionScores[j] = avgScore;
				}
			}
		}
		return questionScores;
	}

	public final double getTotalValue() {
		double totalScore = 0;
		for (QuestionGroupForScoringCalc group : groups) {
			totalScore += group.getTotalValue();
		}
		return totalScore;
	}

	/**
	 * A single group is shown as "correct / total => correct * percent"; for example, an average
	 * score of 0.0625 prints as 6.25%.
	 */
	public final String describe(TestResult result) {
		if (groups.size() == 1) {
			ExamUtils tallyPair = groups.get(0).tally(result);
			double points = tallyPair.getAverageScore() * 100;
			String normalizedFormat = new DecimalFormat("#0.###").format(points);
			return String.format("%d / %d => %d * %s%% ", tallyPair.getCorrect(),
					tallyPair.getTotal(), tallyPair.getCorrect(), normalizedFormat);
		} else {
			return describeGroups(result);
		}
	}

	private String describeGroups(TestResult result) {
		StringBuilder sb = new StringBuilder();
		DecimalFormat decimalFormat = new DecimalFormat("#0.#");
		for (QuestionGroupForScoringCalc group : groups) {
			ExamUtils tallyPair = group.tally(result);
			int correct = tallyPair.getCorrect();
			int total = tallyPair.getTotal();
			double points = tallyPair.getPoints();
			String formattedPoints = decimalFormat.format(points * 100);
			String formatted = String.format("%d / %d * %s ", correct, total, formattedPoints);
			// Joins group terms with "+ "; with no groups the result is empty.
			if (sb.length() > 0) {
				sb.append("+ ");
			}
			sb.append(formatted);
		}
		return sb.toString();
	}

	public final void normalize(double newScore) {
		// Scales every group so the values add up to newScore. Example: a total of 50 and a
		// newScore of 100 give a factor of 2. A total of 0 gives an infinite factor.
		double division = newScore / getTotalValue();

		List<QuestionGroupForScoringCalc> oldGroups = groups;
		groups = Lists.newArrayListWithCapacity(oldGroups.size());
		for (QuestionGroupForScoringCalc oldGroup : oldGroups) {
			groups.add(oldGroup.withValue(division));
		}

		mode = ScoringMode.USER_DEFINED;
	}

    /**
     * Replaces a score range with a point value. The behavior differs depending on how the range is relative
     * to existing ones.
     *
     * <p>
     * Range should have its {@code groupStart} be <= {@code groupEnd}, or an IAE will be thrown.
     * </p>
     *
     * <p>
     * If the specified range maps 1:1 to an existing group, that group will be replaced with the specified value.
     * </p>
     *
     * <p>
     * If the range is within a single previously defined score group, the group will be broken up.
     * The parts outside the range (between old group start and new group start or new group end and old group end)
     * will have the same value as the old group, and the value of the newly defined set will be assigned to the
     * <i>range</i>.
     * </p>
     *
     * <p>
     * If the new range overlaps one or more previously defined score groups, the contents of these groups will be
     * modified to have a different ending (or starting, with the retained chunk assuming the old set's value). If one
     * or more groups are fully overwritten, they will be removed. The newly specified range will have its value
     * set to the specified one.
     * </p>
     * @param groupStart Starting question index.
     * @param groupEnd Ending question index (inclusive), with {@code groupStart} <= {@code groupEnd}.
     * @param value Value of the new range.
     * @param numToIgnore Number of skips for the new range.
     */
	public final void replaceRange(int groupStart, int groupEnd, double value, int numToIgnore) {
		if (groupStart > groupEnd) {
			throw new IllegalArgumentException(String.format(
					"Start range %d cannot be larger than end range %d.", groupStart, groupEnd));
		}

		// Both ends must fall inside existing groups; an index at or past the last group end
		// throws.
		int idxStart = findGroupIndex(groupStart);
		int idxEnd = findGroupIndex(groupEnd);
		// groupEnd is inclusive while stored ends are exclusive, hence groupEnd + 1 below.
		// Example: groups [0,10) and [10,20) with replaceRange(5, 12) become [0,5), [5,13) and
		// [13,20).
		List<QuestionGroupForScoringCalc> newGroups = Lists.newArrayList();
		newGroups.addAll(groups.subList(0, idxStart));

		int tempEnd = groups.get(idxStart).getGroupStart();
		// Keeps the part of the first overlapped group that lies before the range, with that
		// group's value and no allowed skips.
		if (tempEnd != groupStart) {
			newGroups.add(new ScoringGroup(tempEnd, groupStart, getGroupValue(idxStart), 0));
		}

		// Add the new scoring group.
		newGroups.add(new ScoringGroup(groupStart, groupEnd + 1, value, numToIgnore));

		tempEnd = groups.get(idxEnd).getGroupEnd();
		// Keeps the part of the last overlapped group that lies after the range. Groups lying
		// wholly inside the range are dropped.
		if (groupEnd + 1 < tempEnd) {
			newGroups.add(new ScoringGroup(groupEnd + 1, tempEnd, getGroupValue(idxEnd), 0));
		}

		newGroups.addAll(groups.subList(idxEnd + 1, groups.size()));

		groups = newGroups;
		mode = ScoringMode.USER_DEFINED;
	}

	private double getGroupValue(int idx) {
		return groups.get(idx).getValue();
	}

	/**
	 * Returns the group containing the index: the first one whose exclusive end is past it. This
	 * relies on the groups being contiguous from 0.
	 */
	private int findGroupIndex(int groupEnd) {
		int size = groups.size();
		for (int i = 0; i < size; ++i) {
			if (groupEnd < groups.get(i).getGroupEnd()) {
				return i;
			}
		}
		throw new IllegalArgumentException(String.format("Invalid question number \"%d\" is specified.", groupEnd));
	}

	public final List<QuestionGroupForScoringCalc> getGroups() {
		return groups;
	}

    public final Set<Integer> getSkipQuestions() {
        return skipQuestions;
    }

    /**
	 *
	 * @return <code>true</code> if there is at least one skip in scoring data.
	 */
	public final boolean hasSkips() {
		for (QuestionGroupForScoringCalc group : groups) {
			if (group.getNumSkips() > 0) {
				return true;
			}
		}
		return false;
	}

	public final ScorerDefinition toModel() {
		return new ScorerDefinition(mode, ImmutableList.copyOf(groups));
	}
	
	/**
	 * Mode is left out of hashCode and equals, so schemes that differ only in mode compare equal.
	 */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((groups == null) ? 0 : groups.hashCode());
        result = prime * result + ((skipQuestions == null) ? 0 : skipQuestions.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ScoringScheme other = (ScoringScheme) obj;
		if (groups == null) {
			if (other.groups != null) {
				return false;
			}
		} else if (!groups.equals(other.groups)) {
			return false;
		}
        if (skipQuestions == null) {
            if (other.skipQuestions != null) {
                return false;
            }
        } else if (!skipQuestions.equals(other.skipQuestions)) {
            return false;
        }
		return true;
	}

	/**
	 * Inner class: the four-argument constructor reads the enclosing scheme's skipQuestions.
	 */
	final class ScoringGroup extends QuestionGroupForScoringCalc {

		private final int groupStart;
        private final int numQuestionsToIgnore;

        public ScoringGroup(int groupStart, int groupEnd, double value, int numQuestionsToIgnore, int numSkips) {
			super(groupEnd, value, numSkips);
			this.groupStart = groupStart;
			this.numQuestionsToIgnore = numQuestionsToIgnore;
		}

        public ScoringGroup(int groupStart, int groupEnd, double value, int numSkips) {
            // Numbers in skipQuestions start at 1, so the 0-based bounds are shifted up by one.
            this(groupStart, groupEnd, value,
                    AnswerSheetBuilder.countInRange(skipQuestions, groupStart + 1, groupEnd + 1), numSkips);
        }

		@Override
		public final int getGroupStart() {
			return groupStart;
		}

        @Override
        public final int getNumQuestionsToIgnore() {
            return numQuestionsToIgnore;
        }

        @Override
		public final QuestionGroupForScoringCalc withValue(double factor) {
			return new ScoringGroup(getGroupStart(), getGroupEnd(),
					getValue() * factor, getNumQuestionsToIgnore(), getNumSkips());
		}
	}
}

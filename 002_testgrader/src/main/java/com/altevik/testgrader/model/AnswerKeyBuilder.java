package com.altevik.testgrader.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import com.altevik.testgrader.grading.AnswerNormalizer;

/**
 * Collects raw answers and flags; build normalizes and checks them before creating an AnswerKey. A
 * builder can be built more than once, and each build sees every answer added so far.
 */
public class AnswerKeyBuilder
{
    private int questionNumber;
    private List<String> answers;
    private boolean ignore;
    private boolean multiCircle;

    /**
     * Constructor. Initializes private fields to their default values.
     */
    public AnswerKeyBuilder()
    {
        // -1 means "not set". build rejects it, so setQuestionNumber must be called before build
        // and before copyFrom.
        this.questionNumber = -1;
        this.answers = new ArrayList<String>();
        this.ignore = false;
        this.multiCircle = false;
    }

    @SuppressWarnings("javadoc")
    public final AnswerKeyBuilder setQuestionNumber(int questionNumber)
    {
        this.questionNumber = questionNumber;
        return this;
    }

    /**
     * Adds the given answer code to the answer list.
     *
     * @param answer Keyboard code of the answer to be added.
     * @return The current instance (enables chaining method calls).
     */
    public final AnswerKeyBuilder addAnswer(String answer)
    {
        // Answers are kept raw here; normalization happens only in build.
        answers.add(answer);
        return this;
    }

    /**
     * Adds the given array of answer codes to the answer list. A {@code null} or empty array is ignored.
     *
     * @param answers Array of keyboard code of the answers to be added.
     * @return The current instance (enables chaining method calls).
     */
    public final AnswerKeyBuilder addAnswers(String[] answers)
    {
        if ((answers == null) || (answers.length == 0)) return this;
        else return addAnswerList(Arrays.asList(answers));
    }

    /**
     * Adds the given list of answer codes to the answer list.
     *
     * @param answers List of keyboard code of the answers to be added.
     * @return The current instance (enables chaining method calls).
     */
    public final AnswerKeyBuilder addAnswerList(List<String> answers)
    {
        // The list must not be null; use addAnswers for an array that may be null.
        this.answers.addAll(answers);
        return this;
    }

    /**
     * Sets the flag indicating if the question should be ignored.
     *
     * @param value Value to be set to the private field.
     * @return The current instance (enables chaining method calls).
     */
    @SuppressWarnings("boxing")
    public final AnswerKeyBuilder setIgnore(boolean value)
    {
        this.ignore = value;
        return this;
    }

    /**
     * Sets the multi-circle flag of the question.
     *
     * @param value Value to be set to the private field.
     * @return The current instance (enables chaining method calls).
     */
    @SuppressWarnings("boxing")
    public final AnswerKeyBuilder setMultiCircle(boolean value)
    {
        this.multiCircle = value;
        return this;
    }

    /**
     * Replaces the answers and flags in this builder with those of the given answer key.
     *
     * @param answerKey The answer key from which to copy data.
     * @return The current instance (enables chaining method calls).
     */
    public final AnswerKeyBuilder copyFrom(AnswerKey2 answerKey)
    {
        if (answerKey != null)
        {
            // The question number must be set first, because the key's index is compared against
            // it. A null key leaves the builder unchanged.
            if (answerKey.getIndex() != this.questionNumber) throw new IllegalArgumentException("Question numbers must match.");
            this.answers.clear();
            // Replaces the answers collected so far rather than adding to them.
            this.answers.addAll(answerKey.getAnswerTexts());
            this.multiCircle = answerKey.isMultiCircle();
            this.ignore = answerKey.isIgnore();
        }
        return this;
    }

    /**
     * Builds an {@link AnswerKey} object using the field data collected so far.
     *
     * @return Built answer key.
     */
    public final AnswerKey build()
    {
        if (this.questionNumber < 0) throw new IllegalStateException("Questions number is not specified or negative.");
        final List<String> answers;
        // An empty normalized answer list is allowed only for an ignored question.
        if ((answers = AnswerNormalizer.normalize(this.answers)).isEmpty() && !this.ignore) throw new IllegalStateException("List of correct answers cannot be empty.");
        return new AnswerKey(this.questionNumber, answers, this.ignore, this.multiCircle);
    }

    /**
     * Sorts the given list of issues by descending severity, then by type.
     */
    public static void sortIssues(List<AnswerSheetError> issues)
    {
        if ((issues == null) || (issues.size() <= 1)) return;
        {
            issues.sort(new Comparator<AnswerSheetError>()
            {
                @Override
                public int compare(AnswerSheetError h1, AnswerSheetError h2)
                {
                    final int order;
                    // A higher severity ordinal sorts first, and ties go by ascending type
                    // ordinal. Ordinals are small, so the subtraction cannot overflow.
                    if ((order = h2.getSeverity().ordinal() - h1.getSeverity().ordinal()) != 0) return order;
                    else return h1.getType().ordinal() - h2.getType().ordinal();

                }
            });
        }
    }

    /**
     * A null or empty list has no fatal issue.
     */
    public static boolean hasFatalIssue(List<AnswerSheetError> issues)
    {
        if (issues == null)
        {
            return false;
        }
        else
        {
            for (AnswerSheetError issue : issues)
                if (issue.getSeverity() == AnswerSheetError.ErrorSeverity.Fatal) return true;
            return false;
        }
    }

    public static boolean hasUnansweredError(List<AnswerSheetError> issues, Set<Integer> requiredQuestions)
    {
        if (issues == null)
        {
            return false;
        }
        else
        {
            // True for an unchecked Error-level issue in the answer table whose question is not in
            // requiredQuestions, or for any such issue when the set is null. Rows are zero-based
            // and required question numbers one-based, hence the +1.
            for (AnswerSheetError issue : issues)
                if ((issue.getSeverity() == AnswerSheetError.ErrorSeverity.Error)
                        && (issue.getId().getKind() == SheetLocationKind.AnswerTable)
                        && !(issue.isChecked())
                        && ((requiredQuestions == null) || !requiredQuestions.contains(issue.getRow() + 1))) return true;
            return false;
        }
    }
}

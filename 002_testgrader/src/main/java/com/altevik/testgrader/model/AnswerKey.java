package com.altevik.testgrader.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.altevik.testgrader.grading.AnswerNormalizer;

/**
 * Answer key for a single question.
 */
public final class AnswerKey implements AnswerKey2
{
    // <editor-fold defaultstate="collapsed" desc="Private fields.">
    private final int questionNumber;
    /**
     * Answers are stored as given. accepts normalizes only the candidate, so the stored answers
     * must already be normalized, as AnswerKeyBuilder.build does.
     */
    private final List<String> answerList;
    private final boolean ignore;
    private final boolean multiCircle;

    /**
     * Transient, so it is left out of Java serialization.
     */
    private final transient List<String> readOnlyAnswerList;
    // </editor-fold>

    /**
     * Constructor.
     */
    public AnswerKey(int questionNumber, List<String> answerList, boolean ignore, boolean multiCircle)
    {
        this.questionNumber = questionNumber;
        this.answerList = new ArrayList<>(answerList);
        this.ignore = ignore;
        this.multiCircle = multiCircle;

        this.readOnlyAnswerList = Collections.unmodifiableList(this.answerList);
    }

    // <editor-fold defaultstate="collapsed" desc="Getters.">
    /**
     * Returns the number of the associated question.
     */
    @Override
    public final int getIndex()
    {
        return this.questionNumber;
    }

    /**
     * Returns a read-only view of the list of answer texts.
     */
    @Override
    public final List<String> getAnswerTexts()
    {
        return this.readOnlyAnswerList;
    }

    /**
     * Returns the ignore flag of the associated question.
     */
    @Override
    public final boolean isIgnore()
    {
        return this.ignore;
    }

    /**
     * Returns the multi-circle flag of the associated question.
     */
    @Override
    public final boolean isMultiCircle()
    {
        return this.multiCircle;
    }
    // </editor-fold>

    /**
     * Returns {@code true} if and only if the normalized form of the given string matches one of the answers.
     */
    @Override
    public final boolean accepts(String answer)
    {
        // A match is exact string equality between the normalized candidate and one stored answer.
        if (this.answerList.indexOf(AnswerNormalizer.normalize(answer)) != -1)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Overridden methods.">
    @Override
    public final int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = (prime * result) + this.answerList.hashCode();
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        result = (prime * result) + (this.ignore ? 1231 : 1237);
        result = (prime * result) + (this.multiCircle ? 1231 : 1237);
        result = (prime * result) + this.questionNumber;
        return result;
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (obj == null) return false;
        if (this.getClass() != obj.getClass()) return false;
        AnswerKey other = (AnswerKey) obj;
        // Order matters: the same answers in a different order are not equal.
        if (!this.answerList.equals(other.answerList)) return false;
        if (this.ignore != other.ignore) return false;
        if (this.multiCircle != other.multiCircle) return false;
        if (this.questionNumber != other.questionNumber) return false;
        return true;
    }

    @Override
    public final String toString()
    {
        final StringBuilder builder = new StringBuilder();
        builder.append("AnswerKey [qNum=");
        builder.append(this.questionNumber);
        builder.append(", answers=");
        builder.append(this.answerList);
        builder.append(", isIgnore=");
        builder.append(this.ignore);
        builder.append(", isMultiCircle=");
        builder.append(this.multiCircle);
        builder.append("]");
        return builder.toString();
    }
    // </editor-fold>
}

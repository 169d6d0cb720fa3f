package com.altevik.testgrader.model;

import com.google.common.base.Strings;
import com.altevik.testgrader.grading.AnswerNormalizer;
import com.altevik.testgrader.i.text.TextUtils;
import com.altevik.testgrader.ui.UiIOException;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.LoggerFactory;

/**
 * An answer-key set is a list of standard (right) answers of each question on the paper. Therefore, the class is
 * basically a list of {@link AnswerKey} objects keyed on question number.
 *
 * @see AnswerSheetDefinition
 * @see GradedSheet
 */
public class AnswerKeySet
{
    // <editor-fold defaultstate="collapsed" desc="Private members.">
    static
    {
        LoggerFactory.getLogger(AnswerKeySet.class);
    }

    /**
     * List of answer keys organized by question number.
     */
    private final Map<Integer, String> answers;

    /** Read only proxy of {@link AnswerKeySet#answers}. */
    private final Map<Integer, String> readOnlyAnswers;
    // </editor-fold>

    /**
     * Parses the string value and returns an answer-key set object.
     *
     * @param s The string including the answer text.
     * @return Answer-key set corresponding to the given string.
     */
    @SneakyThrows
    public static AnswerKeySet parse(String s) throws UiIOException
    {
        AnswerKeySet answerKeySet;
        {
            // Entries are separated by ";". Each is a question number, ":" or "=", then answers
            // separated by "," or "|". For example "1:a;2=b|c" gives question 1 answer a and
            // question 2 answers b and c. Empty entries, such as after a trailing ";", are
            // skipped.
            final String[] alist = TextUtils.split(s, ";", false);
            answerKeySet = new AnswerKeySet();
            for (String ans : alist)
            {
                if (Strings.isNullOrEmpty(ans)) continue;
                final String[] parts = TextUtils.split(ans, "[=:]", false);
                if (parts.length != 2) throw new UiIOException(String.format("The colon (:) is missing in \"%s\".", ans));
                final int qnum;
                // Question numbers in the text are one-based but stored zero-based, so "1:a" is
                // kept under key 0. Zero or negative numbers are rejected, and non-numeric ones
                // throw NumberFormatException.
                if ((qnum = Integer.parseInt(parts[0].trim()) - 1) < 0) throw new UiIOException("Question number must be positive: " + ans);
                final String acode;
                if (StringUtils.isBlank(acode = parts[1])) throw new UiIOException(String.format("Answer is missing in \"%s\".", ans));
                {
                    {
                        String codes = acode;
                        // Answers given earlier for the same question are merged in.
                        if (answerKeySet.answers.containsKey(qnum)) codes += ',' + answerKeySet.answers.get(qnum);
                        // The combined list is normalized and formatted before it is stored. The
                        // stored text is therefore always in normal form, and getSplitAnswers
                        // splits it again on the same separators. For example "1:a;1:b" ends as
                        // one entry built from "b,a".
                        final AnswerKey key = new AnswerKeyBuilder().setQuestionNumber(qnum).addAnswers(AnswerNormalizer.normalize(TextUtils.split(codes, "[,|]", false))).build();
                        answerKeySet.answers.put(qnum, AnswerNormalizer.formatAnswers(key));
                    }
                }
            }
            return answerKeySet;
        }
    }

    /**
     * Constructor. Creates and initializes the instance variables of the class.
     */
    public AnswerKeySet()
    {
        this.answers = new TreeMap<>();
        this.readOnlyAnswers = Collections.unmodifiableMap(this.answers);
    }

    /**
     * Constructor. Creates a copy of the given answer-key map.
     *
     * @param answers Answer-key map from which to copy.
     */
    public AnswerKeySet(Map<Integer, String> answers)
    {
        this();
        // Keys are copied as given and are expected to be zero-based, like those produced by
        // parse.
        this.answers.putAll(answers);
    }

    /**
     * Returns the set of question numbers.
     */
    @SuppressWarnings("javadoc")
    public final Set<Integer> getQuestionNumbers()
    {
        // Zero-based question numbers in ascending order, as a view backed by the answer map.
        return this.answers.keySet();
    }

    /**
     * Returns read-only copy of the answer-key map.
     */
    @SuppressWarnings("javadoc")
    public final Map<Integer, String> getAnswers()
    {
        return this.readOnlyAnswers;
    }

    /**
     * Splits each stored answer string and returns the normalized answers per question. Questions without any
     * answer are left out.
     *
     * @return Resulting map.
     */
    public final Map<Integer, String[]> getSplitAnswers()
    {
        if (this.answers.isEmpty())
        {
            // This case returns an immutable map, while the other returns a new TreeMap, so
            // callers must not modify the result.
            return Collections.emptyMap();
        }
        else
        {
            Map<Integer, String[]> result = new TreeMap<>();

            for (Map.Entry<Integer, String> entry : AnswerKeySet.this.answers.entrySet())
            {
                final int questionNumber = entry.getKey();
                final String answerText = entry.getValue();
                final String[] answerList;
                final String[] normalizedAnswers;
                if (((normalizedAnswers = AnswerNormalizer.normalize((answerList = TextUtils.split(answerText, "[,|]", false)))) != null)
                        && (normalizedAnswers.length > 0))
                {
                    result.put(questionNumber, normalizedAnswers);
                }
            }

            return result;
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Overrides.">
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = (prime * result) + this.answers.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (obj == null) return false;
        if (this.getClass() != obj.getClass()) return false;
        AnswerKeySet other = (AnswerKeySet) obj;
        if (!this.answers.equals(other.answers)) return false;
        return true;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        for (Map.Entry<Integer, String> entry : AnswerKeySet.this.answers.entrySet())
        {
            if (sb.length() > 0) sb.append("; ");
            // Keys are zero-based, so one is added to print the numbers parse accepts, which lets
            // the output be parsed back.
            sb.append(entry.getKey() + 1);
            sb.append(':');
            sb.append(entry.getValue());
        }
        return sb.toString();
    }
    // </editor-fold>
}

/*
 * Turns free-form answer text into a canonical string of distinct uppercase letters in ascending
 * order. It rejects characters other than letters, '+', '&' and whitespace. The String overload
 * does the work, and the array and list overloads apply it to each entry, drop empty results, then
 * sort and remove duplicates. countCommonLetters and bestMatch compare choices with a single merge
 * pass over the sorted forms. formatAnswers and joinLetters render key texts as lowercase letters
 * joined by '&' and '|'.
 */
package com.altevik.testgrader.grading;

import com.altevik.testgrader.i.text.TextUtils;
import com.altevik.testgrader.model.AnswerKey2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Normalizes answers into sorted atomic choices.
 *
 * Examples:
 * normalize a -> A
 * normalize Ba -> AB
 * normalize BcA -> ABC
 */
public final class AnswerNormalizer {

    /**
     * Shared zero-length result for null, empty or all-blank input, so callers may get this same
     * instance back.
     */
    private static final String[] EMPTY = new String[0];

    private static final int LOWER_A_CODE = "a".codePointAt(0);
    private static final int LOWER_Z_CODE = "z".codePointAt(0);
    private static final int UPPER_A_CODE = "A".codePointAt(0);
    private static final int UPPER_Z_CODE = "Z".codePointAt(0);

    /**
     * Already sorted uppercase text, including "", is returned unchanged. Otherwise letters are
     * extracted, uppercased, sorted and deduplicated: "b+a&A" keeps BAA, sorts to AAB and
     * compresses to AB. Separator-only text such as "+ &" yields "".
     */
    public static String normalize(String answer) {

        if (answer == null) {
            return "";
        }

        boolean sorted = answer != null && indeedaAscending(answer);

        if (sorted) {
            return answer;
        }

        int ch;
        // Fast path for one lowercase letter; any other single non-letter falls through to the
        // validation below.
        if (answer.length() == 1 && (ch = answer.codePointAt(0)) >= LOWER_A_CODE && ch <= LOWER_Z_CODE) {
            return answer.toUpperCase();
        }

        // Whatever survives removal of letters, '+', '&' and whitespace is reported in the
        // exception, e.g. "A1," reports "1,".
        String invalid = answer.replaceAll("[A-Za-z+&\\s]", "");

        if (!invalid.isEmpty()) {
            throw new IllegalArgumentException(String.format("Invalid character%s specified: \"%s\".", TextUtils.pluralSuffix(invalid.length()), invalid));
        }

        char[] letterChars = answer.replaceAll("[^A-Za-z]", "").toUpperCase().toCharArray();

        if (letterChars.length <= 1) {
            return new String(letterChars);
        }

        Arrays.sort(letterChars);
        int n = 1;
        // In-place dedupe over the sorted array, where n is the next write slot and the length of
        // the unique prefix, so "AABC" ends with n = 3 and prefix ABC.
        for (int i = 1; i < letterChars.length; i++) {
            char current;
            if ((current = letterChars[i]) == letterChars[i - 1]) {
                continue;
            }
            if (i != n) {
            letterChars[n] = (char) current;
            }
            n++;
        }

        return new String(letterChars, 0, n);
    }

    /**
     * Null elements normalize to "" and are dropped like blank ones, while an element with invalid
     * characters makes the whole call throw. Example: {"ba", "", "AB", "c"} becomes {AB, AB, C}
     * and then {AB, C}.
     */
    public static String[] normalize(String[] choices) {
        if (choices == null) {
            return EMPTY;
        }

        final int numChoices = choices.length;
        if (numChoices == 0) {
            return EMPTY;
        }

        if (numChoices == 1) {
            String normal = normalize(choices[0]);
            if (normal.isEmpty()) {
                return EMPTY;
            }
            return new String[] { normal };
        }

        String[] temp = new String[numChoices];
        int numValidChoices = 0;
        for (int i = 0; i < choices.length; ++i) {
            String normal = normalize(choices[i]);
            if (normal.isEmpty()) {
                continue;
            }
            temp[numValidChoices++] = normal;
        }

        String[] normalized;
        if (numValidChoices == temp.length) {
            normalized = temp;
        } else {
            normalized = new String[numValidChoices];
            System.arraycopy(temp, 0, normalized, 0, numValidChoices);
        }

        if (normalized.length <= 1) {
            return normalized;
        }

        // Sorting places equal strings next to each other, which the dedupe loop below depends on.
        Arrays.sort(normalized);

        // Eliminate duplicates.
        int n = 1;
        for (int i = 1; i < normalized.length; i++) {
            String current;
            if ((current = normalized[i]).equals(normalized[i - 1])) {
                continue;
            }
            if (n != i) {
            normalized[n] = current;
            }
            n++;
        }

        if (n == normalized.length) {
            return normalized;
        }
        String[] deduped = new String[n];
        System.arraycopy(normalized, 0, deduped, 0, n);
        return deduped;
    }

    /**
     * Returns a new mutable ArrayList, empty for null or empty input.
     */
    public static List<String> normalize(List<String> choices) {
        if (choices == null || choices.isEmpty()) {
            return new ArrayList<String>();
        }

        final int numChoices = choices.size();
        String[] temp = choices.toArray(new String[numChoices]);
        return new ArrayList<String>(Arrays.asList(normalize(temp)));
    }

    /**
     * Returns the answer texts joined by '|', each in lowercase with its
     * letters joined by '&'.
     *
     * @param key key to format
     * @return formatted key, or "-" if there is nothing to format
     */
    public static String formatAnswers(AnswerKey2 key) {
        if (key == null || key.getAnswerTexts().isEmpty()) {
            return "-";
        }
        StringBuilder sb = new StringBuilder();
        for (String text : key.getAnswerTexts()) {
            if (text == null || text.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('|');
            }
            if (text.length() == 1) {
                sb.append(text.toLowerCase());
                continue;
            }
            sb.append(joinLetters(text));
        }
        // Blank texts are skipped without adding a separator, so texts ["AB", "", "C"] give
        // "a&b|c", and a key holding only blank texts still gives "-".
        return sb.length() == 0 ? "-" : sb.toString();
    }

    /**
     *
     * @param s text to join, may be null
     * @return "a&b&c&..." in lowercase, s in lowercase if its length is at most 1, or "" for null.
     */
    public static String joinLetters(String s) {
        if (s == null) {
            return "";
        }
        if (s.length() <= 1) {
            return s.toLowerCase();
        }
        // Splits the lowercased text into single characters, so "ABC" becomes "a&b&c"; non-letters
        // are kept too.
        return StringUtils.join(s.toLowerCase().toCharArray(), '&');
    }

    /** Returns the best-fit choice match (as in the original text, not normalized).
     */
    public static String bestMatch(AnswerKey2 key, String answer) {
        // Keys where isIgnore() is true get "". A single choice is returned without
        // reading the answer, so that path never throws on bad input.
        if (key == null || key.isIgnore() || key.getAnswerTexts().isEmpty()) {
            return "";
        }

        List<String> choices = key.getAnswerTexts();

        if (choices.size() == 1) {
            return choices.get(0);
        }

        answer = normalize(answer);

        String bestChoice = null;
        // Starting below any possible score makes the first choice the initial best. Ties go to
        // the longer choice, and among equal lengths to the earlier one. Choices ["A", "AB"] with
        // answer "B" score 0 and 1, picking AB; answer "" scores both 0 and also picks AB.
        int bestScore = -1;
        for (String choice : choices) {
            int score = countCommonLetters(choice, answer);
            if (score > bestScore) {
                bestScore = score;
                bestChoice = choice;
                continue;
            }
            if (score == bestScore && choice.length() > bestChoice.length()) {
                bestChoice = choice;
            }
        }

        return bestChoice;
    }

    /**
     * Walks the two sorted normalized strings together, advancing whichever side holds the smaller
     * letter. For "ABD" and "BCD", A is passed, B matches, C is passed on the answer side and D
     * matches, giving 2. Either argument can make normalize throw.
     */
    public static int countCommonLetters(String correctAnswer, String answer) {
        correctAnswer = AnswerNormalizer.normalize(correctAnswer);
        answer = AnswerNormalizer.normalize(answer);

        final int correctLength = correctAnswer.length();
        final int answerLength = answer.length();

        int numCorrect = 0;
        for (int i = 0, j = 0; i < correctLength && j < answerLength;) {
            final char ca = correctAnswer.charAt(i);
            final char ch = answer.charAt(j);

            if (ca == ch) {
                i++;
                j++;
                numCorrect++;
                continue;
            }
            if (ca < ch) {
                i++;
                continue;
            }
            j++;
        }

        return numCorrect;
    }

    /**
     * True only when every character is an uppercase A to Z letter and strictly greater than the
     * one before, so repeats fail; the empty string passes.
     */
    private static boolean indeedaAscending(String answer) {
        final int length = answer.length();
        int previousCode = -1;

        for (int i = 0; i < length; i++) {
            int code = answer.codePointAt(i);
            if (code < UPPER_A_CODE || code > UPPER_Z_CODE || previousCode >= code) {
                return false;
            }
            previousCode = code;
        }

        return true;
    }
}

/*
 * Scores how far a scanned answer string is from a key, where lower means closer and 1000 means
 * invalid input or a length gap over one. Keys are parsed into AnswerPattern, whose '?' positions
 * stand for bracketed choice sets. Equal lengths are scored position by position. A one-character
 * gap tries every single deletion with a penalty of 10, and an answer matching the expanded key
 * length also tries each expansion with a penalty of 6.
 */
package com.altevik.testgrader.similarity;

import com.google.common.base.Strings;

public final class AnswerDistance {

    private static final int ZERO_CODE = "0".codePointAt(0);
    private static final int NINE_CODE = "9".codePointAt(0);
    private static final int UPPER_A_CODE = "A".codePointAt(0);
    private static final int UPPER_Z_CODE = "Z".codePointAt(0);
    private static final int QUESTION_MARK_CODE = "?".codePointAt(0);
    private static final int DASH_CODE = "-".codePointAt(0);

    /**
     * Equals 8. Code gaps at least this large are measured with alphabetIndex instead, which
     * places digits after the letters.
     */
    private static final int DIGIT_TO_LETTER_GAP = UPPER_A_CODE - NINE_CODE;

    private static boolean isValidAnswer(String answer) {
        if (Strings.isNullOrEmpty(answer)) {
            return false;
        }
        for (int i = 0; i < answer.length(); i++) {
            int ch = answer.codePointAt(i);
            // Accepts digits, uppercase letters, '?', '-' and brackets; lowercase letters fail.
            if ((ch < ZERO_CODE || ch > NINE_CODE)
                        && (ch < UPPER_A_CODE || ch > UPPER_Z_CODE)
                        && ch != QUESTION_MARK_CODE
                        && ch != DASH_CODE
                        && ch != '[' && ch != ']') {
                return false;
            }
        }
        return true;
    }

    public static int distance(String answer, String key) {

        if (!isValidAnswer(answer) || !isValidAnswer(key)) {
            return 1000;
        }

        AnswerPattern pattern = new AnswerPattern(key);

        if (answer.length() == pattern.getText().length()) {
            // Equal-length answers are scored directly and never tried against expansions.
            return scoreAgainst(answer, pattern);
        }

        int min;

        String key1 = pattern.getText();
        int lenDiff = Math.abs(answer.length() - key1.length());
        if (lenDiff > 1) {
            return 1000;
        }
        min = 1000;
        int maxLen = Math.max(answer.length(), key1.length());
        // At each position, deletes one character from whichever side is longer so that both
        // lengths match for scoreAgainst, and stops early on a perfect match.
        for (int i = 0; i < maxLen; i++) {
            int tmpScore;
            if (answer.length() < key1.length()) {
                tmpScore = scoreAgainst(answer, pattern.removeCharAt(i));
            } else {
                tmpScore = scoreAgainst(answer.substring(0, i) + answer.substring(i + 1), pattern);
            }
            min = Math.min(min, tmpScore);
            if (min == 0) {
                break;
            }
        }

        // Calculate with multiple choice questions.
        int minWithChoice = 1000;
        if (answer.length() == pattern.getExpandedLength()) {
            for (AnswerPattern expansion : pattern.getExpansions()) {
                int tmpScore = scoreAgainst(answer, expansion);
                if (tmpScore < minWithChoice) {
                    minWithChoice = tmpScore;
                    if (tmpScore == 0) {
                        break;
                    }
                }
            }
        }

        // With these penalties a perfect single deletion scores 10 and a perfect expansion match
        // scores 6.
        return Math.min(min + 10, minWithChoice + 6);
    }

    private static int alphabetIndex(int ch) {
        if (ch >= UPPER_A_CODE) {
            return ch - UPPER_A_CODE;
        }
        return (ch - ZERO_CODE) + 26;
    }

    /**
     * Callers pass an answer no longer than the key text. At each position a '?' costs 3 if the
     * answer character is among that position's choices and 10 if not, and a '-' costs 10. Any
     * other character costs its gap, capped at 10: 'A' against 'C' costs 2, while 'A' against '1'
     * has gap 16, so alphabetIndex gives 0 and 27, capped to 10.
     */
    private static int scoreAgainst(String answer, AnswerPattern key) {
        String keyText = key.getText();

        int score = 0;

        for (int i = 0; i < answer.length(); i++) {
            int achar = answer.codePointAt(i);
            int kchar = keyText.codePointAt(i);
            if (kchar == QUESTION_MARK_CODE) {
                if (key.choiceAt(i).contains(Character.toString((char) achar))) {
                    score += 3;
                } else {
                    score += 10;
                }
            } else if (kchar == DASH_CODE) {
                score += 10;
            } else {
                score += Math.min(10, Math.abs(achar - kchar) >= DIGIT_TO_LETTER_GAP ? Math.abs(alphabetIndex(achar) - alphabetIndex(kchar)) : Math.abs(achar - kchar));
            }
        }

        return score;
    }
}

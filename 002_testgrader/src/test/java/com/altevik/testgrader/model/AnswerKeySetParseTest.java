/*
 * Checks that AnswerKeySet.parse reads extra correct answers per question and rejects entries it
 * cannot read.
 */
package com.altevik.testgrader.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altevik.testgrader.ui.UiIOException;

import java.util.Map;

import org.junit.jupiter.api.Test;

class AnswerKeySetParseTest {

    @Test
    void parsesExtraCorrectAnswers() throws Exception {
        // The string mixes ":" and "=" separators, "|" alternatives, a repeated question 2, the
        // multi-letter answer "ba" and a trailing ";".
        AnswerKeySet set = AnswerKeySet.parse("1:a;2=b|c;2:d;3:ba;");

        // question numbers are stored 0-based, repeated entries for a question are merged
        assertEquals(Map.of(0, "a", 1, "b|c|d", 2, "a&b"), set.getAnswers());
        Map<Integer, String[]> split = set.getSplitAnswers();
        assertArrayEquals(new String[] { "B", "C", "D" }, split.get(1));
        // "a&b" splits as one combined uppercase answer "AB", not as two alternatives.
        assertArrayEquals(new String[] { "AB" }, split.get(2));
    }

    @Test
    void rejectsMalformedEntries() {
        // The error message quotes the offending entry.
        UiIOException noColon = assertThrows(UiIOException.class, () -> AnswerKeySet.parse("1:a;3b"));
        assertTrue(noColon.getMessage().contains("\"3b\""), noColon.getMessage());
        // Question numbers start at 1, so 0 is rejected; a blank answer is rejected too.
        assertThrows(UiIOException.class, () -> AnswerKeySet.parse("0:a"));
        assertThrows(UiIOException.class, () -> AnswerKeySet.parse("2: "));
    }
}

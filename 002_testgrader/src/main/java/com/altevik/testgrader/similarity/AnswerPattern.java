/*
 * Parses an answer key in which bracketed groups list a set of choices, replacing each group with
 * one '?' and storing its contents by that position. AnswerDistance scores against the flattened
 * text and looks up the choices at a '?' position. It also expands the choices into every concrete
 * key through the permutations of each group, and derives shorter patterns by deleting one
 * position.
 */
package com.altevik.testgrader.similarity;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.altevik.testgrader.i.text.Permutations;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Represents an answer key that may contain choices.
 */
public final class AnswerPattern {

    /** Matches a multiple choice question pattern. */
    private static final Pattern BRACKET_PATTERN = Pattern.compile("\\[(.+?)\\]");

    private final String text;
    /**
     * Maps each '?' index in text to its bracket contents, and stays null when the key had no
     * brackets.
     */
    private TreeMap<Integer, String> choices = null;

    public AnswerPattern(String text) {
        if (!text.contains("[")) {
            this.text = text;
        } else {
            StringBuffer buf = new StringBuffer(text.length());
            Matcher matcher = BRACKET_PATTERN.matcher(text);
            while (matcher.find()) {
                matcher.appendReplacement(buf, "?");
                if (choices == null) {
                    choices = new TreeMap<Integer, String>();
                }
                // After appendReplacement the buffer ends with the '?' just written, so its index
                // is length - 1. "A[BC]D" gives text "A?D" and choices {1: "BC"}.
                choices.put(buf.length() - 1, matcher.group(1));
            }
            matcher.appendTail(buf);
            this.text = buf.toString();
        }
    }

    private AnswerPattern(String text, TreeMap<Integer, String> choices) {
        this.text = text;
        this.choices = choices;
    }

    public final String getText() {
        return text;
    }

    public final String choiceAt(int i) {
        if (choices == null) {
            return "";
        }
        return Strings.nullToEmpty(choices.get(i));
    }

    /**
     * The length once every '?' is replaced by its full choice string: "A?D" with {1: "BC"} gives
     * 3 + 2 - 1 = 4.
     */
    public final int getExpandedLength() {
        if (choices == null) {
            return text.length();
        }
        int totalLength = text.length();
        for (Map.Entry<Integer, String> choice : choices.entrySet()) {
            totalLength += choice.getValue().length() - 1;
        }
        return totalLength;
    }

    public final List<AnswerPattern> getExpansions() {
        if (choices == null) {
            return Collections.singletonList(this);
        }
        List<AnswerPattern> expanded = new LinkedList<AnswerPattern>();
        // Starts from the last choice, so each overlay only shifts text after positions already
        // handled and the stored indexes of earlier choices stay valid.
        expandInto(expanded, text, Lists.newArrayList(choices.entrySet()), choices.size() - 1);
        return expanded;
    }

    private static void expandInto(List<AnswerPattern> dest, String text, List<Map.Entry<Integer, String>> entries, int index) {
        Map.Entry<Integer, String> entry = entries.get(index);
        int key = entry.getKey();
        String value = entry.getValue();
        // Each permutation replaces the single '?' at key. The recursion ends at the first entry
        // by adding a choice-free pattern, giving one pattern per combination.
        for (String permutation : new Permutations(value)) {
            String update = StringUtils.overlay(text, permutation, key, key + 1);
            if (index == 0) {
                dest.add(new AnswerPattern(update, null));
            } else {
                expandInto(dest, update, entries, index - 1);
            }
        }
    }

    public final AnswerPattern removeCharAt(int i) {
        String newText = text.substring(0, i) + text.substring(i + 1);
        if (choices == null) {
            return new AnswerPattern(newText, null);
        }
        TreeMap<Integer, String> newChoices = new TreeMap<Integer, String>();
        for (Map.Entry<Integer, String> choice : choices.entrySet()) {
            int key = choice.getKey();
            if (key == i) {
                continue;
            }
            // Choices after the removed index shift down by one, and a choice at that index is
            // dropped; choices at 1 and 3 with i = 2 become 1 and 2.
            newChoices.put(key > i ? key - 1 : key, choice.getValue());
        }
        return new AnswerPattern(newText, newChoices);
    }
}

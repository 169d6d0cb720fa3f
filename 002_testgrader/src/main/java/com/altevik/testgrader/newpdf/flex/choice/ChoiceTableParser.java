/*
 * Turns two textual answer specifications into a FilledAnswers table over a fixed list of choice
 * labels. parse first validates the labels. It then builds a one-off parser instance whose
 * compiled alternation pattern and reused match set serve every entry. It reads the answer spec
 * (entries like "3:AC" split on |, ; or newline) into rows of matched choices. Each choice spec
 * ("3:types" or "3:types,state") becomes a bubble row. Both kinds of entry go through parseEntry
 * for the question number and answer text, and all rows land in one FilledAnswersBuilder whose
 * build result is returned.
 */
package com.altevik.testgrader.newpdf.flex.choice;

import com.altevik.testgrader.i.text.TextUtils;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.ui.UiIOException;
import com.altevik.testgrader.ui.dialog.MessageBuilder;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Has only a private constructor, so instances exist only inside parse.
 */
public final class ChoiceTableParser {

    @SneakyThrows
    public static FilledAnswers parse(final String answerSpec,
            final String[] choices, final String[] choiceSpecs) {
        if (StringUtils.isBlank(answerSpec)) {
            if (ArrayUtils.isEmpty(choiceSpecs)) {
                return null;
            }
        }
        if (ArrayUtils.isEmpty(choices)) {
            throw new UiIOException("Missing answer table choices.");
        }
        // Empty or null labels are rejected before being joined into the pattern, since an empty
        // alternative would match the empty string at every position.
        if (ArrayUtils.contains(choices, null) || ArrayUtils.contains(choices, "")) {
            throw new UiIOException(new MessageBuilder()
                    .append("Answer table choices spec: ")
                    .appendQuoted(Arrays.toString(choices))
                    .append(" may not contain empty values.")
                    .build());
        }
        final ChoiceTableParser table = new ChoiceTableParser(answerSpec.trim(), choices, choiceSpecs);
        if (StringUtils.isNotBlank(table.answerSpec)) {
            // The separator argument is the character class of |, ; and newline; empty pieces,
            // such as one after a trailing separator, are skipped below.
            for (String entry : TextUtils.split(table.answerSpec, "[|;\n]", false)) {
                entry = entry.trim();
                if (entry.isEmpty()) {
                    continue;
                }
                final QuestionAnswer qa = parseEntry(entry);
                final int questionNumber = qa.questionNumber;
                final String answer = qa.answer;
                // Example with choices {A, B, C}: answer "A, C" yields matches A and C, and text
                // that matches no choice, such as the comma and space, is ignored rather than
                // reported.
                final Matcher matcher = table.choicePattern.matcher(answer);
                while (matcher.find()) {
                    // matches is a set, so a repeated choice such as "AA" counts once.
                    table.matches.add(matcher.group());
                }
                // Rejects an answer in which no choice label occurs at all, e.g. "X" when the
                // choices are A to C.
                if (table.matches.isEmpty()) {
                    throw new UiIOException(new MessageBuilder()
                            .append("For question ")
                            .append(questionNumber + "")
                            .append(" no valid choices are specified: ")
                            .appendQuoted(answer)
                            .append(".")
                            .build());
                }
                table.table.addRowFromChoices(questionNumber, table.matches);
                // The set is shared by all entries, so clearing it keeps one question's choices
                // out of the next row and lets the emptiness check above apply per entry.
                table.matches.clear();
            }
        }
        if (ArrayUtils.isNotEmpty(table.choiceSpecs)) {
            for (String entry : table.choiceSpecs) {
                entry = entry.trim();
                if (entry.isEmpty()) {
                    continue;
                }
                final QuestionAnswer qa = parseEntry(entry);
                final int questionNumber = qa.questionNumber;
                final String answer = qa.answer;
                // String.split drops trailing empty strings, so "3:AB," still gives one part and
                // an empty state, while "3:AB,X,Y" gives three and is rejected.
                final String[] answers = answer.split(",");
                final String bubbleTypeSpec;
                final String stateSpec;
                if (answers.length == 1) {
                    bubbleTypeSpec = answers[0];
                    stateSpec = "";
                } else if (answers.length == 2) {
                    bubbleTypeSpec = answers[0];
                    stateSpec = answers[1];
                } else {
                    throw new UiIOException(new MessageBuilder()
                            .append("For question ")
                            .append(questionNumber + "")
                            .append(" too many commas are specified.")
                            .build());
                }
                final BubbleType types[] = ExamUtils.parseBubbleTypes(bubbleTypeSpec);
                // The one-part case hands an empty state spec to enumOrDefault, with NONE as the
                // fallback.
                final ChoiceState state = ExamUtils.enumOrDefault(ChoiceState.class, stateSpec, ChoiceState.NONE);
                // Choice-spec rows are built against the full choice list, not against matched
                // labels.
                final BubbleRow row = new BubbleRowBuilder(table.choices)
                        .setBubbleTypes(types)
                        .setState(state)
                        .build();
                table.table.addRow(questionNumber, row);
            }
        }
        return table.table.build();
    }

    private final String answerSpec;
    private final FilledAnswersBuilder table;
    private final String[] choices;
    /**
     * Compiled once from all choices so every answer-spec entry is scanned with the same pattern.
     */
    private final Pattern choicePattern;
    /**
     * Scratch set reused by every answer-spec entry; parse clears it after each row.
     */
    private final Set<String> matches;
    private final String[] choiceSpecs;

    private ChoiceTableParser(final String answerSpec, final String[] choices, final String[] choiceSpecs) {
        this.matches = new HashSet<>();
        this.answerSpec = answerSpec;
        this.choices = choices;
        this.choiceSpecs = choiceSpecs;
        // Example: choices {A, B, C} give the pattern "(A|B|C)", whose group is what each find
        // returns.
        this.choicePattern = Pattern.compile(new StringBuilder()
                .append("(").append(String.join("|", choices)).append(")").toString());
        this.table = new FilledAnswersBuilder(choices);
    }

    /**
     * Splits on every = or :, so exactly two parts are required: "12=BD" gives question 12 and
     * answer "BD", while "3" or "3:A:B" is rejected. Zero passes, only negative numbers fail, and
     * the answer text is not trimmed.
     */
    @SneakyThrows
    private static QuestionAnswer parseEntry(final String entry) {
        final String parts[] = TextUtils.split(entry, "[=:]", false);
        if (parts.length != 2) {
            final String message = String.format("The colon (:) is missing in \"%s\".", entry);
            throw new UiIOException(message);
        }
        final String questionSpec = parts[0].trim();
        final int questionNumber;
        try {
            // parseInt accepts a sign, so "+5" reads as 5 and "-1" reaches the negative check;
            // text outside the int range is reported as invalid.
            questionNumber = Integer.parseInt(questionSpec);
        } catch (final NumberFormatException e) {
            throw new UiIOException("Invalid question number \"" + questionSpec + "\" is specfied.");
        }
        if (questionNumber < 0) {
            throw new UiIOException("Question number must be positive: " + questionSpec);
        }
        final String answer = parts[1];
        if (StringUtils.isBlank(answer)) {
            throw new UiIOException(String.format("Answer is missing in \"%s\".", entry));
        }
        final ChoiceTableParser.QuestionAnswer qa = new ChoiceTableParser.QuestionAnswer(questionNumber, answer);
        return qa;
    }

    /**
     * Plain pair of question number and raw answer text; the outer class reads its private fields
     * directly.
     */
    static final class QuestionAnswer {

        private final int questionNumber;
        private final String answer;

        public QuestionAnswer(final int questionNumber, final String answer) {
            this.questionNumber = questionNumber;
            this.answer = answer;
        }
    }

}

/*
 * Builds a MultiChoiceTablesBox from a tag node. It parses and sorts the question numbers, then
 * expands the choices and the filled answers, and parses the optional marked and asterisk question
 * sets. Each of those two sets must name only questions that appear in the questions list.
 */
package com.altevik.testgrader.newpdf.flex;

import com.google.common.collect.Range;
import com.altevik.testgrader.newpdf.flex.choice.FilledAnswers;
import com.altevik.testgrader.newpdf.parse.TagNode;
import com.altevik.testgrader.newpdf.parse.ViewportInfo;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.ui.AnswerSheetBuilder;
import com.altevik.testgrader.ui.UiIOException;
import com.altevik.testgrader.ui.dialog.MessageBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;

import org.apache.commons.collections4.ComparatorUtils;
import org.apache.commons.lang3.StringUtils;

public final class MultiChoiceTablesBoxFactory implements BoxFactory {

	@Override
	@SneakyThrows
	public LayoutBox createBox(TagNode<ViewportInfo> node) {
		final String questionStr = ExamUtils.getChildText(node, "questions");
		// parse the question numbers and sort them
		final List<Integer> questions = new ArrayList<>(
				AnswerSheetBuilder.parsePageNumbers(questionStr, Range.all()));
		// The parsed numbers are copied into a list and sorted ascending, because the box slices
		// them in order into tables.
		questions.sort(ComparatorUtils.<Integer> naturalComparator());
		String[] choices = ExamUtils.expandChoices(node);
		FilledAnswers fa = ExamUtils.buildFilledAnswers(node, choices);
		Set<Integer> marked = parseQuestionSet(
				ExamUtils.getChildText(node, "marked"), questions);
		Set<Integer> asterisk = parseQuestionSet(
				ExamUtils.getChildText(node, "asterisk"), questions);
		return new MultiChoiceTablesBox(node, questions, choices, fa, marked, asterisk);
	}

	@SneakyThrows
	private static Set<Integer> parseQuestionSet(String attribute, List<Integer> questions) {
		// A missing or blank attribute yields an empty set, so no questions are marked.
		if (StringUtils.isBlank(attribute)) {
			return Collections.emptySet();
		}
		Set<Integer> questionSet = AnswerSheetBuilder.parsePageNumbers(attribute, Range.all());
		// Validate specified question numbers.
		for (Integer i : questionSet) {
			// Any number that is not among the box's questions stops creation with a UiIOException
			// naming that number.
			if (!questions.contains(i)) {
				throw new UiIOException(new MessageBuilder()
						.append("Invalid questions number: ").appendQuoted(String.valueOf(i))
						.append(" is specified.")
						.build());
			}
		}
		return questionSet;
	}

}

/*
 * Turns a graded test into bubble rows, one for each question in the answer key, numbered from 1.
 * For each question it reads the student's answer and the outcome, resets the shared
 * BubbleRowBuilder, and marks bubbles according to the outcome. Characters are mapped to choice
 * positions through ComputedModel.charToIndex, and positions outside the choice range are skipped.
 * The outcome sets whether a row shows filled, crossed-out or ring bubbles and which state it
 * gets.
 */
package com.altevik.testgrader.newpdf.flex.choice;

import com.altevik.testgrader.grading.AnswerNormalizer;
import com.altevik.testgrader.grading.AnswerOutcome;
import com.altevik.testgrader.grading.ComputedModel;
import com.altevik.testgrader.grading.TestResult;
import com.altevik.testgrader.model.AnswerKey2;
import com.altevik.testgrader.model.AnswerKeyList;
import com.altevik.testgrader.model.GradedSheet;

import org.apache.commons.lang3.StringUtils;

/* Translates a grading result to a filled answer bubble sheet. */
public final class PrintoutBuilder {

	private final String[] choices;
	private final AnswerKeyList questions;
	
	private final BubbleRowBuilder rowBuilder;
	
	
	public PrintoutBuilder(final String[] choices, final AnswerKeyList questions)
	{
		this.choices = choices;
		this.questions = questions;
		
		this.rowBuilder = new BubbleRowBuilder(choices);
	}
	
	
	public final FilledAnswers buildAnswers(final TestResult result)
	{
		final GradedSheet answerSheet = result.getAnswerSheet();
		final FilledAnswersBuilder answersBuilder = new FilledAnswersBuilder(this.choices);
				
		// The loop runs over the answer key's size, so the sheet is read only for those question
		// indexes.
		final int questionCount = questions.size();
		for (int i = 0; i < questionCount; ++i) {
			final String studentAnswer = answerSheet.getAnswer(i);
			final AnswerKey2 correctAnswer = this.questions.get(i);
			final AnswerOutcome outcome = result.resultAt(i);
			
			// Every row starts as empty circles with state NONE, so an Ignore row is built exactly
			// like that.
			rowBuilder.reset();
			
			// For a correct answer the student's own choices are shown filled.
			if (outcome == AnswerOutcome.YES) {
				rowBuilder.setState(ChoiceState.YES);
				markChoices(studentAnswer, BubbleType.FILLED_CIRCLE);
				
			} else if (outcome == AnswerOutcome.NO) {
				rowBuilder.setState(ChoiceState.NO);
				
				// A wrong, blank answer shows the best-matching correct answer filled in.
				if (StringUtils.isBlank(studentAnswer)) {
					final String correctAnswerString 
							= AnswerNormalizer.bestMatch(correctAnswer, "");
					markChoices(correctAnswerString, BubbleType.FILLED_CIRCLE);
					
				} else {
					// The student's choices are crossed out first, and then each correct choice
					// overwrites its bubble. Example: crosses at indexes 0 and 1 and a best match
					// covering indexes 1 and 2 leave index 0 CROSS_OUT, index 1 FILLED_CIRCLE and
					// index 2 DOUGHNUT.
					markChoices(studentAnswer, BubbleType.CROSS_OUT);
					
					final String correctAnswerString
							= AnswerNormalizer.bestMatch(correctAnswer, studentAnswer);
					// Compare both answers in upper case.
					final String correctAnswerStringUpperCase 
							= correctAnswerString.toUpperCase();
					final String studentAnswerUpperCase = studentAnswer.toUpperCase();
					
					for (int j = 0; j < correctAnswerStringUpperCase.length(); ++j) {
						final char correctAltValue = correctAnswerStringUpperCase.charAt(j);
						final int correctAltIndex = ComputedModel.charToIndex(correctAltValue);
						if (correctAltIndex >= 0 && correctAltIndex < choices.length) {
							final BubbleType bubbleType = studentAnswerUpperCase.indexOf(
									correctAltValue) != -1? 
									BubbleType.FILLED_CIRCLE : BubbleType.DOUGHNUT;
							rowBuilder.setBubbleType(correctAltIndex, bubbleType);
						}
					}
				}
				
			} else if (outcome == AnswerOutcome.SKIP) {
				// A skipped question shows the correct answer as ring (doughnut) bubbles, with the
				// state left at NONE.
				final String correctAnswerString 
						= AnswerNormalizer.bestMatch(correctAnswer, "");
				markChoices(correctAnswerString, BubbleType.DOUGHNUT);
				
			} else if (outcome == AnswerOutcome.Ignore) {
				// No action required.
				
			} else {
				// Any other outcome, including null, throws, since every branch compares by
				// reference.
				throw new IllegalStateException("Invalid case reached when preparing"
						+ " student printout.");
			}
			
			// Keys are i + 1, so question index 0 becomes row 1.
			answersBuilder.addRow(i + 1, rowBuilder.build());
		}
		return answersBuilder.build();
	}

	/**
	 * Characters that map outside 0 to the number of choices minus 1 are ignored, and a repeated
	 * character just sets the same bubble again.
	 */
	private void markChoices(final String studentAnswer, final BubbleType bubbleType)
	{
		for (int j = 0; j < studentAnswer.length(); ++j) {
			final char charVal = studentAnswer.charAt(j);
			final int choiceIndex = ComputedModel.charToIndex(charVal);
			if (choiceIndex >= 0 && choiceIndex < this.choices.length) {
				this.rowBuilder.setBubbleType(choiceIndex, bubbleType);
			}
		}
	}

}

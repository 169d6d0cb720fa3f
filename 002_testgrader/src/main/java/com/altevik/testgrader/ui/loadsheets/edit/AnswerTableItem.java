package com.altevik.testgrader.ui.loadsheets.edit;

import com.google.common.eventbus.EventBus;
import com.altevik.testgrader.ui.loadsheets.edit.changes.AnswerChangedEvent;

/**
 * The answer to one question in the edit dialog. Every change posts an AnswerChangedEvent on the
 * dialog's event bus.
 */
public final class AnswerTableItem {
	private final int questionIndex;
	private final EventBus eventBus;
	private String answer;

	AnswerTableItem(int questionIndex, String answer, EventBus eventBus) {
		this.questionIndex = questionIndex;
		this.answer = answer;
		this.eventBus = eventBus;
	}

	/**
	 * @return the 0-based question index
	 */
	public final int getQuestionIndex() {
		return questionIndex;
	}

	public final String getAnswer() {
		return answer;
	}

	final void setAnswer(String newAnswer) {
		String oldAnswer = answer;
		answer = newAnswer;
		eventBus.post(new AnswerChangedEvent(this, oldAnswer));
	}

	public final void clear() {
		setAnswer("");
	}

	/**
	 * Appends "?" to the answer.
	 */
	public final void markUncertain() {
		setAnswer(answer + "?");
	}

	public final boolean isMarkedUncertain() {
		return answer.endsWith("?");
	}

	@Override
	public final String toString() {
		return (questionIndex + 1) + ":" + answer;
	}
}

/*
 * Keeps a running count of blank answers by listening on the edit dialog's event bus, and rewrites
 * the status line after each change.
 */
package com.altevik.testgrader.ui.loadsheets.edit;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.altevik.testgrader.ui.loadsheets.edit.changes.AnswerChangedEvent;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;

/**
 * Counts the skipped answers while they are edited and shows the count next to the number of
 * skips allowed, highlighted while the two differ.
 */
final class SkippedCounter {
	private final StyledText text;
	private final int allowedSkips;
	private final EditTableResources images;
	private int skipCount;

	/**
	 * skipCount is the count at the start; later changes only adjust it, so it relies on every
	 * edit being posted on this bus.
	 */
	SkippedCounter(StyledText text, int skipCount, int allowedSkips, EventBus eventBus, EditTableResources images) {
		this.text = text;
		this.skipCount = skipCount;
		this.allowedSkips = allowedSkips;
		this.images = images;
		eventBus.register(this);
		show();
	}

	final int getSkipCount() {
		return skipCount;
	}

	@Subscribe
	public final void answerChanged(AnswerChangedEvent event) {
		// A blank old answer was counted and a blank new one is counted: "A" to "" adds one, "" to
		// "B" removes one, and "" to " " leaves the count as it was.
		if (StringUtils.isBlank(event.getOldAnswer())) {
			skipCount--;
		}
		if (StringUtils.isBlank(event.getItem().getAnswer())) {
			skipCount++;
		}
		show();
	}

	private void show() {
		String count = String.valueOf(skipCount);
		text.setText("Skipped: " + count + " (allowed: " + allowedSkips + ")");
		if (skipCount != allowedSkips) {
			// Offset 9 is the length of "Skipped: ", so only the digits of the count get the
			// highlight colour.
			text.setStyleRange(new StyleRange(9, count.length(), images.getHighlightColor(), null));
		}
	}
}

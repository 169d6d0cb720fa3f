/*
 * Pairs a recognised or error AnswerSheet with the file's user data, plus the diagnostic ids,
 * shapes and values that ResultDispatcher passes to the listener.
 */
package com.altevik.testgrader.omr.batch;

import com.altevik.testgrader.scan.ScanSetting;
import com.altevik.testgrader.drawing.Drawable;
import com.altevik.testgrader.model.AnswerSheet;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class SheetResult {
	private final AnswerSheet sheet;

	/**
	 * Starts as empty collections, so an error result that FileTask builds without setResults
	 * still gives the listener empty lists and an empty map.
	 */
	private List<String> ids = Collections.<String> emptyList();

	private List<Drawable> answers = Collections.<Drawable> emptyList();

	private Map<ScanSetting, Object> metadata = Collections.<ScanSetting, Object> emptyMap();

	private final Object userData;

	public SheetResult(AnswerSheet sheet, Object userData) {
		this.sheet = sheet;
		this.userData = userData;
	}

	public final AnswerSheet getSheet() {
		return this.sheet;
	}

	public final List<String> getIds() {
		return this.ids;
	}

	public final List<Drawable> getAnswers() {
		return this.answers;
	}

	public final Map<ScanSetting, Object> getMetadata() {
		return this.metadata;
	}

	public final Object getUserData() {
		return this.userData;
	}

	public final void setResults(List<String> ids, List<Drawable> answers, Map<ScanSetting, Object> metadata) {
		this.ids = ids;
		this.answers = answers;
		this.metadata = metadata;
	}
}

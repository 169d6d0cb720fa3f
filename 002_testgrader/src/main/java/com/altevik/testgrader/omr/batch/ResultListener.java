/*
 * Receives each recognised or failed sheet, its diagnostic data and the file's user data, on the
 * dispatch thread.
 */
package com.altevik.testgrader.omr.batch;

import com.altevik.testgrader.scan.ScanSetting;
import com.altevik.testgrader.drawing.Drawable;
import com.altevik.testgrader.model.AnswerSheet;

import java.util.List;
import java.util.Map;

public abstract interface ResultListener {
	public abstract void onResult(AnswerSheet sheet, List<String> ids, List<Drawable> answers, Map<ScanSetting, Object> metadata,
			Object userData);
}

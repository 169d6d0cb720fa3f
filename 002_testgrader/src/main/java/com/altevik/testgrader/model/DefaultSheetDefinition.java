/*
 * Builds the default answer-sheet setup for a new TestModel. The constructor computes a date one
 * week ahead and formats it with the locale's short date pattern, widened to a four-digit year. It
 * puts that date into a fixed midterm title, then passes the title, a student-id prompt, HTML-like
 * instructions and fixed values through the chained setters inherited from LicenseBuilder.
 * TestModel then calls build() on the result.
 */
package com.altevik.testgrader.model;

import com.altevik.testgrader.ui.app.LicenseBuilder;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Set;

import org.apache.commons.lang3.time.FastDateFormat;

public final class DefaultSheetDefinition extends LicenseBuilder {
	
	private static final int[] excludedItems = null;
	/**
	 * Empty immutable set handed to setMissedQuestions.
	 */
	private static final Set<Integer> excludedSet = Collections.emptySet();
	private static final IdType characterSet = IdType.ALPHANUMERIC;

	public DefaultSheetDefinition() {
		
		// The date is seven days after construction, in the default time zone, so each new
		// instance can carry a different date.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_YEAR, 7);
		Date day = cal.getTime();
		
		// Force a four-digit year in the locale's short date pattern
		String pattern = FastDateFormat.getDateInstance(DateFormat.SHORT).getPattern();
		// A pattern such as M/d/yy becomes M/d/yyyy; a pattern that already has yyyy, or has no
		// yy, is left unchanged.
		if(!pattern.contains("yyyy") && pattern.contains("yy")) {
			pattern = pattern.replace("yy", "yyyy");
		}
		
		String title = "Biological Psychology • Midterm • <DATE>".replace("<DATE>", FastDateFormat.getInstance(pattern).format(day));
		
		String subject = "Student Id (specify up to 9 first characters of your e-mail as in <i>student_id</i>@school_name.edu):";
		String comment = "<ul>\n" + 
				"<li><bul>•</bul>Use dark pencil. DO NOT USE ink.</li>\n" + 
				"<li><bul>•</bul>Fill circles <i>COMPLETELY:</i> <circle>●</circle>, erase <i>THOROUGHLY:</i> <circle>○</circle>, or your answer may not count.</li>\n" + 
				"</ul>";
		
		this.setComputerId(title).setReportType(characterSet).setScore(9).setSubject(subject).setSectionNumber(72).setQuestionCount(4)
				.setAttemptCount(0).setSelectedIds(excludedItems).setMissedQuestions(excludedSet).setComment(comment)
				
				.setMode(AnswerSheetDefinition.DEFAULT_PAPER_SIZE);
		
	}
}

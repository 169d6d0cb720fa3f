/*
 * Mutable builder for PrintoutOptions that starts with null strings, NAME page order, the name
 * image shown and a fresh FooterBuilder; each setter returns this for chaining. The setters ignore
 * null, so copying in an existing options object or partial input overwrites only the values
 * actually given. build() may be called repeatedly and creates a new PrintoutOptions each time,
 * taking the footer from the nested builder at that moment.
 */
package com.altevik.testgrader.model;

import com.altevik.testgrader.newpdf.score.ExamUtils;

public class PrintoutOptionsBuilder {

	/**
	 * Built once at class initialization from an empty builder: nine null strings, order NAME,
	 * name image shown, plus whatever the default FooterBuilder builds.
	 */
	public static PrintoutOptions DEFAULT_OPTIONS = new PrintoutOptionsBuilder().build();
	
	private String title, studentSectionHeader, studentNameLabel, nameImageLabel, studentIdLabel,
	 testResultLabel, letterGradeLabel, answersSectionHeader, footnote;

	private IdentifierKind orderPagesBy = IdentifierKind.NAME;
	
	private boolean isAlwaysShowNameImage = true;
	
	private final FooterBuilder formatAndLayoutBuilder;

	public PrintoutOptionsBuilder() {
		this.formatAndLayoutBuilder = new FooterBuilder();
	}
	
	/**
	 * A null argument leaves the builder untouched. Otherwise every field is copied through the
	 * null-ignoring setters, so a null label in opts keeps the builder's current label instead of
	 * clearing it.
	 */
	public PrintoutOptionsBuilder printoutOptions(PrintoutOptions opts) {
		if(opts == null)
			return this;
		
		title(opts.getTitle());
		studentSectionHeader(opts.getStudentSectionHeader());
		studentNameLabel(opts.getStudentNameLabel());
		nameImageLabel(opts.getNameImageLabel());
		studentIdLabel(opts.getStudentIdLabel());
		testResultLabel(opts.getTestResultLabel());
		letterGradeLabel(opts.getLetterGradeLabel());
		answersSectionHeader(opts.getAnswersSectionHeader());
		footnote(opts.getFootnote());
		
		orderPagesBy(opts.getOrderPagesBy());
		
		isAlwaysShowNameImage(opts.isAlwaysShowNameImage());
		
		// Footer values go into the existing nested builder rather than replacing it.
		formatAndLayoutBuilder.withFooter(opts.getFormatAndLayout());
		
		return this;
	}
	
	public PrintoutOptionsBuilder title(String title) {
		if(title != null)
			this.title = title;
		
		return this;
	}

	public PrintoutOptionsBuilder studentSectionHeader(String studentSectionHeader) {
		if(studentSectionHeader != null)
			this.studentSectionHeader = studentSectionHeader;
		
		return this;
	}

	public PrintoutOptionsBuilder studentNameLabel(String studentNameLabel) {
		if(studentNameLabel != null)
			this.studentNameLabel = studentNameLabel;
		
		return this;
	}

	public PrintoutOptionsBuilder nameImageLabel(String nameImageLabel) {
		if(nameImageLabel != null)
			this.nameImageLabel = nameImageLabel;
		
		return this;
	}

	public PrintoutOptionsBuilder studentIdLabel(String studentIdLabel) {
		if(studentIdLabel != null)
			this.studentIdLabel = studentIdLabel;
		
		return this;
	}

	public PrintoutOptionsBuilder testResultLabel(String testResultLabel) {
		if(testResultLabel != null)
			this.testResultLabel = testResultLabel;
		
		return this;
	}

	public PrintoutOptionsBuilder letterGradeLabel(String letterGradeLabel) {
		if(letterGradeLabel != null)
			this.letterGradeLabel = letterGradeLabel;
		
		return this;
	}

	public PrintoutOptionsBuilder answersSectionHeader(String answersSectionHeader) {
		if(answersSectionHeader != null)
			this.answersSectionHeader = answersSectionHeader;
	
		return this;
	}

	public PrintoutOptionsBuilder footnote(String footnote) {
		if(footnote != null)
			this.footnote = footnote;
		
		return this;
	}

	public PrintoutOptionsBuilder orderPagesBy(IdentifierKind orderPagesBy) {
		if(orderPagesBy != null)
			this.orderPagesBy = orderPagesBy;
		
		return this;
	}

	public PrintoutOptionsBuilder orderPagesBy(String orderPagesBy) {
		if(orderPagesBy == null)
			return this;
		
		// Converts the name with ExamUtils.enumOrDefault, using NAME as the fallback, then applies
		// it through the enum setter.
		return orderPagesBy(ExamUtils.enumOrDefault(IdentifierKind.class, orderPagesBy, IdentifierKind.NAME));
	}
	
	/**
	 * This primitive overload always assigns; printoutOptions() reaches it because
	 * isAlwaysShowNameImage() returns a primitive.
	 */
	public PrintoutOptionsBuilder isAlwaysShowNameImage(boolean isAlwaysShowNameImage) {
		this.isAlwaysShowNameImage = isAlwaysShowNameImage;
		
		return this;
	}

	/**
	 * Boxed overload for values that may be absent: null keeps the current flag, which starts as
	 * true.
	 */
	public PrintoutOptionsBuilder isAlwaysShowNameImage(Boolean isAlwaysShowNameImage) {
		if(isAlwaysShowNameImage != null)
			this.isAlwaysShowNameImage = isAlwaysShowNameImage;
		return this;
	}

	/**
	 * Returns the live nested builder, so footer changes made through it appear in the next
	 * build().
	 */
	public FooterBuilder getFormatAndLayoutBuilder() {
		return formatAndLayoutBuilder;
	}


	public PrintoutOptions build() {
		return new PrintoutOptions(title, studentSectionHeader, studentNameLabel, nameImageLabel, studentIdLabel, testResultLabel, letterGradeLabel,
				answersSectionHeader, footnote, orderPagesBy, isAlwaysShowNameImage, formatAndLayoutBuilder.build());
	}
	
	
	
}

/*
 * Immutable set of options for printed result pages: nine text labels and headers, the
 * IdentifierKind used to order pages, a flag for always showing the name image, and a Footer of
 * format and layout settings. Instances come from PrintoutOptionsBuilder, which keeps earlier
 * values whenever a null is passed. TestModel holds one, starting from
 * PrintoutOptionsBuilder.DEFAULT_OPTIONS. Equality, hashing and toString all cover the same twelve
 * fields, so two option sets built from the same values compare equal.
 */
package com.altevik.testgrader.model;

public class PrintoutOptions {
	
	/**
	 * Any of these strings may be null; the default options come from an empty builder, where all
	 * nine are still null.
	 */
	private final String title, studentSectionHeader, studentNameLabel, nameImageLabel, studentIdLabel,
	 testResultLabel,letterGradeLabel, answersSectionHeader, footnote;

	/**
	 * Set by the builder, NAME unless changed there; equals compares it by reference.
	 */
	private final IdentifierKind orderPagesBy;
	
	private final boolean isAlwaysShowNameImage;
	
	/**
	 * Produced by the builder's nested FooterBuilder at build time.
	 */
	private final Footer formatAndLayout;

	/**
	 * Stores each argument as given, with no null checks, so the Footer reference is shared with
	 * whoever passed it.
	 */
	public PrintoutOptions(String title, String studentSectionHeader, String studentNameLabel, String nameImageLabel, String studentIdLabel,
			String testResultLabel, String letterGradeLabel, String answersSectionHeader, String footnote, IdentifierKind orderPagesBy,
			boolean isAlwaysShowNameImage, Footer formatAndLayout) {
		super();
		this.title = title;
		this.studentSectionHeader = studentSectionHeader;
		this.studentNameLabel = studentNameLabel;
		this.nameImageLabel = nameImageLabel;
		this.studentIdLabel = studentIdLabel;
		this.testResultLabel = testResultLabel;
		this.letterGradeLabel = letterGradeLabel;
		this.answersSectionHeader = answersSectionHeader;
		this.footnote = footnote;
		this.orderPagesBy = orderPagesBy;
		this.isAlwaysShowNameImage = isAlwaysShowNameImage;
		this.formatAndLayout = formatAndLayout;
	}

	public String getTitle() {
		return title;
	}

	public String getStudentSectionHeader() {
		return studentSectionHeader;
	}

	public String getStudentNameLabel() {
		return studentNameLabel;
	}

	public String getNameImageLabel() {
		return nameImageLabel;
	}

	public String getStudentIdLabel() {
		return studentIdLabel;
	}

	public String getTestResultLabel() {
		return testResultLabel;
	}

	public String getLetterGradeLabel() {
		return letterGradeLabel;
	}

	public String getAnswersSectionHeader() {
		return answersSectionHeader;
	}

	public String getFootnote() {
		return footnote;
	}

	public IdentifierKind getOrderPagesBy() {
		return orderPagesBy;
	}

	public boolean isAlwaysShowNameImage() {
		return isAlwaysShowNameImage;
	}

	public Footer getFormatAndLayout() {
		return formatAndLayout;
	}

	@Override
	public int hashCode() {
		// Uses a 31-multiplier hash in which each null field adds 0 and the flag adds 1231 or
		// 1237, the values Boolean.hashCode uses. Fields are mixed in alphabetical order, the same
		// order equals checks them in.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((answersSectionHeader == null) ? 0 : answersSectionHeader.hashCode());
		result = prime * result + ((footnote == null) ? 0 : footnote.hashCode());
		result = prime * result + ((formatAndLayout == null) ? 0 : formatAndLayout.hashCode());
		result = prime * result + (isAlwaysShowNameImage ? 1231 : 1237);
		result = prime * result + ((letterGradeLabel == null) ? 0 : letterGradeLabel.hashCode());
		result = prime * result + ((nameImageLabel == null) ? 0 : nameImageLabel.hashCode());
		result = prime * result + ((orderPagesBy == null) ? 0 : orderPagesBy.hashCode());
		result = prime * result + ((studentIdLabel == null) ? 0 : studentIdLabel.hashCode());
		result = prime * result + ((studentNameLabel == null) ? 0 : studentNameLabel.hashCode());
		result = prime * result + ((studentSectionHeader == null) ? 0 : studentSectionHeader.hashCode());
		result = prime * result + ((testResultLabel == null) ? 0 : testResultLabel.hashCode());
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses instanceof rather than an exact class check, so an instance of a subclass can
		// compare equal to a plain PrintoutOptions.
		if (!(obj instanceof PrintoutOptions))
			return false;
		PrintoutOptions other = (PrintoutOptions) obj;
		// Each string field is compared null-safely: two nulls are equal, but a null and a value
		// are not.
		if (answersSectionHeader == null) {
			if (other.answersSectionHeader != null)
				return false;
		} else if (!answersSectionHeader.equals(other.answersSectionHeader))
			return false;
		if (footnote == null) {
			if (other.footnote != null)
				return false;
		} else if (!footnote.equals(other.footnote))
			return false;
		if (formatAndLayout == null) {
			if (other.formatAndLayout != null)
				return false;
		} else if (!formatAndLayout.equals(other.formatAndLayout))
			return false;
		// The primitive flag here and the enum below are compared directly with !=.
		if (isAlwaysShowNameImage != other.isAlwaysShowNameImage)
			return false;
		if (letterGradeLabel == null) {
			if (other.letterGradeLabel != null)
				return false;
		} else if (!letterGradeLabel.equals(other.letterGradeLabel))
			return false;
		if (nameImageLabel == null) {
			if (other.nameImageLabel != null)
				return false;
		} else if (!nameImageLabel.equals(other.nameImageLabel))
			return false;
		if (orderPagesBy != other.orderPagesBy)
			return false;
		if (studentIdLabel == null) {
			if (other.studentIdLabel != null)
				return false;
		} else if (!studentIdLabel.equals(other.studentIdLabel))
			return false;
		if (studentNameLabel == null) {
			if (other.studentNameLabel != null)
				return false;
		} else if (!studentNameLabel.equals(other.studentNameLabel))
			return false;
		if (studentSectionHeader == null) {
			if (other.studentSectionHeader != null)
				return false;
		} else if (!studentSectionHeader.equals(other.studentSectionHeader))
			return false;
		if (testResultLabel == null) {
			if (other.testResultLabel != null)
				return false;
		} else if (!testResultLabel.equals(other.testResultLabel))
			return false;
		if (title == null) {
			if (other.title != null)
				return false;
		} else if (!title.equals(other.title))
			return false;
		// Reached only when all twelve fields matched.
		return true;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Prints every field, including the footer through its own toString.
		builder.append("PrintoutOptions [title=").append(title).append(", studentSectionHeader=").append(studentSectionHeader)
				.append(", studentNameLabel=").append(studentNameLabel).append(", nameImageLabel=").append(nameImageLabel).append(", studentIdLabel=")
				.append(studentIdLabel).append(", testResultLabel=").append(testResultLabel).append(", letterGradeLabel=").append(letterGradeLabel)
				.append(", answersSectionHeader=").append(answersSectionHeader).append(", footnote=").append(footnote).append(", orderPagesBy=")
				.append(orderPagesBy).append(", isAlwaysShowNameImage=").append(isAlwaysShowNameImage).append(", formatAndLayout=").append(formatAndLayout)
				.append("]");
		return builder.toString();
	}
	
}

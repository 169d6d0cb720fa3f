/*
 * Holds the whole state of one grading session: registered answer sheets, grading info carrying
 * the selected sheet id, a letter-grade table, the class list, the answer-sheet definition,
 * printout options and free-text notes. The no-argument constructor builds the definition from
 * DefaultSheetDefinition, and other parts start empty or at defaults; setters replace each part
 * whole. Selection queries join the grading info's id with the registry, and the item count
 * prefers the registry's limit over the definition's question count.
 */
package com.altevik.testgrader.model;

import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.altevik.testgrader.newpdf.score.ExamUtils;

import java.util.Collection;

public final class TestModel {
	
	private AnswerSheetRegistry answerSheets;
	
	private GraderSheet gradingInfo;
	
	private ScoreFormatter letterGradeTable;
	
	private StudentList classList;
	
	private AnswerSheetDefinition answerSheetDefinition;
	
	private PrintoutOptions printoutOptions;
	
	private String notes;
	
	public TestModel() {
		// The default definition is built at this point, so its dated title depends on when the
		// model is created.
		this(new DefaultSheetDefinition().build());
	}
		
	public TestModel(AnswerSheetDefinition answerSheetDefinition) {
		// Starts with the shared default options; because PrintoutOptions has no setters, a new
		// set is installed through setPrintoutOptions rather than edited in place.
		printoutOptions = PrintoutOptionsBuilder.DEFAULT_OPTIONS;
		
		notes = "";
		classList = new StudentList();
		
		gradingInfo = new GraderSheet();
		letterGradeTable = new GradeScale();
		this.answerSheetDefinition = answerSheetDefinition;
		answerSheets = new AnswerSheetRegistry();
		
	}

	public final AnswerSheetDefinition getAnswerSheetDefinition() {
		return answerSheetDefinition;
	}

	public final void setAnswerSheetDefinition(AnswerSheetDefinition answerSheetDefinition) {
		this.answerSheetDefinition = answerSheetDefinition;
	}
	
	public final AnswerSheetRegistry getAnswerSheets() {
		return answerSheets;
	}

	public final void setAnswerSheets(AnswerSheetRegistry answerSheets) {
		this.answerSheets = answerSheets;
	}

	public final GraderSheet getGradingInfo() {
		return gradingInfo;
	}
	public final void setGradingInfo(GraderSheet gradingInfo) {
		this.gradingInfo = gradingInfo;
	}

	public final GradedSheet getSelectedAnswerSheet() {
		// Looks the sheet up in the registry by the id currently held in gradingInfo; what comes
		// back for an absent id depends on the registry.
		return answerSheets.get(gradingInfo.getId());
	}
	
	public final boolean isSelected(GradedSheet as) {
		// A null sheet is never selected; otherwise the ids are compared with ExamUtils.sameId.
		return (as != null && ExamUtils.sameId(gradingInfo.getId(), as.getId()));
	}
	
	public final Iterable<GradedSheet> getFilteredAnswerSheets() {
		// Without a selected id all sheets are returned, otherwise only those whose id differs from it
		Collection<GradedSheet> sheets = answerSheets.sheetsView;
		// Read once here, so the returned view keeps this value even if gradingInfo's id changes
		// later.
		String filter = gradingInfo.getId();
		
		if(Strings.isNullOrEmpty(filter))
			return sheets;
					
		// Guava returns a lazy view, so the predicate runs on each iteration against the
		// collection's current contents. Each sheet id is normalized before comparison, while the
		// filter is compared as stored.
		return Iterables.filter(sheets, new Predicate<GradedSheet>() {
			@Override
			public final boolean apply(GradedSheet sheet) {
				return !filter.equals(ExamUtils.normalizeId(sheet.getId()));
			}
		});    
		
	}

	public final ScoreFormatter getLetterGradeTable() {
		return letterGradeTable;
	}

	public final void setLetterGradeTable(ScoreFormatter letterGradeTable) {
		this.letterGradeTable = letterGradeTable;
	}
	
	
	public final StudentList getClassList() {
		return classList;
	}

	public final void setClassList(StudentList classList) {
		this.classList = classList;
	}

	public final String getNotes() {
		return notes;
	}

	public final void setNotes(String notes) {
		this.notes = notes;
	}
	
	public final int getNumItems() {
		int limit = answerSheets.getQuestionLimit();
		// A registry limit of -1 selects the definition's question count instead. For example, -1
		// with a 20-question definition gives 20, while a registry limit of 50 gives 50.
		if(limit == -1)
			limit = answerSheetDefinition.getNumberOfQuestions();
		
		return limit;
	}

	public final PrintoutOptions getPrintoutOptions() {
		return printoutOptions;
	}

	public final void setPrintoutOptions(PrintoutOptions printoutOptions) {
		this.printoutOptions = printoutOptions;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		// All seven fields can be replaced, so the hash changes after any setter call or any
		// change inside a held object; a model should not be mutated while it serves as a key in a
		// hash-based collection.
		result = prime * result + ((answerSheetDefinition == null) ? 0 : answerSheetDefinition.hashCode());
		result = prime * result + ((answerSheets == null) ? 0 : answerSheets.hashCode());
		result = prime * result + ((classList == null) ? 0 : classList.hashCode());
		result = prime * result + ((gradingInfo == null) ? 0 : gradingInfo.hashCode());
		result = prime * result + ((letterGradeTable == null) ? 0 : letterGradeTable.hashCode());
		result = prime * result + ((notes == null) ? 0 : notes.hashCode());
		result = prime * result + ((printoutOptions == null) ? 0 : printoutOptions.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The class is final, so instanceof behaves like an exact class check here.
		if (!(obj instanceof TestModel))
			return false;
		TestModel other = (TestModel) obj;
		if (answerSheetDefinition == null) {
			if (other.answerSheetDefinition != null)
				return false;
		} else if (!answerSheetDefinition.equals(other.answerSheetDefinition))
			return false;
		if (answerSheets == null) {
			if (other.answerSheets != null)
				return false;
		} else if (!answerSheets.equals(other.answerSheets))
			return false;
		if (classList == null) {
			if (other.classList != null)
				return false;
		} else if (!classList.equals(other.classList))
			return false;
		if (gradingInfo == null) {
			if (other.gradingInfo != null)
				return false;
		} else if (!gradingInfo.equals(other.gradingInfo))
			return false;
		if (letterGradeTable == null) {
			if (other.letterGradeTable != null)
				return false;
		} else if (!letterGradeTable.equals(other.letterGradeTable))
			return false;
		if (notes == null) {
			if (other.notes != null)
				return false;
		} else if (!notes.equals(other.notes))
			return false;
		if (printoutOptions == null) {
			if (other.printoutOptions != null)
				return false;
		} else if (!printoutOptions.equals(other.printoutOptions))
			return false;
		return true;
	}

	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Model [_answerSheetDefinition=").append(answerSheetDefinition).append(", _answerSheets=").append(answerSheets)
				.append(", _gradingInfo=").append(gradingInfo).append(", _letterGradeTable=").append(letterGradeTable).append(", _classList=")
				.append(classList).append(", printoutOptions=").append(printoutOptions).append(", _notes=").append(notes).append("]");
		return builder.toString();
	}

}

/*
 * Wraps another LayoutInfo but fixes the number of answer tables to the constructor value and
 * splits the sheet's questions evenly over that many tables. Page size, layout style and heights
 * still come from the innermost delegate.
 */
package com.altevik.testgrader.newpdf.layout;

import com.altevik.testgrader.layout.TableLayouts;
import com.altevik.testgrader.model.AnswerSheetDefinition;

/** Delegator that uses a specified number of answer tables. */
public final class FixedRowPageMetrics extends DelegatingPageMetrics
{
	private final AnswerSheetDefinition exam;
	private final int answerTables;
	
	public FixedRowPageMetrics(LayoutInfo delegate, AnswerSheetDefinition exam, int answerTables)
	{
		super(delegate);
		this.exam = exam;
		this.answerTables = answerTables;
	}
	
	@Override
	public final int[] getAnswerTableCounts()
	{
		return TableLayouts.splitEvenly(exam.getNumberOfQuestions(), getNumQuestions());
	}
	
	@Override
	public final int getNumQuestions()
	{
		return answerTables;
	}
}

/*
 * Derives page metrics for an answer sheet definition. The page size comes from its paper size,
 * and the answer-table split comes from a table lookup or from the row count calculator. Two
 * height limits are computed once from text measurements. getLayoutStyle creates the row count
 * calculator on first use and caches it. getFooterHeight and getTitleHeight share one synchronized
 * computation that fills both limits.
 */
package com.altevik.testgrader.newpdf.layout;

import com.altevik.testgrader.layout.placement.RowCountCalculator;
import com.altevik.testgrader.layout.TableLayouts;
import com.altevik.testgrader.model.AnswerSheetDefinition;
import com.altevik.testgrader.model.PaperSize;

import java.awt.Dimension;

/**
 * Provides the dimensions of a page and its parts.
 * */
public final class ExamPageMetrics implements LayoutInfo
{
	private final AnswerSheetDefinition exam;
	private RowCountCalculator layoutData;
	private int maxContentHeight = 0;
	private int maxContentWidth = 0;
	private boolean computed = false;
	
	public ExamPageMetrics(AnswerSheetDefinition exam)
	{
		this.exam = exam;
	}
	@Override
	public final RowCountCalculator getLayoutStyle()
	{
		if (layoutData == null)
		{
			layoutData = new RowCountCalculator(exam, TableLayouts.getRowSpacing(exam));
		}
		return layoutData;
	}
	
	@Override
	public final Dimension getPageSize()
	{
		return exam.getPaperSize().getSize();
	}

	@Override
	public final int[] getAnswerTableCounts()
	{
		// Splits the sheet's questions across as many tables as getNumQuestions reports.
		return TableLayouts.splitEvenly(exam.getNumberOfQuestions(), getNumQuestions());
	}

	@Override
	public final int getNumQuestions()
	{
		// Use the layout description from the table if one matches,
		// otherwise the index chosen by the row count calculator.
		int index = LayoutCalculator.findLayoutIndex(exam, getLayoutStyle().getColumns());
		if(index != -1)
		{
			LayoutDescr description = LayoutLookup.findDescription(index, exam.getIdType().isStandard());
			if(description != null)
			{
				return description.numAnswerTables;
			}
		}
		// layoutData is non-null here because getLayoutStyle ran at the start of this method.
		return layoutData.getChosenIndex();
	}

	@Override
	public final int getFooterHeight()
	{
		computeLimits();
		return maxContentHeight;
	}
	

	@Override
	public final int getTitleHeight()
	{
		computeLimits();
		// Returns the limit derived from the sheet measure, filled by the same computation as the
		// footer height.
		return maxContentWidth;
	}
	
	private synchronized void computeLimits()
	{
		if (computed == true)
		{
			return;
		}
		// The flag is set before the work, so if it throws, both limits stay 0 and later calls
		// return 0 without retrying.
		computed = true;
		try
		{
			final PdfMeasurer measurer = new PdfMeasurer(exam);
			final int defaultMax = (int) Math.round(measurer.getTextMeasure() * 1000);
			final int layoutMax;
			
			// Rows are the ID rows, plus one if the ID type has an extra row, plus the questions
			// in groups of four rounded up; for example, 7 ID rows with an extra row and 30
			// questions give 7 + 1 + 8 = 16.
			double numberOfRows = exam.getNumberOfIdRows() + (exam.getIdType().hasExtraRow() ? 1 : 0) + ((exam.getNumberOfQuestions() + 3) / 4);
			
			if (exam.getPaperSize() == PaperSize.A4)
			{
				numberOfRows += 1;
			}
			else
			{
				numberOfRows += 4.5;
			}
			// For example, 16 rows plus 1 for A4 gives 17, so layoutMax = 28000 + 18 * 14750 =
			// 293500; at 35 rows or more it stays at 28000.
			layoutMax = (int) Math.round(28000.0 + Math.max(0, 35 - numberOfRows) * 14750);
			
			
			maxContentHeight = Math.min(defaultMax, layoutMax);
			
			int defaultWidth = (int) Math.round(measurer.getSheetMeasure() * 1000);
			
			// Applies the millimetre-to-point factor 72/25.4 to 35000, giving 99213.
			int widthMax = (int) Math.round(35000 * (72d / 25.4));
			
			maxContentWidth =  Math.min(defaultWidth, widthMax);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
}

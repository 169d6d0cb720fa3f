/*
 * Chooses and tunes a LayoutInfo2 for an answer sheet in three steps. It first tries a hand-picked
 * layout for a few letter-size two-column sheets, then a table layout selected by findLayoutIndex,
 * and otherwise a layout found from an approximate row count. The last two paths adjust the
 * returned copy: they build boxes with LayoutGenerator, then rescale row heights or set the margin
 * below the student info. Each adjustment rebuilds the boxes, so it sees the changes made before
 * it.
 */
package com.altevik.testgrader.newpdf.layout;

import com.altevik.testgrader.layout.placement.RowCountCalculator;
import com.altevik.testgrader.model.AnswerSheetDefinition;
import com.altevik.testgrader.model.PaperSize;
import com.altevik.testgrader.newpdf.score.ExamUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* Contains methods for calculating and adjusting the layout.
* */
public class LayoutCalculator
{
	private static final Logger log = LoggerFactory.getLogger(LayoutCalculator.class);
	
	/**
	 * Calculate layout.
	 *
	 * @param layoutContext the layout context
	 * @return the layout info2
	 */
	public static LayoutInfo2 calculateLayout(LayoutContext layoutContext)
	{
		RowCountCalculator rowCountCalculator = layoutContext.getLayoutInfo().getLayoutStyle();
		
		int columns = rowCountCalculator.getColumns();
		
		LayoutInfo2 layoutInfo = null;
		
		AnswerSheetDefinition exam = layoutContext.getModel();
		
		// layoutInfo is still null at this point, so this block always runs; the fixed layouts
		// apply only to LETTER paper with two columns.
		if (layoutInfo == null)
		{
			//default (pre-calculated) layouts
			
			if (exam.getPaperSize() == PaperSize.LETTER && columns == 2)
			{
				
				// For example, 32 questions with 7 ID rows and an ID type with an extra row
				// selects layout 102. Layouts picked in this block are returned without
				// applyLayout, and no match leaves layoutInfo null.
				if (exam.getNumberOfQuestions() >= 31 && exam.getNumberOfQuestions() <= 32 && exam.getNumberOfIdRows() == 7 && exam.getIdType().hasExtraRow())
				{
					layoutInfo = LayoutLookup.getLayout(102);
				}
				else if (exam.getNumberOfQuestions() >= 31 && exam.getNumberOfQuestions() <= 32 && exam.getNumberOfIdRows() == 3 && exam.getIdType().isStandard())
				{
					layoutInfo = LayoutLookup.getLayout(103);
				}
				else if (exam.getNumberOfQuestions() >= 52 && exam.getNumberOfQuestions() <= 54 && exam.getNumberOfIdRows() == 6 && exam.getIdType().isStandard())
				{
					layoutInfo = LayoutLookup.getLayout(107);
				}
				else if (exam.getNumberOfQuestions() >= 58 && exam.getNumberOfQuestions() <= 60 && exam.getNumberOfIdRows() == 5 && exam.getIdType().hasExtraRow())
				{
					layoutInfo = LayoutLookup.getLayout(110);
				}
			}
		}
		
		if (layoutInfo == null)
		{
			int layoutIndex = findLayoutIndex(layoutContext.getModel(), columns);
			
			if (layoutIndex != -1)
			{
				layoutInfo = LayoutLookup.findLayout(layoutIndex, layoutContext.getModel().getIdType().isStandard());
				applyLayout(layoutContext, layoutInfo, layoutIndex, columns);
			}
		}
		
		if (layoutInfo == null)
		{
			// A4 sheets subtract three rows from the calculator's count, and the result never
			// drops below 22; on A4 a count of 20 gives 22, while 30 gives 27.
			int numOfAdditionalRows = 0;
			
			if (layoutContext.getModel().getPaperSize() == PaperSize.A4)
			{
				numOfAdditionalRows = 3;
			}
			// use a "rough" layout
			int totalNumberOfCrudeRows = (int) Math.max(22, rowCountCalculator.getRowCount() - numOfAdditionalRows);
			
			log.debug("totalNumberOfCrudeRows = {}.", totalNumberOfCrudeRows);
			
			layoutInfo = LayoutLookup.findLayout(totalNumberOfCrudeRows, layoutContext.getModel().getIdType().isStandard());
			applyLayout(layoutContext, layoutInfo, totalNumberOfCrudeRows, rowCountCalculator.getColumns());
		}
		return layoutInfo;
	}
	
	/**
	 * Find layout index.
	 *
	 * @param model the model
	 * @param columns the columns
	 * @return the int
	 */
	public static int findLayoutIndex(AnswerSheetDefinition model, int columns)
	{
		// Only LETTER two-column sheets with 61 to 63 questions get a table index, 28 or 29
		// depending on ID rows and ID type; for example, 62 questions with 8 standard ID rows give
		// 29. Every other case returns -1.
		if (model.getPaperSize() == PaperSize.LETTER && columns == 2)
		{
			if (model.getNumberOfQuestions() < 61)
			{
				return -1;
			}
			if (model.getNumberOfQuestions() > 63)
			{
				return -1;
			}
			if (model.getNumberOfIdRows() == 8 && model.getIdType().isStandard())
			{
				return 29;
			}
			else if (model.getNumberOfIdRows() == 7 && model.getIdType().hasExtraRow())
			{
				return 29;
			}
			else if (model.getNumberOfIdRows() == 6 && model.getIdType().hasExtraRow())
			{
				return 28;
			}
			else if (model.getNumberOfIdRows() == 7 && model.getIdType().isStandard())
			{
				return 28;
			}
			else
			{
				return -1;
			}
		}
		
		return -1;
	}
	
	/**
	 * Apply layout.
	 *
	 * @param context the context
	 * @param layout the layout
	 * @param rows the rows
	 * @param columns the columns
	 */
	private static void applyLayout(LayoutContext context, LayoutInfo2 layout, int rows, int columns)
	{
		// One-column layouts reserve 12000 more end-section space, which scaleRows subtracts
		// before spreading the remaining span over the rows.
		if (columns == 1)
		{
			layout.targetEndSectionSpace += 12000;
		}
		
		// With 23 or more rows, row heights are rescaled before the margin is set. Below that, the
		// margin is set only when the footer span exceeds the answers span.
		if (rows >= 23)
		{
			balanceSections(context, layout);
			equalizeEndSections(context, layout);
		}
		else
		{
			Box buildBoxesP = LayoutGenerator.layoutBoxes(context, layout);
			int calculateEndSectionSpace = ExamUtils.footerSpan(buildBoxesP);
			int usedspace = ExamUtils.answersSpan(buildBoxesP);
			
			if (calculateEndSectionSpace > usedspace)
			{
				setStudentInfoMargin(buildBoxesP, layout);
			}
		}
	}
	
	/**
	 * Balance sections.
	 *
	 * @param context the context
	 * @param layout the layout
	 */
	public static void balanceSections(LayoutContext context, LayoutInfo2 layout)
	{
		// An elasticity of 3 makes the answer rows change three times as much, relative to their
		// height, as the ID rows.
		scaleRows(context, layout, 3);
	}
	
	/**
	 * Balance answer spacing.
	 *
	 * @param context the context
	 * @param layout the layout
	 */
	public static void balanceAnswerSpacing(LayoutContext context, LayoutInfo2 layout)
	{
		scaleRows(context, layout, 1.25);
	}
	
	/**
	 * Scale rows.
	 *
	 * @param context the context
	 * @param layout the layout
	 * @param elasticity the elasticity
	 */
	private static void scaleRows(LayoutContext context, LayoutInfo2 layout, double elasticity)
	{
		// determine remaining space for current layout
		Box boxLower = LayoutGenerator.layoutBoxes(context, layout);
		// A positive decrease enlarges the rows and a negative one shrinks them.
		int decrease = ExamUtils.totalSpan(boxLower);
		
		decrease -= layout.targetEndSectionSpace;
		
		final int idTableSize = boxLower.findBox("studentInfo.idTable").getSize();
		final int idTableHeaderSize = boxLower.findBox("studentInfo.idTableHeader").getSize();
		final int answerTablesSize = boxLower.findBox("answers.answerTables").getSize();
		final int answerTableHeaderSize = boxLower.findBox("answers.answerTableHeader").getSize();
		
		// The answer parts weigh elasticity times as much as the ID parts. For example, ID sizes
		// 10000 + 2000, answer sizes 40000 + 4000 and elasticity 3 give 144000, and a decrease of
		// 14400 gives alpha 0.1: ID rows scale by 1.1 and answer rows by 1.3.
		final double totalElasticity = idTableSize + idTableHeaderSize + (elasticity) * (answerTablesSize + answerTableHeaderSize);
		
		final double alpha = decrease / totalElasticity;
		
		// The int casts truncate toward zero, so a new height can sit one unit below the exact
		// product.
		layout.idHeaderRowHeightPmt = (int) (layout.idHeaderRowHeightPmt * (1 + alpha));
		layout.idRowHeightPmt = (int) (layout.idRowHeightPmt * (1 + alpha));
		
		layout.answersHeaderRowHeightPmt = (int) (layout.answersHeaderRowHeightPmt * (1 + elasticity * alpha));
		layout.answersRowHeightPmt = (int) (layout.answersRowHeightPmt * (1 + elasticity * alpha));
	}
	
	/**
	 * Equalize end sections.
	 *
	 * @param context the context
	 * @param layout the layout
	 */
	public static void equalizeEndSections(LayoutContext context, LayoutInfo2 layout)
	{
		Box buildBoxesP = LayoutGenerator.layoutBoxes(context, layout);
		setStudentInfoMargin(buildBoxesP, layout);
		
	}
	
	/**
	 * Sets the student info margin.
	 *
	 * @param buildBoxesP the built boxes
	 * @param layout the layout
	 */
	private static void setStudentInfoMargin(Box buildBoxesP, LayoutInfo2 layout)
	{
		int totalEndSectionSpace = ExamUtils.totalSpan(buildBoxesP);
		
		log.debug("totalEndSectionSpace (equalizeEndSectionSpace()) = {}.", totalEndSectionSpace);
		
		// Integer division halves the total span; for example, 30001 gives a margin of 15000.
		layout.studentInfoMarginBottomPmt = totalEndSectionSpace / 2;
	}
}

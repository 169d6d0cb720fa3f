/*
 * Finds a layout for an answer sheet by trial and error. The constructor sets the base heights and
 * lays out once. generateLayout then escalates step by step for as long as the footer lacks room.
 * First it adds columns, up to 4 or the number of questions. Next it drops the bottom margin, then
 * shrinks the top margin and title, and finally balances the answer spacing. Each step rebuilds
 * the Box tree with layoutBoxes and checks it with needsMoreSpace. The method is synchronized, so
 * only one layout runs at a time.
 */
package com.altevik.testgrader.newpdf.layout;

import org.apache.commons.lang3.StringUtils;

import com.altevik.testgrader.layout.LayoutSource;
import com.altevik.testgrader.model.AnswerSheetDefinition;
import com.altevik.testgrader.newpdf.score.ExamUtils;

public class LayoutGenerator {

	private final LayoutContext	context;
	private final LayoutInfo2		params;
	private Box						currentBox;

	public static synchronized LayoutSource generateLayout(final AnswerSheetDefinition model) {
		final LayoutGenerator gen = new LayoutGenerator(model);
		// Each stage leaves the block with a break once the footer fits, so every exit reaches the
		// same buildResult.
		maxColum:
		{
			// With 2 questions the cap is 2 columns; with 10 questions it is 4.
			final int maxColumns = Math.min(4, gen.context.getModel().getNumberOfQuestions());
			while (gen.needsMoreSpace() && gen.context.getLayoutInfo().getNumQuestions() < maxColumns) {
				// getNumQuestions of the current LayoutInfo serves as the column count here and
				// grows by one per round.
				final int numColumns = gen.context.getLayoutInfo().getNumQuestions() + 1;
				// Each round wraps the previous LayoutInfo and then replaces it in the context, so
				// buildResult sees the last one.
				final LayoutInfo newLayout = new FixedRowPageMetrics(gen.context.getLayoutInfo(), gen.context.getModel(), numColumns);
				gen.context.setLayoutInfo(newLayout);
				gen.currentBox = layoutBoxes(gen.context, gen.params);
			}
			if (!gen.needsMoreSpace()) {
				break maxColum;
			}
			// Later stages keep every earlier change; the parameters are only ever added to, never
			// reset.
			gen.params.pageBottomMarginPmt = 63000;
			gen.currentBox = layoutBoxes(gen.context, gen.params);
			if (!gen.needsMoreSpace()) {
				break maxColum;
			}
			gen.params.pageTopMarginPmt = 57000;
			gen.params.titleHeightMpt = 41000;
			gen.currentBox = layoutBoxes(gen.context, gen.params);
			if (!gen.needsMoreSpace()) {
				break maxColum;
			}
			// This repeats the previous title height and lowers only the top margin further.
			gen.params.pageTopMarginPmt = 47000;
			gen.params.titleHeightMpt = 41000;
			gen.currentBox = layoutBoxes(gen.context, gen.params);
			if (!gen.needsMoreSpace()) {
				break maxColum;
			}
			// This last stage always ends the search, even if the footer still lacks room.
			gen.params.studentInfoMarginBottomPmt = 18500;
			final int footerHeight = gen.context.getLayoutInfo().getFooterHeight();
			// A footer gets 37000 of end section space; without one, 18500 is used.
			final int sectionHeight = footerHeight > 0 ? 37000 : 18500;
			gen.params.targetEndSectionSpace = sectionHeight;
			LayoutCalculator.balanceAnswerSpacing(gen.context, gen.params);
			if (footerHeight > 0) {
				LayoutCalculator.equalizeEndSections(gen.context, gen.params);
			}
			gen.currentBox = layoutBoxes(gen.context, gen.params);
			break maxColum;
		}
		return gen.context.buildResult(gen.currentBox);
	}

	private LayoutGenerator(final AnswerSheetDefinition model) {
		this.context = new LayoutContext(model);
		this.params = new LayoutInfo2();
		this.params.pageTopMarginPmt = 72000;
		this.params.titleHeightMpt = 54000;
		this.params.infoBarHeightMpt = 39750;
		// The name box grows with title heights above 5000. A title of 15000 gives 10000 + 39250 =
		// 49250, while any title of 5000 or less gives 39250.
		this.params.studentNameHeightMpt = Math.max(0, this.context.getLayoutInfo().getTitleHeight() - 5000) + 39250;
		this.params.idHeaderRowHeightPmt = 19000;
		this.params.idRowHeightPmt = 15200;
		this.params.answersHeaderRowHeightPmt = 22000;
		this.params.answersRowHeightPmt = 17000;

		this.params.studentInfoMarginBottomPmt = 19308;
		// An initial tree is needed because needsMoreSpace reads currentBox.
		this.currentBox = layoutBoxes(this.context, this.params);
	}

	private boolean needsMoreSpace() {
		final boolean hasFooter = !StringUtils.isEmpty(this.context.getModel().getFooter());
		// Without footer text, the required span is 0, so any non-negative span counts as enough
		// room.
		final int expectedTargetInc = hasFooter ? MinFootHeight : 0;
		if (ExamUtils.footerSpan(this.currentBox) >= expectedTargetInc) {
			return false;
		}
		return true;
	}

	public static Box layoutBoxes(final LayoutContext context, final LayoutInfo2 params) {
		final AnswerSheetDefinition model = context.getModel();
		final LayoutInfo layoutInfo = context.getLayoutInfo();
		// The page box's size is the page height minus both margins.
		final int sheetHeight = layoutInfo.getPageSize().height - params.pageTopMarginPmt - params.pageBottomMarginPmt;
		final Box page = new BoxBuilder("page", null).withSize(sheetHeight).withMargin(params.pageTopMarginPmt, params.pageBottomMarginPmt).build();
		new Box("title", page, params.titleHeightMpt);

		final Box studentInfo = new BoxBuilder("studentInfo", page).withMargin(0, params.studentInfoMarginBottomPmt).build();
		{
			new Box("infoBar", studentInfo, params.infoBarHeightMpt);
			new Box("studentName", studentInfo, params.studentNameHeightMpt);
			new Box("idTableHeader", studentInfo, params.idHeaderRowHeightPmt);
			// The ID table's height is the model's ID row count times the ID row height.
			new Box("idTable", studentInfo, model.getNumberOfIdRows() * params.idRowHeightPmt);
			studentInfo.updateSize();
		}
		final Box answers = new Box("answers", page);
		{
			new Box("infoBar", answers, params.infoBarHeightMpt);
			new Box("answerTableHeader", answers, params.answersHeaderRowHeightPmt);
			// Only the first entry of the answer table counts sets the answer area's height.
			final int rowCount = layoutInfo.getAnswerTableCounts()[0];
			new Box("answerTables", answers, rowCount * params.answersRowHeightPmt);
			answers.updateSize();
		}
		new Box("footer", page, layoutInfo.getFooterHeight());

		page.layoutChildren();

		// the footer is anchored to the bottom of the page
		final Box footer = page.findBox("footer");
		// After stacking, the footer is moved so that it ends exactly at the page's bottom, which
		// leaves any free space above it.
		footer.setPosition(page.getBottom() - footer.getSize());

		return page;
	}

	private static final int						MinFootHeight		= 20000;
}

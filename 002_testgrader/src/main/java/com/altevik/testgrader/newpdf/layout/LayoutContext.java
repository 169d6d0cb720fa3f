/*
 * Holds the sheet definition and the current LayoutInfo. The LayoutInfo starts as ExamPageMetrics
 * and may be replaced through setLayoutInfo while a layout is being searched for. buildResult
 * reads positions from a finished Box tree, converts them to distances from the page bottom, and
 * wraps them in a TableLayoutMaker. buildResult uses whichever LayoutInfo is current, so it must
 * be called after the last replacement.
 */
package com.altevik.testgrader.newpdf.layout;

import java.util.LinkedHashMap;
import java.util.Map;

import com.altevik.testgrader.pdfcontent.PageLayout;
import com.altevik.testgrader.layout.placement.AbsolutePosPlaceMakers;
import com.altevik.testgrader.layout.placement.PlaceType;
import com.altevik.testgrader.layout.LayoutSource;
import com.altevik.testgrader.layout.TableLayoutMaker;
import com.altevik.testgrader.model.AnswerSheetDefinition;

public final class LayoutContext {

	private final AnswerSheetDefinition		model;
	private LayoutInfo							layoutInfo;

	public LayoutContext(final AnswerSheetDefinition model) {
		this(model, new ExamPageMetrics(model));
	}

	private LayoutContext(final AnswerSheetDefinition model, final LayoutInfo layoutInfo) {
		this.model = model;
		this.layoutInfo = layoutInfo;
	}

	public final AnswerSheetDefinition getModel() {
		return this.model;
	}

	public final LayoutInfo getLayoutInfo() {
		return this.layoutInfo;
	}

	public final void setLayoutInfo(final LayoutInfo layoutInfo) {
		this.layoutInfo = layoutInfo;
	}

	public final LayoutSource buildResult(final Box page) {
		final Map<PlaceType, Integer> placeMap = new LinkedHashMap<PlaceType, Integer>();
		// Every lookup here expects the box names that LayoutGenerator.layoutBoxes creates; an
		// absent box would make findBox return null and the call fail.
		placeMap.put(PlaceType.TopMargin, page.getContentTop());
		placeMap.put(PlaceType.TopStudentInfoBar, page.findBox("studentInfo").getContentTop());
		placeMap.put(PlaceType.TopStudentName, page.findBox("studentInfo.studentName").getContentTop());
		placeMap.put(PlaceType.TopId, page.findBox("studentInfo.idTableHeader").getContentTop());
		// The ID table's top doubles as the point where the ID header row ends; the answers header
		// below is treated the same way.
		placeMap.put(PlaceType.BottomIdHeadRow, page.findBox("studentInfo.idTable").getContentTop());
		placeMap.put(PlaceType.BottomId, page.findBox("studentInfo.idTable").getBottom());
		placeMap.put(PlaceType.TopAnswersInfoBar, page.findBox("answers").getContentTop());
		placeMap.put(PlaceType.TopAnswers, page.findBox("answers.answerTableHeader").getContentTop());
		placeMap.put(PlaceType.BottomAnswersHeadRow, page.findBox("answers.answerTables").getContentTop());
		placeMap.put(PlaceType.BottomAnswers, page.findBox("answers.answerTables").getBottom());
		placeMap.put(PlaceType.TopFooter, page.findBox("footer").getContentTop());
		placeMap.put(PlaceType.BottomMargin, page.getBottom());
		// positions are measured from the top, placements from the page bottom
		final Map<PlaceType, Integer> flipped = new LinkedHashMap<PlaceType, Integer>();
		final int top = this.layoutInfo.getPageSize().height;
		for (final Map.Entry<PlaceType, Integer> entry : placeMap.entrySet()) {
			// For example, with a page height of 792000 and a box top at 72000, the flipped value
			// is 720000.
			flipped.put(entry.getKey(), top - entry.getValue());
		}
		final AbsolutePosPlaceMakers placeMakers = new AbsolutePosPlaceMakers(flipped);
		// The LayoutInfo's getNumQuestions value is passed alongside the model's question count.
		return new TableLayoutMaker(this.model, new PageLayout(this.model), this.model.getNumberOfQuestions(), this.layoutInfo.getNumQuestions(), this.layoutInfo, placeMakers);
	}
}

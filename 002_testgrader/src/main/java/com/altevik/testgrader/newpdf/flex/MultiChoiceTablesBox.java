/*
 * Lays out and draws the multiple-choice answer tables for a sorted list of questions, and exposes
 * them as one input element for later answer reading. Height checks and table placement both go
 * through a new AnswerTableLayout built from the same formats. draw is where the tables are
 * rendered and the MultiChoiceTableInput is built, so getElements has its element only after draw
 * has run.
 */
package com.altevik.testgrader.newpdf.flex;

import com.altevik.testgrader.layout.TableCoords;
import com.altevik.testgrader.layout.TableLayouts;
import com.altevik.testgrader.model.inputs.BubbleTableInput;
import com.altevik.testgrader.model.inputs.BubbleTableInputBuilder;
import com.altevik.testgrader.model.inputs.InputContainer;
import com.altevik.testgrader.model.inputs.InputElemType;
import com.altevik.testgrader.model.inputs.InputElement;
import com.altevik.testgrader.model.inputs.MultiChoiceTableInput;
import com.altevik.testgrader.model.inputs.MultiChoiceTableInputBuilder;
import com.altevik.testgrader.model.inputs.QuestionNumber;
import com.altevik.testgrader.model.inputs.QuestionRef;
import com.altevik.testgrader.model.inputs.TextInput;
import com.altevik.testgrader.newpdf.flex.choice.FilledAnswers;
import com.altevik.testgrader.newpdf.format.DrawingTarget;
import com.altevik.testgrader.newpdf.formats.BubbleFormat;
import com.altevik.testgrader.newpdf.formats.BubbleTableFormat;
import com.altevik.testgrader.newpdf.parse.TagNode;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.pdf.gensheet.BubbleTableLayout;
import com.altevik.testgrader.pdf.gensheet.SheetFormats;
import com.altevik.testgrader.pdf.gensheet.SheetFormatsBuilder;
import com.altevik.testgrader.pdf.gensheet.SheetRenderer;
import com.altevik.testgrader.pdf.gensheet.SheetSpec;
import com.altevik.testgrader.pdf.gensheet.SheetSpecBuilder;

import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Layout element for displaying multiple-choice response tables.
 */
public final class MultiChoiceTablesBox extends ElemBox implements InputContainer {

	/** List of question ids, sorted. */
	private final List<Integer> questions;
	private final String[] choices;
	private final FilledAnswers filledAnswers;
	/**
	 * These are passed to each table spec as its highlighted and hidden questions.
	 */
	private final Set<Integer> markedQuestions;
	private final Set<Integer> asteriskQuestions;
	/**
	 * Sheet formats with a small column-title font, overlaid with this box's style, built once and
	 * shared by measuring, placing and rendering.
	 */
	private final SheetFormats tablesGenerator;
	/**
	 * Set only by draw and replaced on each draw.
	 */
	private MultiChoiceTableInput inputElem;

	/**
	 * @param questions
	 *          List of questions, sorted.
	 */
	public MultiChoiceTablesBox(
			TagNode<?> node,
			List<Integer> questions,
			String[] choices,
			FilledAnswers filledAnswers,
			Set<Integer> markedQuestions,
			Set<Integer> asteriskQuestions) {
		super(node);
		this.questions = questions;
		this.choices = choices;
		this.filledAnswers = filledAnswers;
		this.markedQuestions = markedQuestions;
		this.asteriskQuestions = asteriskQuestions;

		this.tablesGenerator = new SheetFormatsBuilder().withSmallColTitleFont()
				.applyFormats(getStyle()).build();
	}

	@Override
	public double measureHeight(double availWidth) throws LayoutOverflowException {
		// The table area's height for the width, plus the style's vertical insets. The
		// AnswerTableLayout call throws if a single table is too wide.
		double innerHeight = new AnswerTableLayout(node, questions.size(),
				choices.length, tablesGenerator).computeHeight(availWidth);
		return innerHeight + ExamUtils.verticalInsets(getStyle());
	}

	@Override
	public void layout(Rectangle2D bounds) throws LayoutOverflowException {
		final double height = measureHeight(bounds.getWidth());
		// Layout fails before the bounds are stored when the measured height is more than the
		// height given.
		if (height > bounds.getHeight()) {
			throw new LayoutOverflowException(node, "Unable to fit answer tables.");
		}
		super.layout(bounds);
	}

	@Override
	public void draw(DrawingTarget pc) {
		super.draw(pc);

		Rectangle2D bounds = ExamUtils.applyFormatInsets(getStyle(), getBounds2());
		List<TableCoords> tc = new AnswerTableLayout(node, questions.size(),
				choices.length, tablesGenerator).layoutTables(bounds);
		// Table placement works on the bounds minus the style insets. The row heights are then
		// made equal across the tables.
		TableLayouts.equalizeRowHeights(tc);

		BubbleTableFormat tableFormat = tablesGenerator.getBubbleTable();
		BubbleFormat bubbleFormat = tablesGenerator.getBubble();

		QuestionRef[] questionRefs = new QuestionRef[questions.size()];
		for (int i = 0; i < questions.size(); i++) {
			// Every question is referenced by its number, in the sorted order.
			questionRefs[i] = new QuestionRef(new QuestionNumber(questions.get(i)), true);
		}
		BubbleTableInput[] subInputElems = new BubbleTableInput[tc.size()];
		// The circle size is the bubble diameter including its outline. For example, radius 5 and
		// thickness 1 give 12.
		double circleSize = (bubbleFormat.getRadius().getValue()
				+ bubbleFormat.getLineStyle().getThickness()) * 2.0;
		inputElem = new MultiChoiceTableInputBuilder().setNodePath(ExamUtils.qualifiedNameOf(node))
				.setChoices(new TextInput(choices)).setQuestions(questionRefs)
				.setCircleSize(circleSize).setHorzSpacing(tableFormat.getSpaceBetweenBubbles().getValue())
				.setVertSpacing(
						tableFormat.getMarginAroundBubbles().getVerticalSpace()
								+ tableFormat.getInnerLine().getThickness())
				.setInputElemType(InputElemType.ANSWER_TABLE).setParts(subInputElems).build();

		// i is the position of the next unassigned question, and j is the next slot in
		// subInputElems, which gets one part per table.
		int i = 0;
		int j = 0;
		for (TableCoords tc2 : tc) {
			int end = i + tc2.getRows();
			// Each table takes the next tc2.getRows() questions from the sorted list, so tables
			// hold consecutive runs.
			final List<Integer> subQuestions = questions.subList(i, end);
			SheetSpec sp = new SheetSpecBuilder()
					.setLabels(choices).setNumbers(subQuestions).setLayout(filledAnswers)
					.setHighlighted(markedQuestions).setHidden(asteriskQuestions).build();
			i = end;
			// Each table is laid out from the top bounds of its coordinates and drawn at once. Its
			// outer and inner bounds are then recorded in the matching input part.
			SheetRenderer renderer = new BubbleTableLayout(sp, tablesGenerator,
					tc2.getTopBounds()).layout();
			renderer.draw(pc);

			QuestionNumber[] qs = new QuestionNumber[subQuestions.size()];
			int k = 0;
			for (Integer q : subQuestions) {
				qs[k++] = new QuestionNumber(q);
			}
			subInputElems[j++] = new BubbleTableInputBuilder().setQuestionNums(qs)
					.setOuterBounds(renderer.getOuterBounds())
					.setInnerBounds(renderer.getInnerBounds()).build();
		}
	}

	@Override
	public InputElement[] getElements() {
		// The array holds null until draw has run.
		return new InputElement[] { inputElem };
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("MultiChoiceTablesBox [questions=");
		b.append(questions);
		b.append(", choices=");
		b.append(Arrays.toString(choices));
		b.append(", filledAnswers=");
		b.append(filledAnswers);
		b.append(", markedQuestions=");
		b.append(markedQuestions);
		b.append(", asteriskQuestions=");
		b.append(asteriskQuestions);
		b.append("]");
		return b.toString();
	}

}

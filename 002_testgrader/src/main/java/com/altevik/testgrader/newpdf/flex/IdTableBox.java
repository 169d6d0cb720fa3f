/*
 * A leaf box that draws an ID bubble table with one row of choice bubbles per ID position. The
 * constructor builds the sheet spec, takes the formats from the box's style and creates a
 * BubbleLayout that supplies the table widths. measureHeight computes the height directly from
 * those formats, and layout enforces the minimum and stretched widths before the ElemBox height
 * rules. draw renders the table and builds the answer input description, which getElements returns
 * afterwards.
 */
package com.altevik.testgrader.newpdf.flex;

import com.altevik.testgrader.model.inputs.BubbleTableInput;
import com.altevik.testgrader.model.inputs.BubbleTableInputBuilder;
import com.altevik.testgrader.model.inputs.IdBoxesInputBuilder;
import com.altevik.testgrader.model.inputs.InputContainer;
import com.altevik.testgrader.model.inputs.InputElemType;
import com.altevik.testgrader.model.inputs.InputElement;
import com.altevik.testgrader.model.inputs.MultiChoiceTableInput;
import com.altevik.testgrader.model.inputs.MultiChoiceTableInputBuilder;
import com.altevik.testgrader.model.inputs.QuestionNumber;
import com.altevik.testgrader.model.inputs.QuestionRef;
import com.altevik.testgrader.model.inputs.TextInput;
import com.altevik.testgrader.newpdf.flex.choice.BubbleLayout;
import com.altevik.testgrader.newpdf.flex.choice.FilledAnswers;
import com.altevik.testgrader.newpdf.format.DrawingTarget;
import com.altevik.testgrader.newpdf.format.Margin;
import com.altevik.testgrader.newpdf.formats.BubbleFormat;
import com.altevik.testgrader.newpdf.formats.BubbleTableFormat;
import com.altevik.testgrader.newpdf.formats.ColTitleFormat;
import com.altevik.testgrader.newpdf.parse.TagNode;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.pdf.gensheet.BubbleTableLayout;
import com.altevik.testgrader.pdf.gensheet.SheetFormats;
import com.altevik.testgrader.pdf.gensheet.SheetFormatsBuilder;
import com.altevik.testgrader.pdf.gensheet.SheetRenderer;
import com.altevik.testgrader.pdf.gensheet.SheetSpec;
import com.altevik.testgrader.pdf.gensheet.SheetSpecBuilder;
import com.altevik.testgrader.util.RectBuilder;

import java.awt.geom.Rectangle2D;
import java.util.Arrays;

public final class IdTableBox extends ElemBox implements InputContainer
{	
	
	private final int idLength;
	private final String[] choices;
	private final FilledAnswers filledAnswers;
	private final boolean showAnswers;
	
	private final SheetSpec sheetLayout;
	private final SheetFormats formats;
	private final BubbleLayout bubbleTable;

	/**
	 * Assigned only in draw, so it is null until the box has been drawn.
	 */
	private MultiChoiceTableInput inputs;
	
	public IdTableBox(TagNode<?> node, int idLength, String[] choices, FilledAnswers filledAnswers, 
			String title, boolean showAnswers) 
	{
		super(node);
		this.idLength = idLength;
		this.choices = choices;
		this.filledAnswers = filledAnswers;
		this.showAnswers = showAnswers;
		
		SheetSpecBuilder specBuilder = new SheetSpecBuilder();
		// ID positions are numbered 1 to idLength on the sheet, while the inputs built in draw
		// number them from 0.
		specBuilder.setNumberRange(1, idLength);
		specBuilder.withoutRowTitles(false);
		// The same flag decides in draw whether an ID boxes input is described.
		specBuilder.setShowIdBox(showAnswers);
		specBuilder.setTitle(title);
		sheetLayout = specBuilder
					.setLabels(choices)
					.setLayout(filledAnswers)
					.build();
		
		// Formats are taken from this box's style.
		formats = new SheetFormatsBuilder()
				.applyFormats(getStyle())
				.build();
		// Supplies the unstretched and stretched widths used by layout and getPreferredWidth.
		bubbleTable = new BubbleLayout(sheetLayout, formats);
	}
	
	@Override
	public final double measureHeight(double width) {
		BubbleTableFormat btFormat = formats.getBubbleTable();
		BubbleFormat bubbleFormat = formats.getBubble();
		ColTitleFormat colFormat = formats.getColTitle();
		
		double r = bubbleFormat.getRadius().getValue();
		Margin margin = btFormat.getMarginAroundBubbles();
		double pad = margin.getTop() + margin.getBottom();
		double inner = btFormat.getInnerLine().getThickness();
		double outer = btFormat.getOuterLine().getThickness();
		
		// Column title, three outer lines, one bubble diameter plus vertical margin per row, and
		// inner lines between rows. Example: title 10, outer 1, 3 positions, radius 4, margins 2,
		// inner 0.5 give 10 + 3 + 30 + 1 = 44 before the vertical insets.
		double h = colFormat.getHeight().getValue() + 3 * outer + idLength * (2 * r + pad) + (idLength - 1) * inner;
		return h + ExamUtils.verticalInsets(getStyle());
	}
	
	@Override
	public final double getPreferredWidth() {
		return bubbleTable.getTotalWidth();
	}
	
	@Override
	public final void layout(Rectangle2D bounds) throws LayoutOverflowException {
		
		double width = bounds.getWidth();
		double minWidth = bubbleTable.getTotalWidth();
		// A width below the unstretched table width cannot hold the bubbles, so layout fails with
		// an overflow.
		if (width < minWidth) {
			throw new LayoutOverflowException(node, "Unable to fit id table: it is too wide for available space.");
		}
		
		double maxWidth = bubbleTable.getTotalStretchedWidth();
		// Wider bounds are clamped to the stretched width, keeping their position, before
		// ElemBox.layout applies the height rules.
		if (width > maxWidth) {
			RectBuilder rb = new RectBuilder(bounds);
			bounds = rb.setWidth(maxWidth).build();
		}
		super.layout(bounds);
	}
	
	@Override
	public final void draw(DrawingTarget target) 
	{
		super.draw(target);
		
		// The table is rendered inside the format insets, not the full box bounds.
		Rectangle2D bounds = ExamUtils.applyFormatInsets(getStyle(), getBounds2());
		
		// Each saveGraphicsState is paired with a restoreGraphicsState in the finally block, even if rendering throws.
		target.saveGraphicsState();
		try {
			SheetRenderer renderer = 
					new BubbleTableLayout(sheetLayout, formats, bounds).layout();
			renderer.draw(target);
			
			// One question reference per ID position, numbered from 0 to idLength minus 1.
			QuestionRef[] questions = new QuestionRef[idLength];
			for (int i = 0; i < idLength; ++i) {
				questions[i] = new QuestionRef(new QuestionNumber(i), true);
			}
			
			BubbleTableInput[] parts = new BubbleTableInput[1];
			BubbleTableFormat btFormat = formats.getBubbleTable();
			BubbleFormat bubbleFormat = formats.getBubble();
			MultiChoiceTableInputBuilder b = new MultiChoiceTableInputBuilder()
					.setNodePath(ExamUtils.qualifiedNameOf(node))
					.setChoices(new TextInput(choices))
					.setQuestions(questions)
					.setCircleSize(2 * (bubbleFormat.getRadius().getValue() + 
							bubbleFormat.getLineStyle().getThickness()))
					.setHorzSpacing(btFormat.getSpaceBetweenBubbles().getValue())
					.setVertSpacing(btFormat.getMarginAroundBubbles().getVerticalSpace() + 
							btFormat.getInnerLine().getThickness())
					.setInputElemType(InputElemType.ID_TABLE)
					.setParts(parts);
			
			// The ID boxes input takes its bounds and box size from the renderer, so it needs the
			// table layout done above.
			if (showAnswers) {
				b.setIdBoxesInput(new IdBoxesInputBuilder()
						.setPage(ExamUtils.qualifiedNameOf(node))
						.setBounds(renderer.getBounds())
						.setNumBoxes(idLength)
						.setBoxSize(renderer.getCellWidth())
						.build());
			}
			
			inputs = b.build();
			
			QuestionNumber[] nums = new QuestionNumber[idLength];
			for (int i = 0; i < idLength; ++i) {
				nums[i] = new QuestionNumber(i);
			}
			
			// The single part is created after the builder has received the parts array.
			parts[0] = new BubbleTableInputBuilder()
					.setQuestionNums(nums)
					.setOuterBounds(renderer.getOuterBounds())
					.setInnerBounds(renderer.getInnerBounds())
					.build();
		} finally {
			target.restoreGraphicsState();
		}
	}
	
	@Override
	public final InputElement[] getElements() {
		// Before draw has run, the returned array holds null.
		return new InputElement[]{inputs};
	}
	
	@Override
	public final String toString() {
		return "IdTableBox [idLen=" + idLength + ", choices=" + 
				Arrays.toString(choices) + ", filledAnswers=" + filledAnswers + "]";
	}
}

/*
 * Draws one bubble answer table onto a DrawingTarget. The public constructor turns the full size,
 * the id box width and the title bands into a BubbleTablePos. In that geometry, the X0 to X1 band
 * holds row numbers, X1 onward holds the bubbles, Y1 to Y2 holds the column labels, and rows start
 * at Y0, each getCellWidth tall. draw strokes the frame and row dividers, places one mark per
 * choice plus a state mark in every row, and writes row numbers, column labels and, when enabled,
 * the id box title. All of it runs inside a saved graphics state that a finally block restores.
 */
package com.altevik.testgrader.pdf.gensheet;

import com.altevik.testgrader.pdfcontent.TextStyle;
import com.altevik.testgrader.drawing.Drawable;
import com.altevik.testgrader.layout.ImmutableIdBoxesOptions;
import com.altevik.testgrader.marks.Mark;
import com.altevik.testgrader.newpdf.flex.choice.BubbleDrawerFactory;
import com.altevik.testgrader.newpdf.flex.choice.BubbleLayout;
import com.altevik.testgrader.newpdf.flex.choice.BubbleRow;
import com.altevik.testgrader.newpdf.flex.choice.BubbleType;
import com.altevik.testgrader.newpdf.flex.choice.ChoiceState;
import com.altevik.testgrader.newpdf.flex.choice.FilledAnswers;
import com.altevik.testgrader.newpdf.flex.choice.ValueResolver;
import com.altevik.testgrader.newpdf.format.DrawingTarget;
import com.altevik.testgrader.newpdf.formats.BubbleFormat;
import com.altevik.testgrader.newpdf.formats.BubbleTableFormat;
import com.altevik.testgrader.newpdf.formats.ColTitleFormat;
import com.altevik.testgrader.newpdf.formats.RowTitleFormat;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.util.RectBuilder;

import java.awt.geom.Rectangle2D;
import java.util.Arrays;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFontDescriptor;

public final class SheetRenderer implements Drawable {
	private final SheetSpec spec;
	private final SheetFormats formats;
	private final BubbleTablePos geometry;
	private final ImmutableIdBoxesOptions context;

	public SheetRenderer(
			SheetSpec spec,
			SheetFormats formats,
			Rectangle2D fullSize,
			ImmutableIdBoxesOptions context) {
		// fullSize is shifted by the total id box width. Y1 is offset by the column title height
		// and X1 by the row title width, each 0 when that format is missing or zero, and the row
		// title width counts only when row titles are shown. X2 is then clamped to the width that
		// BubbleLayout computes for this spec and these formats.
		this(spec, formats,
				new BubbleTablePosBuilder()
				.setBounds(fullSize)
				.shift(ExamUtils.totalBoxWidth(context))
				.setY1Offset((formats.getColTitle() != null && !formats.getColTitle().getHeight().isZero())
							? formats.getColTitle().getHeight().getValue() : 0)
				.setX1Offset(!spec.isShowRowTitles() ? 0 :
					((formats.getRowTitle() != null && !formats.getRowTitle().getWidth().isZero())
							? formats.getRowTitle().getWidth().getValue() : 0))
				.clampX2(new BubbleLayout(spec, formats).getWidthWithTitle())
				.build(), context);
	}

	private SheetRenderer(
			SheetSpec spec,
			SheetFormats formats,
			BubbleTablePos geometry,
			ImmutableIdBoxesOptions context) {
		this.spec = spec;
		this.formats = formats;
		this.geometry = geometry;
		this.context = context;

	}

	@Override
	public final void draw(DrawingTarget target) {
		// Each saveGraphicsState() here is paired with restoreGraphicsState() in a finally block, so the pairing holds even
		// when drawing throws.
		target.saveGraphicsState();
		try {

			{
				BubbleTableFormat format = formats.getBubbleTable();
				double lx1 = geometry.getX0();
				double lx2 = geometry.getX1();
				double rx1 = geometry.getX2();
				double ly1 = geometry.getY0();
				double ly2 = geometry.getY1();
				double ry2 = geometry.getY2();
				// v is true when a column title band exists because Y2 differs from Y1, and h when
				// a row title band exists because X0 differs from X1.
				Boolean v = (ry2 != ly2);
				Boolean h = (lx1 != lx2);
				target.setLineStyle(format.getOuterLine().toLineStyle());
				// With both bands present, one path traces the frame and both dividers. Otherwise
				// addRect gets the whole area from X0,Y0 to X2,Y2, and only the horizontal
				// divider at Y1 or the vertical one at X1 is drawn.
				if ( v && h ) {
					target.moveTo( lx2, ly1 );
					target.lineTo( lx2, ry2 );
					target.lineTo( rx1, ry2 );
					target.lineTo( rx1, ly1 );
					target.lineTo( lx1, ly1 );
					target.lineTo( lx1, ly2 );
					target.lineTo( rx1, ly2 );
				} else {
					target.addRect( (float) lx1, (float) ly1, (float) (rx1-lx1), (float) (ry2-ly1) );
					if ( v ) {
						target.moveTo( lx1, ly2 );
						target.lineTo( rx1, ly2 );
					} else {
						target.moveTo( lx2, ly1 );
						target.lineTo( lx2, ry2 );
					}
				}
			}

			{
				// This stroke paints the frame under the outer line style. The divider path built
				// below is stroked only at the start of the next block, after the inner style is
				// set.
				target.stroke();
				BubbleTableFormat format = formats.getBubbleTable();
				int itemCount    = spec.getCount();
				double cellWidth = getCellWidth();
				double x1        = geometry.getX0();
				double x2        = geometry.getX2();
				double y1        = geometry.getY0();
				// n rows need n-1 dividers; e.g. count 5 with topHeight 100 gives cellWidth 20 and
				// lines at Y0+20, 40, 60 and 80, running from X0 to X2.
				for(int i=1; i<itemCount; i++) {
					final double y = y1 + i*cellWidth;
					target.moveTo( x1, y );
					target.lineTo( x2, y );
				}
				target.setLineStyle( format.getInnerLine().toLineStyle() );
			}


			{
				target.stroke();
				BubbleTableFormat format = formats.getBubbleTable();
				BubbleFormat choiceFormat = formats.getBubble();
				// Nested save, so whatever state the marks change is undone before the row titles
				// are written.
				target.saveGraphicsState();
				try {
					double radius = choiceFormat.getRadius().getValue();
					double topMargin = format.getMarginAroundBubbles().getLeft();
					double x1 = geometry.getX1();
					double y1 = geometry.getY0();
					// Horizontal step between mark centers; e.g. radius 5 and spacing 4 give 14.
					double choiceSpace = (2 * radius) + format.getSpaceBetweenBubbles().getValue();
					int numOfRows = spec.getCount();
					double rowHeight = getCellWidth();
					double lineWidth = format.getOuterLine().getThickness();
					for(int i=0; i<numOfRows; i++) {
						// The first mark center lies one margin, one radius and half the outer
						// line thickness right of X1; y is the row center, Y0 + (i+0.5)*rowHeight.
						double currAbsX = (float)(x1 + topMargin + radius + lineWidth/2d);
						float currAbsY = (float)(y1 + (i+0.5f)*rowHeight);
						int rowIdx = i;
						{
							int label = rowIdx;
							// Use the given numbers in reverse order.
							if(spec.getNumbers() != null) {
								// With numbers [1..5], row 0 takes 5 and row 4 takes 1; that
								// number then selects the FilledAnswers row.
								label = spec.getNumber(spec.getCount() - rowIdx - 1).intValue();
							}
							final BubbleFormat bubbleFormat = formats.getBubble();
							final ValueResolver drawerFactory = new BubbleDrawerFactory(bubbleFormat);
							// One slot per labelled choice plus a final slot for the row's state
							// mark.
							final Mark[] markRows = new Mark[spec.getLabelCount() + 1];
							final FilledAnswers rawRows = spec.getLayout();
							final BubbleRow rawRow = (rawRows == null) ? null : rawRows.getRow(label);
							// A row without answer data, or every row when there is no layout,
							// gets empty circles and the NONE state.
							if(rawRow == null) {
								Arrays.fill(markRows, drawerFactory.resolve(BubbleType.EMPTY_CIRCLE));
								markRows[markRows.length-1] = drawerFactory.resolve(ChoiceState.NONE);
							} else {
								final BubbleType[] bubbles = rawRow.getBubbles();
								// Bubbles fill the slots from index 0, so a row is expected to
								// hold exactly getLabelCount entries.
								for(int i2=0; i2<bubbles.length; i2++) {
									markRows[i2] = drawerFactory.resolve(bubbles[i2]);
								}
								markRows[markRows.length-1] = drawerFactory.resolve(rawRow.getState());
							}
							for( Mark m : markRows ) {
								m.draw( target, (float) currAbsX, currAbsY);
								currAbsX += choiceSpace;
							}
						}
					}
				} finally { target.restoreGraphicsState(); }
			}


			{
				BubbleTableFormat format = formats.getBubbleTable();
				if(spec.isShowRowTitles()
						&& formats.getRowTitle() != null
						&& !formats.getRowTitle().getWidth().isZero()
						) {
					RowTitleFormat rowFormat = formats.getRowTitle();
					TextStyle fontInfo = rowFormat.getFontInfo();


					double absRightEdge = geometry.getX0();
					double rowTitleLeft = geometry.getX1();
					double absTopEdge   = geometry.getY0();
					// size() requires a non-null number list, so the list lookup below always
					// replaces the generated number, and rows are labelled in reverse list order,
					// matching the bubbles.
					int rowOffset       = spec.getNumbers().size();
					int itemCount       = spec.getCount();
					double cellWidth    = getCellWidth();

					PDFontDescriptor fd = fontInfo.getFont().getFontDescriptor();
					PDRectangle rect = fd.getFontBoundingBox();
					// This is the middle of the font bounding box, scaled from 1000-unit glyph
					// space to points; e.g. lowerLeftY -200, height 1000 and size 10 give
					// (-200+500)*10/1000 = 3. pdfOpHeight adds half the outer line thickness, and
					// the baseline is placed at the row center minus that amount.
					double textHeight = (rect.getLowerLeftY() + rect.getHeight()/2) * fontInfo.getFontSize() / 1000;
					double pdfOpHeight = textHeight + format.getOuterLine().getThickness()/2;
					double areaWidth = (rowTitleLeft - absRightEdge);

					// Start position.
					double lastX = 0;
					double lastY = 0;

					target.beginText();
					target.setTextStyle( fontInfo );
					for(int i=0; i<itemCount; i++) {
						int num = rowOffset + itemCount - i;
						// If numbers is given, use it instead of generating them.
						if(spec.getNumbers() != null) {
							num = spec.getNumber(itemCount - i - 1).intValue();
						}

						String mark = "";
						// Highlighted numbers are wrapped in guillemets and hidden ones get a
						// trailing asterisk. Only m is measured below, so the centering ignores
						// the asterisk.
						final String m = String.format(( spec.isHighlighted( num ) ) ? "«%d»" : "%d", num);
						// Hidden answers get a marker.
						if(spec.isHidden(num)){
							mark = "*";
						}
						String labelText = m+ mark;

						// Draw text centered in the area designated for
						// row titles.
						final double textWidth = fontInfo.measureWidth(m);

						final double textX = (float)(absRightEdge + (areaWidth-textWidth)/2);
						final double textY = (float)(absTopEdge + cellWidth*(i+0.5f) - pdfOpHeight);
						// Because lastX and lastY start at 0, the first offset is measured from
						// the origin that beginText sets.
						target.newLineAtOffset( textX - lastX, textY - lastY );
						target.showText(labelText);

						// Keep track of last X/Y since text positions are
						// given relative to the previous one.
						lastX = textX;
						lastY = textY;

					}
					target.endText();
				}

			}


			{
				drawLabels(target);
			}

			{
				if(spec.isShowIdBox()) {
					Rectangle2D dim = this.getBounds();
					final VerticalLabelPrinter verticalPrinter = new VerticalLabelPrinter(
							context,
							formats.getIdBox().getFontInfo(),
							dim,
							spec.getCount(),
							(float)getCellWidth(),
							spec.getTitle());
					verticalPrinter.draw(target);
				}
			}

		} finally {
			target.restoreGraphicsState();
		}



	}

	/**
	 * The id box sits left of X0 by the total id box width; it is one box wide and as tall as the
	 * row area. Returns null when the id box is off, and draw calls this only when the id box is
	 * shown.
	 */
	public final Rectangle2D getBounds() {
		if(!spec.isShowIdBox()) {
			return null;
		}
		return new RectBuilder()
		.setX(geometry.getX0() - ExamUtils.totalBoxWidth(context))
		.setWidth(this.context.getBoxWidth())
		.setY(geometry.getY0())
		.setHeight(geometry.topHeight())
		.build();
	}

	/**
	 * Height of one row, the topHeight divided evenly by the row count; with zero rows the double
	 * division yields infinity or NaN instead of throwing.
	 */
	public final double getCellWidth() {
		return (geometry.topHeight() / spec.getCount());
	}

	/**
	 * Writes one column label per choice, centered over its bubble by the same x formula as the
	 * marks minus half the text width, and centered vertically between Y1 and Y2. The state mark
	 * slot gets no label. Returns early when there is no column title format.
	 */
	private void drawLabels(DrawingTarget target) {
		BubbleTableFormat bubbleTableFormat = formats.getBubbleTable();
		ColTitleFormat labelFormat = formats.getColTitle();
		if(labelFormat == null) {
			return;
		}
		BubbleFormat bubbleFormat = formats.getBubble();
		TextStyle fontInfo = labelFormat.getFontInfo();

		double radius = bubbleFormat.getRadius().getValue();
		double topMargin = bubbleTableFormat.getMarginAroundBubbles().getLeft();
		double x1 = geometry.getX1();
		double y1 = geometry.getY1();
		double y2 = geometry.getY2();
		double choiceSpace = (2 * radius) + bubbleTableFormat.getSpaceBetweenBubbles().getValue();
		int numOfBubbles = spec.getLabelCount();
		double lineWidth = bubbleTableFormat.getOuterLine().getThickness();

		PDFontDescriptor fd = fontInfo.getFont().getFontDescriptor();
		PDRectangle rect = fd.getFontBoundingBox();
		float fontheight_pos = (rect.getLowerLeftY() + rect.getHeight()/2);
		float pdfOpHeight = (fontheight_pos) * fontInfo.getFontSize() / 1000;

		target.beginText();
		target.setTextStyle( fontInfo );

		double lastMarkX = 0;
		double lastMarkY = 0;
		String[] labels = spec.getLabels();
		for(int i=0; i<numOfBubbles; i++) {
			String text = labels[i];
			float markX = (float)(x1 + topMargin + radius + lineWidth/2 + (i*choiceSpace) - (fontInfo.measureWidth(text)/2.0));
			float markY = (float)(0.5*(y1+y2) - pdfOpHeight);
			target.newLineAtOffset( markX - lastMarkX, markY - lastMarkY );
			target.showText(text);
			lastMarkX = markX;
			lastMarkY = markY;
		}
		target.endText();
	}

	public final Rectangle2D getOuterBounds() {
		return geometry.upperRectangle();
	}
	
	public final Rectangle2D getInnerBounds() {
		return geometry.lowerRectangle();
	}
}

package com.altevik.testgrader.pdf.gensheet;

import com.altevik.testgrader.newpdf.format.BorderStyle2;
import com.altevik.testgrader.newpdf.format.Color2;
import com.altevik.testgrader.newpdf.format.DrawingTarget;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.pdfcontent.TextStyle;
import com.altevik.testgrader.drawing.Drawable;
import com.altevik.testgrader.layout.IdBoxesOptions;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.apache.commons.lang3.StringUtils;

import lombok.SneakyThrows;

/**
 * Prints a vertical label, one character per row
 */
public final class VerticalLabelPrinter implements Drawable {
	
	private final IdBoxesOptions lineSpec;
	private final TextStyle font;
	private final Rectangle2D bounds;
	private final int rowCount;
	private final float rowHeight;
	private final String text;

	public VerticalLabelPrinter(IdBoxesOptions lineSpec, TextStyle font,
			Rectangle2D bounds, int rowCount,float rowHeight, String text) {
		this.lineSpec = lineSpec;
		this.font = font;
		this.bounds = bounds;
		this.rowCount = rowCount;
		this.rowHeight = rowHeight;
		this.text = text;
	}

	@Override
	@SneakyThrows
	public void draw(DrawingTarget graphics) {
		graphics.saveGraphicsState();
		try {
			/*
			 * 1. print borders
			 */
			graphics.addRect(this.bounds);
			{
				final double thickness2 = this.lineSpec.getDoubleLineWidth() * 2;
				final double thickness = this.lineSpec.getDoubleLineWidth();
				final double x = this.bounds.getX() + 1;
				final double width = this.bounds.getWidth() - 2;
				final double y = this.bounds.getY() - thickness;
				final double height = thickness2;

				for (int i = 1; i < this.rowCount; ++i) {
					// Draws a band 2 × the double line width tall, centred on the boundary between
					// rows i-1 and i and inset 1pt on each side. Example: top 100, row height 20,
					// width 1.5 gives a band from 118.5 to 121.5. No band is drawn before the
					// first row or after the last, so one row gets none.
					final double yi = y + i*this.rowHeight;
					graphics.addRect((float) x,(float) yi,(float) width, (float) height);
				}
			}
			graphics.setBorderStyle(BorderStyle2.Solid, 0.75, Color2.DEFAULT);
			/*
			 * 2. print labels in boxes
			 */
			graphics.stroke();
			// With blank text only the borders are drawn. The finally block still runs restoreGraphicsState().
			if (StringUtils.isBlank(this.text)){
				//no text to print;
				return;
			}
			//add padding while the text is too short. Reverse it, so w don't have to iterate in-place later
			final String reversedText = StringUtils.reverse(StringUtils.rightPad(this.text, this.rowCount).substring(0, this.rowCount));
			
			graphics.setTextStyle(this.font);
			final double halfThickness = this.lineSpec.getDoubleLineWidth() / 2;
			double currentY = this.bounds.getY() + (this.rowHeight) / 2;
			//vertical centroid so that it matches the oints of label boxes
			for (int i = 0; i < this.rowCount; ++i, currentY += this.rowHeight){
				final char c = reversedText.charAt(i);
				//don't print whitespace
				if (!Character.isWhitespace(c)){
					// The first row moves by minus half the line width and the last by plus half;
					// middle rows stay put. With one row, i == 0 wins, giving -1.
					final double multiplyfactor = i == 0 ? -1 : ( i == rowCount - 1 ? 1 : 0) ;
					double yOffset = multiplyfactor * halfThickness;
					//compute centroid based on bounds/rest of the central line
					
					final Point2D stringSize = ExamUtils.glyphSize(this.font, c);
					// Text is begun and ended per character, so each setTextMatrix starts from the same state.
					graphics.beginText();
					graphics.setTextMatrix(this.bounds.getCenterX() - stringSize.getX()/2, currentY + yOffset - stringSize.getY()/2);
					graphics.showText(String.valueOf(c));
					graphics.endText();
				}
			}
		} finally {
			graphics.restoreGraphicsState();
		}
	}

}

package com.altevik.testgrader.pdf.gensheet;

import com.altevik.testgrader.model.AnswerSheetDefinition;
import com.altevik.testgrader.newpdf.format.DrawingTarget;
import com.altevik.testgrader.newpdf.format.Format;
import com.altevik.testgrader.newpdf.format.FormatBuilder;
import com.altevik.testgrader.newpdf.format.LengthPt;
import com.altevik.testgrader.newpdf.parse.ParseContext;
import com.altevik.testgrader.newpdf.parse.SpecException;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.newpdf.viewport.DocLayout;
import com.altevik.testgrader.newpdf.viewport.DocLayoutBuilder;
import com.altevik.testgrader.drawing.Drawable;
import com.altevik.testgrader.layout.IdBoxesOptionsBuilder;
import com.altevik.testgrader.i.text.TextUtils;

import java.awt.geom.Rectangle2D;
import java.io.IOException;

import lombok.SneakyThrows;

/**
 * Prints the id prompt
 */
public final class IdPromptPrinter implements Drawable {
	
	private final AnswerSheetDefinition model;
	private final Rectangle2D area;
	private final ParseContext parseContext;

	/**
	 * Only measureHeight calls this, with a null area, because measuring needs only
	 * buildPromptText.
	 */
	private IdPromptPrinter(AnswerSheetDefinition model, ParseContext ctx, Rectangle2D labelPrompt) {
		this.model = model;
		this.parseContext = ctx;
		this.area = labelPrompt;
	}

	@Override
	@SneakyThrows
	public void draw(DrawingTarget graphics)  {
		// @SneakyThrows lets checked exceptions leave draw undeclared. Reflection and spec
		// failures are wrapped in an IOException, and every other exception is rethrown unchanged.
		try {
			final DocLayout paragraphTags = new DocLayoutBuilder()
					.setBounds(this.area)
					.addParagraphTags("idPrompt", "horzIdPrompt")
					.build();
			final String promptText = buildPromptText();
			final ParsedTextPrinter printer = new ParsedTextPrinter(promptText, this.parseContext, paragraphTags);
			printer.draw(graphics);
		}
		catch (Exception e){
			//only these failures are reported as an IOException
			if (e instanceof ReflectiveOperationException || e instanceof SpecException){
				throw new IOException("Failed to print id prompt.", e);
			}
			throw e;
		}
	}
	
	/**
	 * Lays out the prompt text in the given width and returns its height
	 */
	public static double measureHeight(AnswerSheetDefinition model, ParseContext ctx,double maxWidth){
		//to measure, just add to viewport and lay out
		IdPromptPrinter idp = new IdPromptPrinter(model, ctx, null);
		final DocLayout paragraphTags = new DocLayoutBuilder()
				.setBounds(new Rectangle2D.Double(0, 0, maxWidth, 1000))
				.addParagraphTags("idPrompt", "horzIdPrompt")
				.disablePreserveRootHeight(false)
				.build();
		final ParsedTextPrinter printer = new ParsedTextPrinter(idp.buildPromptText(), ctx, paragraphTags);
		return printer.getPrintable().resolveBounds().getHeight();
	}

	private String buildPromptText() {
		String promptText = this.model.getIdPrompt();
		// The shift applies only to horizontal ids drawn with id boxes, and only when
		// the idPrompt format has no first line indent of its own.
		boolean shift = this.model.getIdType().isHorizontal() && this.model.isUseIdBoxes() && !ExamUtils.hasFirstLineIndent(this.parseContext.getFormat("idPrompt"));
		//shift the text over by the width of the id boxes
		if (shift){
			// Prepends a spacer element whose minimum width is that of default id boxes, so the
			// prompt starts beside them. The spacer's format is written into the shared
			// ParseContext on every call.
			promptText = "<__idPromptShift> </__idPromptShift>" + promptText;
			final double width = ExamUtils.totalBoxWidth(new IdBoxesOptionsBuilder().build());
			final Format format = new FormatBuilder().minWidth(new LengthPt(width)).build();
			this.parseContext.putFormat("__idPromptShift",format);
		}
		// The outer tag is horzIdPrompt or vertIdPrompt and the inner one is idPrompt. The layouts
		// here register only idPrompt and horzIdPrompt as paragraph tags.
		return TextUtils.wrapTag(this.model.getIdType().isHorizontal() ? "horzIdPrompt" : "vertIdPrompt", TextUtils.wrapTag("idPrompt", promptText));
	}

}

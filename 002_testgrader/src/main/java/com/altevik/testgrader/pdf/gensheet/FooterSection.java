/*
 * Lays out optional footer text once, at construction, and paints it on request. Blank text yields
 * no printer, so draw does nothing. Otherwise the text is wrapped in a footer tag, parsed with the
 * given context and the default paragraph tags, and fitted to the given bounds.
 */
package com.altevik.testgrader.pdf.gensheet;

import com.altevik.testgrader.newpdf.format.DrawingTarget;
import com.altevik.testgrader.newpdf.parse.ParseContext;
import com.altevik.testgrader.newpdf.viewport.DocLayoutBuilder;
import com.altevik.testgrader.newpdf.viewport.RootViewport;
import com.altevik.testgrader.pdf.tools.PdfFormatDefaults;
import com.altevik.testgrader.pdfcontent.TaggedText;
import com.altevik.testgrader.drawing.Drawable;

import java.awt.geom.Rectangle2D;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;

/**
 * Prints the footer text, if there is any
 */
public final class FooterSection implements Drawable {
	
	/**
	 * Null when the footer text is blank; draw checks for this.
	 */
	private final ParsedTextPrinter footer;
	
	@SneakyThrows
	public FooterSection(String footerText, ParseContext ctx, Rectangle2D bounds){
		// Parse and layout errors escape unchecked because of SneakyThrows.
		this.footer = StringUtils.isBlank(footerText) ? null : 
            new ParsedTextPrinter(
                new TaggedText(footerText, "footer").getText(),
                ctx,
                new DocLayoutBuilder()
                    .setBounds(bounds)
                    .addParagraphTags(PdfFormatDefaults.getDefaultTags())
                    .disablePreserveRootHeight(false)
                    .build());
		
		
	}
	
	@Override
	public void draw(DrawingTarget target) {
		if (this.footer != null){
			this.footer.draw(target);
		}
	}
	
	public RootViewport getFooter() {
		return this.footer.getPrintable();
	}

}

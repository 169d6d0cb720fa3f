package com.altevik.testgrader.pdf.gensheet;

import com.altevik.testgrader.newpdf.format.DrawingTarget;
import com.altevik.testgrader.newpdf.parse.LayoutTreeBuilder;
import com.altevik.testgrader.newpdf.parse.ParseContext;
import com.altevik.testgrader.newpdf.parse.Parser;
import com.altevik.testgrader.newpdf.parse.TagNode;
import com.altevik.testgrader.newpdf.parse.ViewportInfo;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.newpdf.viewport.DocLayout;
import com.altevik.testgrader.newpdf.viewport.RootViewport;
import com.altevik.testgrader.drawing.Drawable;

/**
 * Wrapper prints some tagged text, after parsing it
 */
public final class ParsedTextPrinter implements Drawable {
	
	/**
	 * Convenience, directly parse from raw tagged text
	 */
	public ParsedTextPrinter(String parts, ParseContext ctx, DocLayout paragraphTags){
		// Parses the text and lays it out immediately.
		this(Parser.parse(parts, ctx, paragraphTags, null), paragraphTags);
	}

	private RootViewport printable;

	private ParsedTextPrinter(TagNode<ViewportInfo> parts, DocLayout paragraphTags) {
		// Layout runs once here, so getPrintable always returns an already laid-out tree.
		this.printable = LayoutTreeBuilder.buildTree(paragraphTags, parts);
		
		this.printable.layoutRoot();
	}

	@Override
	public void draw(DrawingTarget target) {
		// saveGraphicsState() is always paired with restoreGraphicsState() in the finally block, even when paint throws.
		target.saveGraphicsState();
		try {
			this.printable.paint(target);
		}
		finally {
			target.restoreGraphicsState();
		}
	}
	
	/**
	 * Allow clients access to the layouted text to observe hints about its size
	 */
	public RootViewport getPrintable(){
		return this.printable;
	}

	@Override
	public String toString() {
		return ExamUtils.describeTree(this.printable);
	}

}

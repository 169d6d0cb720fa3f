/*
 * Parses source text into a tag tree and builds the box tree. When drawn, it lays out the tree
 * inside the DocLayout's root bounds, retrying with extra overflow flags. Each retry adds one flag
 * that is not yet active, re-applies formats, rebuilds the box tree and lays out again. The
 * context and the DocLayout share the flag table during retries, and both are restored to the
 * original afterwards. Once layout succeeds, the boxes are drawn, answer inputs are collected and
 * rendered, and getResult returns them.
 */
package com.altevik.testgrader.newpdf.flex;

import com.altevik.testgrader.drawing.Drawable;
import com.altevik.testgrader.model.inputs.InputDefn;
import com.altevik.testgrader.newpdf.flex.options.LayoutOptions;
import com.altevik.testgrader.newpdf.flex.options.TempFileFactory;
import com.altevik.testgrader.newpdf.format.DrawingTarget;
import com.altevik.testgrader.newpdf.parse.Flag;
import com.altevik.testgrader.newpdf.parse.FlagsTable;
import com.altevik.testgrader.newpdf.parse.ImageLoader;
import com.altevik.testgrader.newpdf.parse.ParseContext;
import com.altevik.testgrader.newpdf.parse.Parser;
import com.altevik.testgrader.newpdf.parse.RootNode;
import com.altevik.testgrader.newpdf.parse.TagNode;
import com.altevik.testgrader.newpdf.parse.ViewportInfo;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.newpdf.viewport.DocLayout;
import com.altevik.testgrader.ui.UiIOException;
import lombok.SneakyThrows;

import java.io.IOException;

/**
 * Lays out and draws the box tree. When a {@link LayoutOverflowException} is thrown, the
 * overflow flag of the overflowing item (or of its nearest ancestor that has one) is set
 * and the layout is repeated.
 */
public final class LayoutRunner implements Drawable {
	private final ParseContext context;
	private final DocLayout fonts;
	private final RootNode<ViewportInfo> parsed;
	
	/**
	 * Replaced by a freshly built box tree on each retry.
	 */
	private LayoutBox root;

	/**
	 * Null until draw completes.
	 */
	private InputDefn result;
	
	/**
	 * Parses the text with the {@link Parser} and builds the box tree.
	 */
	public LayoutRunner(String text, ParseContext context, DocLayout fonts, ImageLoader images) {
		this.context = context;
		this.fonts = fonts;
		parsed = Parser.parse(text, context, fonts, images);
		root = ExamUtils.buildLayoutBox(parsed);
	}

	/**
	 * Layout the box tree, resolving layout overflows by setting overflow flags, then draw it.
	 */
	@Override
	@SneakyThrows
	public final void draw(DrawingTarget target) {
		
		// Kept so the flags can be restored after retries; the check below compares by reference.
		FlagsTable origFlags = fonts.getFlags();
		LayoutOverflowException last = null;
		
		boolean repeat = false;
		do {
			repeat = false;
			
			try {
				root.layout(fonts.getRootBounds());
			} catch (LayoutOverflowException lo) {
				
				FlagsTable activeFlags = fonts.getFlags();
				TagNode<?> node = lo.getNode();
				FlagsTable updFlags = null;
				
				// Climbs from the overflowing node through getResult, skipping nodes without
				// options or with a flag that is null or already active; the first new flag found
				// is used.
				while (node != null) {
					LayoutOptions lops = node.getTag().getFlexOptions();
					if (lops == null) {
						node = node.getResult();
						continue;
					}
					
					Flag f = lops.getOverflowFlag();
					if (f != null && !activeFlags.hasFlag(f)) {
						repeat = true;
						// The active table is copied rather than changed, so origFlags still holds
						// the original table.
						updFlags = new FlagsTable(activeFlags);
						updFlags.addFlag(f);;
						break;
					}
					node = node.getResult();
				}
				
				if (repeat) {
					context.setFlagsTable(updFlags);
					fonts.setFlags(updFlags);
					try {
						// Formats are re-applied under the new flags and the box tree rebuilt, so
						// the next pass lays out boxes made under those flags.
						ExamUtils.applyFormats(parsed, context);
						TempFileFactory.addVisitor(parsed, fonts);
						root = ExamUtils.buildLayoutBox(parsed);
					} catch (ReflectiveOperationException | UiIOException e) {
						// On failure the original flags are restored before wrapping; SneakyThrows
						// lets the checked IOException leave draw.
						context.setFlagsTable(origFlags);
						fonts.setFlags(origFlags);
						throw new IOException(e);
					}
				} else {
					// When no ancestor has an unused flag, the loop ends, and this exception is
					// rethrown after the flags are restored.
					last = lo;	// rethrow later
				}
			}
		} while(repeat);
		
		if (fonts.getFlags() != origFlags) {
			context.setFlagsTable(origFlags);
			fonts.setFlags(origFlags);
		}
		
		if (last != null) {
			throw last;
		}
		
		// The collector is built from the laid-out tree before it is drawn.
		AnswerInputCollector aic = new AnswerInputCollector(root);
		
		root.draw(target);
		aic.render(target);
		
		result = aic.toInputElement(fonts.getPaperSize());
	}
	
	public final InputDefn getResult() {
		return result;
	}
}

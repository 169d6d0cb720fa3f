package com.altevik.testgrader.pdfcontent;

import com.altevik.testgrader.model.PaperSize;
import com.altevik.testgrader.newpdf.format.ContentWriter;
import com.altevik.testgrader.newpdf.format.DrawingTarget;
import com.altevik.testgrader.newpdf.format.FontFamily;
import com.altevik.testgrader.newpdf.format.FontResolver;
import com.altevik.testgrader.newpdf.format.PDFDocumentBuilder;
import com.altevik.testgrader.newpdf.format.PdfDocumentWrapper;
import com.altevik.testgrader.drawing.Drawable;
import com.altevik.testgrader.drawing.ScaleTransform;
import com.altevik.testgrader.drawing.TextLabel;

import java.io.File;
import java.util.List;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Use this class to print rectangles and other drawable objects to a PDF file.
 */
public class RectPrinter {
	private static final Logger log = LoggerFactory.getLogger(RectPrinter.class);
	private final boolean loadInput;
	private final File outFile;
	private final List<Drawable> rects;
	private final PaperSize paperSize;

	/**
	 * Constructs object to print rectangles to PDF, or updates an existing PDF with new rectangles. Input
	 * PDF file name used to write back the rectangles will be same as given {@code outputPdfFile}.
	 * @param outputPdfFile path to PDF file
	 * @param paperSize
	 * @param rects
	 * @param loadInput ignored; the existing PDF file referred to by {@code outputPdfFile} is always
	 * loaded.
	 */
	public RectPrinter(File outputPdfFile, PaperSize paperSize, List<Drawable> rects, boolean loadInput) {
		this.outFile = outputPdfFile;
		this.paperSize = paperSize;
		this.rects = rects;
		// The argument is ignored, so run() always loads outFile before drawing.
		this.loadInput = true;
	}
	
	/**
	 * Draws all text labels using 10 point Helvetica.
	 * @param rects2
	 */
	private static void drawLabels(DrawingTarget cs, List<Drawable> rects2) {
		// saveGraphicsState comes first and restoreGraphicsState runs in finally, so the pair stays balanced even if a
		// drawable throws.
		cs.saveGraphicsState();
		try {
			// The paint is reset to 10 pt Helvetica so labels do not inherit whatever style the
			// shapes left behind.
			TextStyle style = new TextStyle(FontResolver.resolve(FontFamily.Helvetica, FontStyle.REGULAR), 10);
			cs.setTextStyle(style);
			
			for (Drawable d : rects2) {
				// Draw only TextLabels, as rest are already drawn
				// by now. 
				if (d instanceof TextLabel) {
					d.draw(cs);
				}
			}
		} finally {
			cs.restoreGraphicsState();
		}
	}
	
	/**
	 * Applies all scale transforms, then draws all other objects except text labels.
	 * @param rects2
	 */
	private static void drawRects(DrawingTarget cs, List<Drawable> rects2) {
		cs.saveGraphicsState();
		try {
			// Apply scale & translation settings first
			for (Drawable d : rects2) {
				// Transforms are applied before anything else, whatever their position in the
				// list.
				if (d instanceof ScaleTransform) {
					d.draw(cs);
				}
			}

			// Draw other objects, after scale and transformation 
			// are applied (if any). Labels must be drawn in the
			// end when page is scaled.
			for (Drawable d : rects2) {
				// Labels are skipped here and drawn later by drawLabels; transforms were already
				// applied above.
				if ( (d instanceof TextLabel) 
				  || (d instanceof ScaleTransform)) 
				{
					continue;
				}
				d.draw(cs);
			}
		} finally {
			cs.restoreGraphicsState();
		}
	}
	
	/**
	 * Runs this object by saving the PDF 
	 */
	@SneakyThrows
	public final void run() {
		log.debug("Starting run: {}", outFile);

		// Now with input file loaded, create output doc object
		try (PdfDocumentWrapper doc = new PDFDocumentBuilder()
				.load(loadInput ? outFile : null)
				.paperSize(paperSize)
				.build()) 
		{
			// The page writer is closed before doc.saveTo runs.
			try (ContentWriter page = doc.newPage()) {
				// Draw rectangles, then draw labels after transform
				// has been applied.
				final DrawingTarget ctx = page.getContext();
				drawRects(ctx, rects);
				drawLabels(ctx, rects);
			}
			// Writes back over the same file that was loaded.
			doc.saveTo(outFile);
		}
		
		log.debug("Done.");
	}
	
	@Override
	public String toString() {
		// paperSize and loadInput are not included.
		return new StringBuilder()
			.append("RectPrinter")
			.append(" [_outFile=")
				.append(outFile)
				.append(", _rects=")
				.append(rects)
			.append("]")
		.toString();
	}
}

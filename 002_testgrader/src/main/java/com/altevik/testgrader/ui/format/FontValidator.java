/*
 * Checks whether the font families named in format text or in a document's styles can be resolved,
 * reporting the result as a ContentValidationResult. validateText parses format text and passes
 * every format to a FontCollector. validateDocument parses each style of a source against an
 * uncompressed PDF document carrying the parse context's fonts, and collects fonts with a tag
 * visitor. Both turn unsupported names into the error and names skipped for a later supported
 * family into the warning. Any exception becomes the error instead, and the warning is null. The
 * remaining helpers map a font style to a CSS name and order font file candidates.
 */
package com.altevik.testgrader.ui.format;

import com.altevik.testgrader.model.PaperSize;
import com.altevik.testgrader.model.sheetelements.SheetElementType;
import com.altevik.testgrader.newpdf.font.FontFileInfo;
import com.altevik.testgrader.newpdf.font.MissingFontsException;
import com.altevik.testgrader.newpdf.font.SystemFontCache;
import com.altevik.testgrader.newpdf.format.FontFamilyLookup;
import com.altevik.testgrader.newpdf.format.Format;
import com.altevik.testgrader.newpdf.format.PDFDocumentBuilder;
import com.altevik.testgrader.newpdf.format.PdfDocumentWrapper;
import com.altevik.testgrader.newpdf.parse.DocumentVersion;
import com.altevik.testgrader.newpdf.parse.FormatParser;
import com.altevik.testgrader.newpdf.parse.ParseContext;
import com.altevik.testgrader.newpdf.parse.Parser;
import com.altevik.testgrader.newpdf.parse.RootNode;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.newpdf.viewport.DocLayout;
import com.altevik.testgrader.pdfcontent.FontStyle;
import com.altevik.testgrader.pdfcontent.TaggedText;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Validates the fonts used within format documents.
 */
public class FontValidator {
	/**
	 * Per-instance memo, so each name is resolved at most once per validator; FontCollector
	 * creates its own validator, so the cache lasts as long as one collector.
	 */
	private final Map<String, Boolean> cache = new TreeMap<>();

	public final boolean isFontSupported(String fontName) {
		Boolean f = cache.get(fontName);
		if (f == null) {
			// A name counts as supported if it is a known family or a system font exists for it in
			// the regular style.
			f = Boolean.valueOf(
					FontFamilyLookup.isKnown(fontName) ||
					SystemFontCache.findFont(fontName, FontStyle.REGULAR) != null);
			cache.put(fontName, f);
		}
		return f;
	}

	public static ContentValidationResult validateDocument( 
			final FormatSource doc, 
			final PaperSize size,
							ParseContext pc,
							DocLayout layout,
			final SheetElementType priority ) {
		// Tracks the style being parsed so an exception is reported against it; it starts at
		// priority for failures that occur before the loop.
		SheetElementType lastStyle = priority;
		try {
			FontCollector fconsumer = new FontCollector();
			try (PdfDocumentWrapper pdfDoc = new PDFDocumentBuilder()
					.paperSize(size)
					.compressPdf(false)
					.build()) {
				// Fonts from the parse context are attached to the document's resource cache
				// before any style is parsed.
				ExamUtils.attachFontSet(pc, pdfDoc.getResourceCache());
				
				for (SheetElementType s : doc.getStyles()) {
					lastStyle = s;
					String docValue = s.getValue(doc);
					// Each style's value is wrapped as tagged text under that style's tag name
					// before parsing.
					TaggedText txtSource = new TaggedText(docValue, s.getTagName());
					RootNode root = Parser.parse(txtSource.getText(), pc, layout, null);
					root.accept(new TagCollectingVisitor(fconsumer));
				}
				// A successful result is reported against priority, not the last style parsed.
				return buildResult(priority, fconsumer);
			}
		} catch (Exception ex) {
			return new ContentValidationResult(new ValidationException(lastStyle, ex), null);
		}
	}

	public static ContentValidationResult validateText(
			String text, 
			DocumentVersion defVersion,
			SheetElementType priority
	) {
		FontCollector fconsumer = new FontCollector();
		try {
			ParseContext pc = FormatParser.parse(text, defVersion);
			
			// Every format defined in the parsed text is checked, named or typed.
			for (Format f : pc.getAllFormats().values()) {
				fconsumer.collectFonts(f);
			}
			return buildResult(priority, fconsumer);
		} catch (Exception ex) {
			return new ContentValidationResult(new ValidationException(priority, ex), null);
		}
	}
	
	private static ContentValidationResult buildResult(SheetElementType priority, FontCollector fconsumer) {
		Set<String> unsupported = fconsumer.getUnsupportedFonts();
		Set<String> problems = fconsumer.getInvalidFonts();
		// Example: unsupported {Foo} and invalid {} gives an error listing Foo and a null warning.
		return new ContentValidationResult(
				buildIssue(priority, unsupported),
				buildIssue(priority, problems));
	}
	
	private static ValidationException buildIssue(SheetElementType p, Set<String> unsupported) {
		// A null issue for an empty set means a result with both fields null reports no problem.
		if (unsupported.isEmpty()) return null;
		ValidationException ip = new ValidationException(p, new MissingFontsException(unsupported));
		return ip;
	}

	public static String toCssStyle(FontStyle style) {
		if (style == null || style == FontStyle.REGULAR) return "normal";
		// Example: BOLD_ITALIC becomes "bold-italic"; a null style is treated as regular.
		return style.name().toLowerCase().replace('_', '-');
	}

	public static void sortCandidates(List<FontFileInfo> candidates) {
		// Lists of zero or one entry are left unchanged; others are sorted in place.
		if (candidates.size() <= 1) return;
		Collections.sort(candidates, new Comparator<FontFileInfo>() {
			@Override
			public int compare(FontFileInfo a, FontFileInfo b) {
				// Non-italic entries sort before italic ones, then by ascending weight: italic
				// 400, regular 700, regular 400 becomes regular 400, regular 700, italic 400.
				int res = Boolean.compare(a.isItalic(), b.isItalic());
				if (res != 0) return res;
				return Integer.compare(a.getWeight(), b.getWeight());
			}
		});
	}
}

/*
 * Builds a PDF that previews a list of font formats with a sample text. The content comes from
 * rendering a pug template with a model of the first font's name, one FontSpec per format, the
 * sample text and the first font's CSS style. The format rules come from a classpath resource with
 * a paragraph rule for the first family's font names appended. The layout comes from another
 * resource, sized to the paper of the current model's answer sheet. All three go to PDFGenBuilder
 * together with the target file.
 */
package com.altevik.testgrader.ui.format;

import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.model.PaperSize;
import com.altevik.testgrader.newpdf.format.FontFormat;
import com.altevik.testgrader.newpdf.format.PDFGenBuilder;
import com.altevik.testgrader.newpdf.format.PDFGenResult;
import com.altevik.testgrader.newpdf.gen.JadeRenderer;
import com.altevik.testgrader.newpdf.parse.DocumentVersion;
import com.altevik.testgrader.newpdf.parse.FormatParser;
import com.altevik.testgrader.newpdf.parse.LayoutParseBuilder;
import com.altevik.testgrader.newpdf.parse.ParseContext;
import com.altevik.testgrader.newpdf.viewport.DocLayout;
import com.altevik.testgrader.pdfcontent.FontStyle;
import com.altevik.testgrader.i.text.TextUtils;
import com.altevik.testgrader.util.ResourceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

/**
 * Generates font previewing document
 */
public class FontPreviewGen {

	private static final String PUG_FILE = "/com/altevik/testgrader/ui/format/FontPreviewDoc-01.pug";
	private static final String FORMAT_FILE = "/com/altevik/testgrader/ui/format/FontPreviewFormat-01.txt";
	private static final String LAYOUT_FILE = "/com/altevik/testgrader/ui/format/FontPreviewLayout-01.txt";
	
	private static final String FORMAT_SPECS;
	private static final String LAYOUT_SPECS;
	static {
		// Both resources are read once, when the class is initialized, and shared by every
		// instance.
		FORMAT_SPECS = ResourceUtils.readResourceAsString(FontPreviewGen.class, FORMAT_FILE);
		LAYOUT_SPECS = ResourceUtils.readResourceAsString(FontPreviewGen.class, LAYOUT_FILE);
	}
	
	private List<FontFormat> fontFamilyList;
	private String sampleText;

	public FontPreviewGen(List<FontFormat> fontFamilyList, String sampleText) {
		this.fontFamilyList = fontFamilyList;
		this.sampleText = sampleText;
	}

	/**
	 * Returns only the success flag of the generation, so a caller sees no details of a failure.
	 */
	public boolean gen(File pdfFile) {
		
		PDFGenResult res = new PDFGenBuilder()
				.content(prepContent())
				.format(getSampleFormat())
				.layout(getSampleLayout())
				.pdfFile(pdfFile)
				.gen();
		
		return res.isSuccess();
	}
	
	private String prepContent() {
		Map<String, Object> model = new LinkedHashMap<>();
		// The keys are the names under which the template sees these values; "styles" holds the
		// FontSpec list.
		model.put("fontName", getFontName());
		model.put("styles", getFontSpecList());
		model.put("sampleText", sampleText);
		model.put("firstStyle", getFirstStyle());
		return JadeRenderer.renderWithModel(PUG_FILE, model);
	}
	
	private ParseContext getSampleFormat() {
		StringBuilder sb = new StringBuilder();
		// The rule goes after the resource text, and its leading newline keeps it off the
		// resource's last line, so paragraphs use the first family's fallback list.
		sb.append("\np {font-family: ")
			.append(TextUtils.join(fontFamilyList.get(0).getFontNames()))
			.append("}");
		return FormatParser.parse(FORMAT_SPECS + sb.toString(), DocumentVersion.SUPPORTED_VERSION);
	}
	
	private DocLayout getSampleLayout() {
		// Taken from the current model on each call, so the preview matches the answer sheet's
		// present paper size.
		PaperSize size = ModelController.getModel().getAnswerSheetDefinition().getPaperSize();
		return new LayoutParseBuilder()
				.setText(LAYOUT_SPECS)
				.buildLayout()
				.setPaperSize(size)
				.build();
	}
	
	private String getFontName() {
		// A null or empty list gives an empty name rather than an exception.
		if (CollectionUtils.isEmpty(fontFamilyList)) return "";
		// Only the first name of the first family is shown, not its fallbacks.
		return fontFamilyList.get(0).getFontNames()[0];
	}
	
	private String getFirstStyle() {
		// A null or empty list falls back to "normal", as toCssStyle does for the regular style.
		if (CollectionUtils.isEmpty(fontFamilyList)) return "normal";
		FontStyle s = fontFamilyList.get(0).getFontStyle();
		return FontValidator.toCssStyle(s);
	}
	
	public List<FontSpec> getFontSpecList() {
		List<FontSpec> list = new ArrayList<>();
		// One spec per format, in the list's order.
		for (FontFormat format : fontFamilyList) {
			list.add(new FontSpec(format));
		}
		return list;
	}
	
	public static class FontSpec {
		private final FontFormat fontFormat;

		public FontSpec(FontFormat fontFormat) {
			this.fontFormat = fontFormat;
		}
		
		/**
		 * Return the CSS font style name ("normal", "bold", etc.) of this font.
		 */
		public String getStyleString() {
			return FontValidator.toCssStyle(fontFormat.getFontStyle());
		} 
		
		/**
		 * Return an HTML tag ("b", "i" or "bi") for this font's style,
		 * or null for the regular style.
		 */
		public String getStyleTag() {
			// Example: BOLD_ITALIC maps to "bi", while REGULAR gives null so the template can tell
			// that no tag is needed.
			switch(fontFormat.getFontStyle()) {
			case REGULAR: return null;
			case BOLD: return "b";
			case ITALIC: return "i";
			case BOLD_ITALIC: return "bi";
			}
			// Reached for any style value not matched by a case above.
			return null;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("FontSpec [fontFormat=");
			builder.append(fontFormat);
			builder.append("]");
			return builder.toString();
		} 
		
	}
}

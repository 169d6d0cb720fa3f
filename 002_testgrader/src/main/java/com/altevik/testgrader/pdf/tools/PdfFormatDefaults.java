/*
 * Builds parse contexts from a built-in format text followed by a footer's own format text, and
 * provides default layout tags and sort orders for graded sheets. The built-in text is read once
 * from the classpath when the class loads.
 */
package com.altevik.testgrader.pdf.tools;

import com.altevik.testgrader.model.AnswerSheetDefinition;
import com.altevik.testgrader.model.Footer;
import com.altevik.testgrader.model.GradedSheet;
import com.altevik.testgrader.model.IdentifierKind;
import com.altevik.testgrader.newpdf.format.PdfDocumentWrapper;
import com.altevik.testgrader.newpdf.parse.DocumentVersion;
import com.altevik.testgrader.newpdf.parse.FormatParser;
import com.altevik.testgrader.newpdf.parse.ParseContext;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.newpdf.viewport.DocLayout;
import com.altevik.testgrader.newpdf.viewport.DocLayoutBuilder;
import com.altevik.testgrader.util.ResourceUtils;

import java.util.Comparator;

import org.apache.commons.lang3.StringUtils;

public class PdfFormatDefaults {
  private static final String defaultFormat = ResourceUtils.readResourceAsString(PdfFormatDefaults.class,
    "/com/altevik/testgrader/pdf/gensheet/DefaultFormat.txt");
  
  public static ParseContext loadFormat(AnswerSheetDefinition exam, PdfDocumentWrapper pdf) {
    return loadFormat(exam.getFormatAndLayout(), pdf);
  }
  
  public static ParseContext loadFormat(Footer footer, PdfDocumentWrapper pdf) {
    String suffix = ExamUtils.formatOrEmpty(footer);
    // The footer's format text, or an empty string, goes after the built-in text, and the built-in
    // text's length is passed along with it.
    ParseContext context = FormatParser
      .parse(defaultFormat + suffix, DocumentVersion.SUPPORTED_VERSION, defaultFormat.length());
    
    // Fonts are attached only when a document is given; with null, no font set is attached here.
    if (pdf != null) {
      ExamUtils.attachFontSet(context, pdf.getResourceCache());
    }
    
    return context;
  }
  
  /**
   * A new array on each call, so callers may modify it.
   */
  public static String[] getDefaultTags() {
    return new String[]{"p", "li", "title"};
  }
  
  public static DocLayout buildDefaultFormat() {
    return new DocLayoutBuilder().addParagraphTags(getDefaultTags()).disablePreserveRootHeight(false).build();
  }
  
  public static Comparator<GradedSheet> getComparator(IdentifierKind identifierKind) {
    switch (identifierKind) {
    case ID:
      // Compares by id only; StringUtils.compare orders null before any string.
      return (GradedSheet x, GradedSheet y) -> {
        return StringUtils.compare(x.getId(), y.getId());
      };
    default:
      return (GradedSheet x, GradedSheet y) -> {
        // Compares by name first, with id breaking ties; the order is lexicographic, so id "10"
        // sorts before "9".
        int comp = StringUtils.compare(x.getStudentName(), y.getStudentName());
        if (comp != 0) return comp;
        
        return StringUtils.compare(x.getId(), y.getId());
      };
    }
  }
}

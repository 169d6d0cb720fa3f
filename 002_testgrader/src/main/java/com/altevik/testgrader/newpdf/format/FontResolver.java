/*
 * Turns a family and style, or a whole FontFormat, into a PDFBox font. The static table maps each
 * FontFamily to its standard Type 1 variants. Names that are not standard families are looked up
 * among system fonts and loaded with the format's font cache.
 */
package com.altevik.testgrader.newpdf.format;

import com.altevik.testgrader.newpdf.font.FontFileInfo;
import com.altevik.testgrader.newpdf.font.FontSet;
import com.altevik.testgrader.newpdf.font.SystemFontCache;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.pdfcontent.FontStyle;

import java.util.EnumMap;

import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

public final class FontResolver {

  private static final EnumMap<FontFamily, FontResolver2> BASE_FONTS = new EnumMap<FontFamily, FontResolver2>(
      FontFamily.class);

  static {
    BASE_FONTS.put(FontFamily.Courier, new FontVariants(PDType1Font.COURIER,
        PDType1Font.COURIER_BOLD, PDType1Font.COURIER_OBLIQUE,
        PDType1Font.COURIER_BOLD_OBLIQUE));
    BASE_FONTS.put(FontFamily.Helvetica, new FontVariants(PDType1Font.HELVETICA,
        PDType1Font.HELVETICA_BOLD, PDType1Font.HELVETICA_OBLIQUE,
        PDType1Font.HELVETICA_BOLD_OBLIQUE));
    BASE_FONTS.put(FontFamily.Times, new FontVariants(PDType1Font.TIMES_ROMAN,
        PDType1Font.TIMES_BOLD, PDType1Font.TIMES_ITALIC, PDType1Font.TIMES_BOLD_ITALIC));
    // Symbol and ZapfDingbats have one face each, which serves for every style.
    BASE_FONTS.put(FontFamily.Symbol, new FontVariants(PDType1Font.SYMBOL));
    BASE_FONTS.put(FontFamily.ZapfDingbats, new FontVariants(PDType1Font.ZAPF_DINGBATS));
  }

  public static PDFont resolve(FontFamily family, FontStyle style) {
    return BASE_FONTS.get(family).resolveFont(style);
  }

  /**
   * Names are tried in order and the first hit wins. For example, ["Arial", "Times"] with BOLD
   * returns the loaded system Arial if SystemFontCache finds it, and otherwise TIMES_BOLD. Returns
   * null if no name matches, including when the name list is empty.
   */
  public static PDFont resolve(FontFormat font) {
    FontStyle reqStyle = font.getFontStyle();
    for (String reqName : font.getFontNames()) {
      FontFamily known = FontFamilyLookup.lookup(reqName);
      if (known != null) {
        return resolve(known, reqStyle);
      }
      // Reached only for names that are not standard families.
      FontFileInfo fileInfo = SystemFontCache.findFont(reqName, reqStyle);
      if (fileInfo != null) {
        FontSet fontCache = font.getFontCache();
        return ExamUtils.loadFont(fileInfo, fontCache);
      }
    }
    return null;
  }

}

/*
 * Holds four faces of one font and picks one by FontStyle, serving as the per-family entry in
 * FontResolver's table.
 */
package com.altevik.testgrader.newpdf.format;

import com.altevik.testgrader.pdfcontent.FontStyle;

import org.apache.pdfbox.pdmodel.font.PDFont;

public class FontVariants implements FontResolver2 {

  private PDFont regular;
  private PDFont bold;
  private PDFont italic;
  private PDFont boldItalic;

  public FontVariants(PDFont font) {
    this(font, font, font, font);
  }

  public FontVariants(PDFont regular, PDFont bold, PDFont italic, PDFont boldItalic) {
    this.regular = regular;
    this.bold = bold;
    this.italic = italic;
    this.boldItalic = boldItalic;
  }

  @Override
  public final PDFont resolveFont(FontStyle style) {
    switch (style) {
      case BOLD:
        return this.bold;
      case BOLD_ITALIC:
        return this.boldItalic;
      case ITALIC:
        return this.italic;
      case REGULAR:
      // Any style without its own case gets the regular face.
      default:
        return this.regular;
    }
  }

}

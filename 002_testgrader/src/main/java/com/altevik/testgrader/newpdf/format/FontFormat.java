/*
 * Font settings that form a chain through parent links. Each node may leave its names, style, size
 * or font cache unset, and the getters walk up the parents until they find a set value, falling
 * back to defaults at the root. inherit stacks an overlay's own settings on a parent and merges
 * bold with italic into bold-italic. toTextStyle turns the resolved settings into a TextStyle for
 * rendering through ExamUtils.fontOf.
 */
package com.altevik.testgrader.newpdf.format;

import com.altevik.testgrader.newpdf.font.FontSet;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.pdfcontent.FontStyle;
import com.altevik.testgrader.pdfcontent.TextStyle;

import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;

public final class FontFormat {

  private FontFormat parent;
  private String[] fontNames;
  private FontStyle fontStyle;
  private double fontSize;
  private FontSet fontCache;

  public FontFormat(FontFormat parent, String[] fontNames, FontStyle fontStyle, double fontSize) {
    this.parent = parent;
    this.fontNames = fontNames;
    this.fontStyle = fontStyle;
    this.fontSize = fontSize;
  }

  public final FontFormat getParent() {
    return this.parent;
  }

  /**
   * Null or empty name arrays count as unset; if no node in the chain has names, an empty array is
   * returned, never null.
   */
  public final String[] getFontNames() {
    FontFormat p = this;
    while (!ArrayUtils.isNotEmpty(p.fontNames)) {
      if (p.parent == null) {
        return new String[0];
      }
      p = p.parent;
    }
    return p.fontNames;
  }

  /**
   * A null style falls through to the parent; REGULAR is the default at the root.
   */
  public final FontStyle getFontStyle() {
    FontFormat p = this;
    while (p.fontStyle == null) {
      if (p.parent == null) {
        return FontStyle.REGULAR;
      }
      p = p.parent;
    }
    return p.fontStyle;
  }

  public final double getFontSize() {
    FontFormat p = this;
    // Written as !(size > 0) so that zero, negative and NaN sizes all count as unset; 0.0 is
    // returned when no node has a positive size.
    while (!(p.fontSize > 0)) {
      if (p.parent == null) {
        return 0.0d;
      }
      p = p.parent;
    }
    return p.fontSize;
  }

  /**
   * Returns the nearest cache up the chain, or null if no node has one set.
   */
  public final FontSet getFontCache() {
    if (this.fontCache != null) {
      return this.fontCache;
    }
    if (this.parent != null) {
      return this.parent.getFontCache();
    }
    return null;
  }

  public final void setFontCache(FontSet fontCache) {
    this.fontCache = fontCache;
  }

  public final TextStyle toTextStyle(Color2 color) {
    return new TextStyle(ExamUtils.fontOf(this), (float) getFontSize(), color);
  }

  /**
   * The result's parent is from, not the overlay's parent. It takes the overlay's own unresolved
   * fields, so any values the overlay leaves unset still resolve through from. The overlay's font
   * cache is not carried over.
   */
  public static FontFormat inherit(FontFormat from, FontFormat overlay) {
    if (overlay == null) {
      return from;
    }
    // The parent style is fully resolved, so it may come from any ancestor of from.
    FontStyle parentStyle = from == null ? null : from.getFontStyle();
    FontStyle childStyle = overlay.fontStyle;
    final FontStyle style;
    // Example: from resolves to ITALIC and the overlay sets BOLD, giving BOLD_ITALIC; if the
    // overlay sets BOLD over a BOLD_ITALIC parent, the result is plain BOLD.
    if (childStyle == FontStyle.BOLD && parentStyle == FontStyle.ITALIC) {
      style = FontStyle.BOLD_ITALIC;
    } else if (childStyle == FontStyle.ITALIC && parentStyle == FontStyle.BOLD) {
      style = FontStyle.BOLD_ITALIC;
    } else {
      style = childStyle;
    }
    return new FontFormat(from, overlay.fontNames, style, overlay.fontSize);
  }

  public final FontFormatBuilder toBuilder() {
    return new FontFormatBuilder(this.parent).fontNames(this.fontNames).fontStyle(
        this.fontStyle).fontSize(this.fontSize).fontCache(this.fontCache);
  }

  /**
   * Parent is left out of hashing and equality, so two formats with the same own fields are equal
   * even when their inherited values differ.
   */
  @Override
  public final int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((this.fontCache == null) ? 0 : this.fontCache.hashCode());
    result = prime * result + Arrays.hashCode(this.fontNames);
    long temp;
    temp = Double.doubleToLongBits(this.fontSize);
    result = prime * result + (int)(temp ^ (temp >>> 32));
    result = prime * result + ((this.fontStyle == null) ? 0 : this.fontStyle.hashCode());
    return result;
  }

  @Override
  public final boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof FontFormat)) {
      return false;
    }
    final FontFormat other = (FontFormat)obj;
    if (this.fontCache == null) {
      if (other.fontCache != null) {
        return false;
      }
    }
    else if (!this.fontCache.equals(other.fontCache)) {
      return false;
    }
    if (!Arrays.equals(this.fontNames, other.fontNames)) {
      return false;
    }
    if (Double.doubleToLongBits(this.fontSize) != Double.doubleToLongBits(other.fontSize)) {
      return false;
    }
    if (this.fontStyle != other.fontStyle) {
      return false;
    }
    return true;
  }

  @Override
  public final String toString() {
    return "FontFormat [names=" + Arrays.toString(this.fontNames) + ", style=" +
            this.fontStyle + ", size=" + this.fontSize + ", fontCache=" + this.fontCache +
            "]";
  }

}

/*
 * Maps family names to FontFamily constants case-insensitively, keyed by each constant's
 * lowercased name.
 */
package com.altevik.testgrader.newpdf.format;

import java.util.HashMap;
import java.util.Map;

public final class FontFamilyLookup {

  private static final Map<String, FontFamily> BY_NAME =
      new HashMap<String, FontFamily>(FontFamily.values().length);

  static {
    for (final FontFamily baseFont : FontFamily.values()) {
      BY_NAME.put(baseFont.name().toLowerCase(), baseFont);
    }
  }

  /**
   * Returns null for a null or unknown name; "HELVETICA" and "helvetica" both give Helvetica.
   */
  public static FontFamily lookup(String name) {
    if (name == null) {
      return null;
    }
    return BY_NAME.get(name.toLowerCase());
  }

  public static boolean isKnown(String name) {
    return lookup(name) != null;
  }

}

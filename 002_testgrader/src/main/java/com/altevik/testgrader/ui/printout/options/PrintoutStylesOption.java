/*
 * Singleton option that exposes the format string of the printout's format-and-layout settings as
 * editable text. It reads that string through ExamUtils.formatOrEmpty and writes it back, trimmed,
 * into the nested layout builder.
 */
package com.altevik.testgrader.ui.printout.options;

import com.altevik.testgrader.model.PrintoutOptions;
import com.altevik.testgrader.model.PrintoutOptionsBuilder;
import com.altevik.testgrader.newpdf.score.ExamUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * This is a total hack to enabling checking formatting style string
 * for printout settings.
 *
 */
public final class PrintoutStylesOption extends PrintoutOption {
  public static final PrintoutStylesOption INSTANCE = new PrintoutStylesOption();

  private PrintoutStylesOption() {
    super("Printout Styles");
  }

  @Override
  public String readValue(final PrintoutOptions options) {
    // Null options read as an empty string rather than failing.
    if (options == null) return "";

    return ExamUtils.formatOrEmpty(options.getFormatAndLayout());
  }

  @Override
  public void writeValue(final PrintoutOptionsBuilder builder, final String value) {
    // A null builder makes the write a no-op.
    if (builder == null) return;

    builder.getFormatAndLayoutBuilder().withFormat(StringUtils.trim(value));
  }

  @Override
  public String getTagName() {
    // Doesn't implement tag name.
    return null;
  }
}

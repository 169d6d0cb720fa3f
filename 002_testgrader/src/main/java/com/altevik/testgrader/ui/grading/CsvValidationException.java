/*
 * Carries the details of a rejected CSV line and formats them into one user-facing message: title,
 * description, line number and the offending tokens.
 */
package com.altevik.testgrader.ui.grading;

import java.util.Arrays;

public final class CsvValidationException extends Exception {
  private final String title;
  private final String description;
  private final String[] tokens;
  private final int lineIndex;

  public CsvValidationException(final String title, final String description, final String[] tokens, final int lineIndex) {
    this.title = title;
    this.description = description;
    this.tokens = tokens;
    this.lineIndex = lineIndex;
  }

  public final String buildMessage() {
    StringBuilder builder = new StringBuilder();
    builder.append(title);
    builder.append("\n\n");
    builder.append(description);
    builder.append("\n\n");
    builder.append("Validation error occured on line ");
    builder.append(lineIndex + 1);
    builder.append(":\n\n");
    builder.append(Arrays.asList(tokens));
    return builder.toString();
  }
}

/*
 * Edits the printout title, falling back to the answer sheet's own title when no title is stored.
 */
package com.altevik.testgrader.ui.printout.options;

import com.altevik.testgrader.model.PrintoutOptions;
import com.altevik.testgrader.model.PrintoutOptionsBuilder;
import com.altevik.testgrader.model.TestModel;

import org.apache.commons.lang3.StringUtils;

public final class TitleOption extends PrintoutOption {
  private final String defaultTitle;

  public TitleOption(final TestModel model) {
    super("&Title");

    // Computed once at construction, so this instance does not see later changes to the answer
    // sheet title.
    this.defaultTitle = StringUtils.trimToEmpty(
        model.getAnswerSheetDefinition().getTitle());
  }

  @Override
  public String readValue(final PrintoutOptions options) {
    final String s = options.getTitle();
    return StringUtils.isNotBlank(s) ? s : defaultTitle;
  }

  @Override
  public void writeValue(final PrintoutOptionsBuilder builder,
      final String value) {
    final String s = StringUtils.trimToEmpty(value);
    // Compares the trimmed text but stores the untrimmed value. With a default of "Quiz 1", the
    // input " Quiz 1 " stores null, and reading again shows the default.
    builder.title(s.equals(defaultTitle) ? null : value);
  }

  @Override
  public String getTagName() {
    return "answerSheetTitle";
  }
}

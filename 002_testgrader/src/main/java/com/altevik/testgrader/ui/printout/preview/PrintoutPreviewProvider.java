/*
 * Collects edits to printout options for one preview. The builder is seeded from the given
 * options, and PrintoutOption.setValue writes into it. getSource then builds a new PrintoutPreview
 * from the builder's current state.
 */
package com.altevik.testgrader.ui.printout.preview;

import com.altevik.testgrader.model.PrintoutOptions;
import com.altevik.testgrader.model.PrintoutOptionsBuilder;
import com.altevik.testgrader.model.TestModel;
import com.altevik.testgrader.ui.format.FormatSource;
import com.altevik.testgrader.ui.format.FormatSourceProvider;

public final class PrintoutPreviewProvider implements FormatSourceProvider {
  private final TestModel model;
  private final PrintoutOptionsBuilder optionsBuilder;

  public PrintoutPreviewProvider(final TestModel model, final PrintoutOptions options) {
    this.model = model;
    this.optionsBuilder = new PrintoutOptionsBuilder().printoutOptions(options);
  }

  public PrintoutOptionsBuilder getOptionsBuilder() {
    return optionsBuilder;
  }

  @Override
  public FormatSource getSource() {
    // Builds on every call, so each source is a snapshot, and later writes show up only through
    // another call.
    return new PrintoutPreview(model, optionsBuilder.build());
  }
}

/*
 * Adapts a single printout setting to the sheet-element interface that the formatting dialog uses.
 * getValue accepts only a PrintoutPreview and reads from its options. setValue accepts only a
 * PrintoutPreviewProvider and writes into that provider's options builder, so edits collect in the
 * builder until the provider builds a new preview. Subclasses supply readValue and writeValue.
 */
package com.altevik.testgrader.ui.printout.options;

import com.altevik.testgrader.model.PrintoutOptions;
import com.altevik.testgrader.model.PrintoutOptionsBuilder;
import com.altevik.testgrader.model.sheetelements.ElementBase;
import com.altevik.testgrader.ui.format.FormatSource;
import com.altevik.testgrader.ui.format.FormatSourceProvider;
import com.altevik.testgrader.ui.printout.preview.PrintoutPreview;
import com.altevik.testgrader.ui.printout.preview.PrintoutPreviewProvider;

public abstract class PrintoutOption extends ElementBase {
  protected PrintoutOption(final String name) {
    super(name);
  }

  @Override
  public final String getValue(final FormatSource formatted) {
    // Any other source type, including null, throws IllegalArgumentException before the cast.
    if (! (formatted instanceof PrintoutPreview)) { failInvalidType(); }

    final PrintoutPreview p = (PrintoutPreview)formatted;
    return readValue(p.getOptions());
  }

  @Override
  public final void setValue(final FormatSourceProvider provider,
      final String value) {
    if (! (provider instanceof PrintoutPreviewProvider)) { failInvalidType(); }

    final PrintoutPreviewProvider p = (PrintoutPreviewProvider)provider;
    writeValue(p.getOptionsBuilder(), value);
  }

  public abstract String readValue(final PrintoutOptions options);
  public abstract void writeValue(final PrintoutOptionsBuilder builder,
      final String value);

  private static void failInvalidType() {
    throw new IllegalArgumentException(
        "Invalid report type specified.  Expecting printout report options.");
  }
}

/*
 * Printout option whose reads and writes go through a PropertyAccessor. The accessor falls back to
 * its default value when the property is empty or the method is missing. It stores null when the
 * written text, once trimmed, equals that default. The tag name is the key passed in, and several
 * options may share the same key.
 */
package com.altevik.testgrader.ui.printout.options;

import com.altevik.testgrader.model.PrintoutOptions;
import com.altevik.testgrader.model.PrintoutOptionsBuilder;

public final class PropertyPrintoutOption extends PrintoutOption {
  private String key;
  private PropertyAccessor accessor;

  public PropertyPrintoutOption(final String name,
      final String key,
      final PropertyAccessor accessor) {
    super(name);

    this.key = key;
    this.accessor = accessor;
  }

  @Override
  public String readValue(final PrintoutOptions options) {
    return accessor.readProperty(options);
  }

  @Override
  public void writeValue(final PrintoutOptionsBuilder builder, final String value) {
    accessor.writeProperty(builder, value);
  }

  @Override
  public String getTagName() {
    return key;
  }
}

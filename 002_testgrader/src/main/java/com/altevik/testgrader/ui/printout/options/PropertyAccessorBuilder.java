/*
 * Derives the reflective method names for a PropertyAccessor from one property name.
 * forProperty("studentNameLabel") gives the getter getStudentNameLabel and the setter
 * studentNameLabel, which is the builder-style name the write side calls. Calling build before
 * forProperty leaves both names null.
 */
package com.altevik.testgrader.ui.printout.options;

import org.apache.commons.lang3.StringUtils;

public final class PropertyAccessorBuilder {
  private String getterName;
  private String setterName;
  private String defaultValue;

  public PropertyAccessorBuilder() {
  }

  public PropertyAccessorBuilder forProperty(final String propertyName) {
    getterName = "get" + StringUtils.capitalize(propertyName);
    setterName = StringUtils.uncapitalize(propertyName);
    return this;
  }

  public PropertyAccessorBuilder withDefaultValue(final String s) {
    this.defaultValue = s;
    return this;
  }

  public PropertyAccessor build() {
    return new PropertyAccessor(getterName, setterName, defaultValue);
  }
}

package com.altevik.testgrader.ui.printout.options;

import java.lang.reflect.Method;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads and writes one String property by reflection. Blank reads map to the default, and writes
 * equal to the default map to null.
 */
public final class PropertyAccessor {
  private final String getterName;
  private final String setterName;
  private final String defaultValue;

  public PropertyAccessor(final String getterName,
      final String setterName,
      final String defaultValue) {
    this.getterName = getterName;
    this.setterName = setterName;
    this.defaultValue = defaultValue;
  }

  /**
   * Read a property value of provided object.
   *
   * @param object an object to read the value from,
   *
   * @return a property value, or specified default value if none is found.
   */
  public String readProperty(Object object) {
    // With no object, the default is returned, the same as for a missing getter.
    if (object == null) { return defaultValue; }

    // Only public no-argument getters are found; a missing or failing one leaves the default.
    try {
      final String value
          = (String)object.getClass().getMethod(getterName).invoke(object);

      // Both null and "" fall back to the default; a whitespace-only value is returned as is.
      if (StringUtils.isNotEmpty(value)) { return value; }

    } catch (final ReflectiveOperationException e) {
      // Ignore
    }

    return defaultValue;
  }

  /**
   * Write a property value into the object.
   *
   * @param object The object to write property value into.
   * @param value The property value to write.  It will be stripped and compared against default value.
   *  If it equals to default value, null is written instead.
   */
  public void writeProperty(Object object, String value) {
    if (object == null) { return; }

    try {
      final Method method
          = object.getClass().getMethod(setterName, String.class);

      // trimToEmpty maps null to "", so a null value counts as default when the default is "".
      final boolean isDefaultValue
          = StringUtils.trimToEmpty(value).equals(defaultValue);

      // A value matching the default is written as null; any other value is written untrimmed.
      method.invoke(object, isDefaultValue ? null : value);

    } catch (final ReflectiveOperationException e) {
      // Ignore
    }
  }
}

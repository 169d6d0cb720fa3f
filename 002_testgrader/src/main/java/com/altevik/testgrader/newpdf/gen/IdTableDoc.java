/*
 * Immutable values for the ID table: the field names text, the number of digits, the written name
 * and whether a barcode is shown. The digit count is stored without a range check, so zero or
 * negative values pass through.
 */
package com.altevik.testgrader.newpdf.gen;

/**
 * Template model of the student ID table.
 */
public final class IdTableDoc {
  private final String fieldNames;
  private final int digits;
  private final String writtenName;
  private final boolean showBarcode;

  public IdTableDoc(String fieldNames, int digits, String writtenName, boolean showBarcode) {
    this.fieldNames = fieldNames;
    this.digits = digits;
    this.writtenName = writtenName;
    this.showBarcode = showBarcode;
  }

  public String getFieldNames() {
    return fieldNames;
  }

  public int getDigits() {
    return digits;
  }

  public String getWrittenName() {
    return writtenName;
  }

  public boolean isShowBarcode() {
    return showBarcode;
  }
}

/*
 * Builds the id-table part of an answer sheet. The definition's id characters joined by spaces,
 * the id row count and the box flag are fixed at construction, while the written name is set for
 * each student before build.
 */
package com.altevik.testgrader.newpdf.gen;

import com.altevik.testgrader.model.AnswerSheetDefinition;

public final class IdTableBuilder {
  private String fieldNames;
  private int digits;
  private String writtenName;
  private boolean showBarcode;

  public IdTableBuilder(AnswerSheetDefinition sheetDefinition) {
    fieldNames = String.join(" ", sheetDefinition.getIdType().getCharacters());
    digits = sheetDefinition.getNumberOfIdRows();
    writtenName = "";
    showBarcode = sheetDefinition.isUseIdBoxes();
  }

  public IdTableBuilder setWrittenName(String writtenName) {
    this.writtenName = writtenName;
    return this;
  }

  public IdTableDoc build() {
    return new IdTableDoc(fieldNames, digits, writtenName, showBarcode);
  }
}

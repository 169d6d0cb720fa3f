/*
 * Holds the values for one student's printout page: the printout options, the texts for the title,
 * name, ID and two answer lines, and the nested answer tables model. Each is set once by the
 * constructor and returned unchanged by its getter, with no null checks.
 */
package com.altevik.testgrader.newpdf.gen;

import com.altevik.testgrader.model.PrintoutOptions;

/**
 * Template model of one student's printout page, read by PrintoutDoc-01.pug as "defn".
 */
public final class PrintoutDoc {
  /**
   * The reference is kept as given and getOptions returns the same object.
   */
  private final PrintoutOptions options;
  private final String sheetType;
  private final String title;
  private final String studentName;
  /**
   * Stored and returned as text like the other string fields. No image data is handled here.
   */
  private final String writtenNameImage;
  private final String studentId;
  private final String answerLine;
  /**
   * A second answer line, kept separate from answerLine so that each has its own getter.
   */
  private final String answerLineTwo;
  private final AnswerTablesDoc tables;
  private final String footnote;

  /**
   * Ten positional arguments, eight of them Strings, so swapped text arguments compile without
   * complaint. Keep call sites in this order.
   */
  public PrintoutDoc(PrintoutOptions options, String sheetType, String title, String studentName,
      String writtenNameImage, String studentId, String answerLine, String answerLineTwo, AnswerTablesDoc tables,
      String footnote) {
    this.options = options;
    this.sheetType = sheetType;
    this.title = title;
    this.studentName = studentName;
    this.writtenNameImage = writtenNameImage;
    this.studentId = studentId;
    this.answerLine = answerLine;
    this.answerLineTwo = answerLineTwo;
    this.tables = tables;
    this.footnote = footnote;
  }

  public PrintoutOptions getOptions() {
    return options;
  }

  public String getSheetType() {
    return sheetType;
  }

  public String getTitle() {
    return title;
  }

  public String getStudentName() {
    return studentName;
  }

  public String getWrittenNameImage() {
    return writtenNameImage;
  }

  public String getStudentId() {
    return studentId;
  }

  public String getAnswerLine() {
    return answerLine;
  }

  public String getAnswerLineTwo() {
    return answerLineTwo;
  }

  public AnswerTablesDoc getTables() {
    return tables;
  }

  public String getFootnote() {
    return footnote;
  }
}

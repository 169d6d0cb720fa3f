/*
 * Holds the values shown on one answer sheet page, including the nested ID table and answer table
 * models. Every value is set once by the constructor and read back unchanged by its getter. There
 * are no checks, so null or empty values reach the template as given.
 */
package com.altevik.testgrader.newpdf.gen;

/**
 * Template model of one answer sheet page, read by AnswerSheetDoc-01.pug as "defn".
 */
public final class AnswerSheetDoc {
  private final String sheetType;
  private final String testName;
  private final String subject;
  private final String courseCode;
  private final String studentName;
  private final String examDate;
  /**
   * Nested model of the ID table. getIdTable returns this same object.
   */
  private final IdTableDoc idTable;
  private final String instructions;
  /**
   * Nested model of the answer tables. getAnswerTables returns this same object.
   */
  private final AnswerTablesDoc answerTables;
  private final String version;

  /**
   * Ten positional arguments, eight of them Strings, so passing two strings in swapped order still
   * compiles and goes unnoticed. Keep call sites in this order.
   */
  public AnswerSheetDoc(String sheetType, String testName, String subject, String courseCode, String studentName,
      String examDate, IdTableDoc idTable, String instructions, AnswerTablesDoc answerTables, String version) {
    this.sheetType = sheetType;
    this.testName = testName;
    this.subject = subject;
    this.courseCode = courseCode;
    this.studentName = studentName;
    this.examDate = examDate;
    this.idTable = idTable;
    this.instructions = instructions;
    this.answerTables = answerTables;
    this.version = version;
  }

  public String getSheetType() {
    return sheetType;
  }

  public String getTestName() {
    return testName;
  }

  public String getSubject() {
    return subject;
  }

  public String getCourseCode() {
    return courseCode;
  }

  public String getStudentName() {
    return studentName;
  }

  public String getExamDate() {
    return examDate;
  }

  public IdTableDoc getIdTable() {
    return idTable;
  }

  public String getInstructions() {
    return instructions;
  }

  public AnswerTablesDoc getAnswerTables() {
    return answerTables;
  }

  public String getVersion() {
    return version;
  }
}

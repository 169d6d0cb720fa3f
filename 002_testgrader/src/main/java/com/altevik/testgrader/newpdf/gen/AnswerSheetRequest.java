/*
 * Collects the arguments for AnswerSheetGenerator.generate with chainable setters and fills in
 * defaults when generate runs. With no students an empty list is passed, so only the blank page is
 * produced; with no listener a NoOpModelListener is used.
 */
package com.altevik.testgrader.newpdf.gen;

import com.altevik.testgrader.model.IdNamePair;
import com.altevik.testgrader.model.TestModel;
import com.altevik.testgrader.newpdf.format.PDFGenResult;
import com.altevik.testgrader.pdf.gensheet.ModelListener;
import com.altevik.testgrader.pdf.gensheet.NoOpModelListener;

import java.io.File;
import java.util.Collections;
import java.util.List;

public final class AnswerSheetRequest {
  private final File outputFile;
  private final TestModel exam;
  private List<IdNamePair> students;
  private ModelListener layout;
  /**
   * Both flags default to true; attachBarcodes is passed as generate's updateInputDefns argument,
   * so by default new input definitions are added to the exam.
   */
  private boolean saveCopy=true;
  private boolean attachBarcodes=true;

  public AnswerSheetRequest(File outputFile, TestModel exam) {
    this.outputFile = outputFile;
    this.exam = exam;
  }

  public AnswerSheetRequest setStudents(List<IdNamePair> students) {
    this.students = students;
    return this;
  }

  public AnswerSheetRequest setLayout(ModelListener layout) {
    this.layout = layout;
    return this;
  }

  public AnswerSheetRequest setSaveCopy(boolean saveCopy) {
    this.saveCopy = saveCopy;
    return this;
  }

  public AnswerSheetRequest setAttachBarcodes(boolean attachBarcodes) {
    this.attachBarcodes = attachBarcodes;
    return this;
  }

  public PDFGenResult generate() {
    return AnswerSheetGenerator.generate(
        outputFile,
        exam,
        students  !=null? students : Collections.emptyList(),
        layout    !=null? layout   : new NoOpModelListener(),
        attachBarcodes,
        saveCopy
    );
  }
}

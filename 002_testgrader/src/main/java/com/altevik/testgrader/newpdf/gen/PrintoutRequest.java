/*
 * Collects printout arguments with chainable setters and passes them to
 * AnswerSheetGenerator.generatePrintouts. Missing ones are filled from the exam: its printout
 * options, a new ComputedModel, and that grader's answer sheets.
 */
package com.altevik.testgrader.newpdf.gen;

import com.altevik.testgrader.grading.ComputedModel;
import com.altevik.testgrader.model.GradedSheet;
import com.altevik.testgrader.model.PrintoutOptions;
import com.altevik.testgrader.model.TestModel;
import com.altevik.testgrader.newpdf.format.PDFGenResult;
import com.altevik.testgrader.pdf.gensheet.ModelConsumer;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public final class PrintoutRequest {
  private final File outputFile;
  private final TestModel exam;
  private PrintoutOptions options;
  private ComputedModel grader;
  private Iterator<GradedSheet> papers;
  private ModelConsumer listener;

  public PrintoutRequest(File outputFile, TestModel exam) {
    this.outputFile = outputFile;
    this.exam = exam;
  }

  public PrintoutRequest setGrader(ComputedModel grader) {
    this.grader = grader;
    return this;
  }

  public PrintoutRequest setOptions(PrintoutOptions options) {
    this.options = options;
    return this;
  }

  public PrintoutRequest setPapers(Iterator<GradedSheet> papers) {
    this.papers = papers;
    return this;
  }

  public PrintoutRequest setPaperList(List<GradedSheet> papers) {
    this.papers = papers.iterator();
    return this;
  }

  public PrintoutRequest setListener(ModelConsumer listener) {
    this.listener = listener;
    return this;
  }

  /**
   * Defaults are stored in the fields and generatePrintouts drains the papers iterator, so a
   * second generate call without setting papers again returns PDFGenResult.EMPTY.
   */
  public PDFGenResult generate() {
    if (options == null) options = exam.getPrintoutOptions();
    if (grader == null) grader = new ComputedModel(exam);
    if (papers == null) papers = grader.getAnswerSheets();

    return AnswerSheetGenerator.generatePrintouts(outputFile, exam, grader, options, papers, listener);
  }
}

/*
 * Assembles one PrintoutDoc per graded sheet. Paper size, title, options and choice letters are
 * set once from the test model; setStudent then replaces the name, id, score lines, answer rows,
 * correct-question list and hint footnote before build2 snapshots everything. One instance is
 * reused for many students, so each build2 must follow the matching setStudent. Checks that throw
 * are logged and leave their part empty or shorter instead of stopping the printout.
 */
package com.altevik.testgrader.newpdf.gen;

import com.altevik.testgrader.grading.ComputedModel;
import com.altevik.testgrader.model.AnswerKey2;
import com.altevik.testgrader.model.AnswerKeyList;
import com.altevik.testgrader.model.AnswerSheetDefinition;
import com.altevik.testgrader.model.GradedSheet;
import com.altevik.testgrader.model.PrintoutOptions;
import com.altevik.testgrader.model.PrintoutOptionsBuilder;
import com.altevik.testgrader.model.TestModel;
import com.altevik.testgrader.newpdf.flex.choice.BubbleRow;
import com.altevik.testgrader.newpdf.flex.choice.FilledAnswers;
import com.altevik.testgrader.newpdf.flex.choice.PrintoutBuilder;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.ui.UiIOException;
import com.altevik.testgrader.i.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrintoutDocBuilder {
  private static final Logger log = LoggerFactory.getLogger(PrintoutDocBuilder.class);
  private final TestModel testModel;
  private final ComputedModel grader;
  private PrintoutOptions options;
  private String sheetType;
  private String title;
  private String studentName;
  private String writtenNameImage;
  private String studentId;
  private final AnswerTablesBuilder tables;
  private final PrintoutBuilder layouter;
  private String answerLine;
  private String answerLineTwo;
  private String footnote;
  private String footnoteExtra;

  /**
   * Every text field starts empty so build2 works before setStudent. setOptions runs before tables
   * is assigned, which works because it touches only options, title and footnote. The choice
   * string is split on whitespace so the PrintoutBuilder gets one entry per letter.
   */
  public PrintoutDocBuilder(TestModel testModel, ComputedModel grader) {
    this.title = "";
    this.studentName = "";
    this.writtenNameImage = "";
    this.studentId = "";
    this.answerLine = "";
    this.answerLineTwo = "";
    this.footnote = "";
    this.footnoteExtra = "";
    this.testModel = testModel;
    this.grader = grader;
    AnswerSheetDefinition sheetDefinition = testModel.getAnswerSheetDefinition();
    sheetType = sheetDefinition.getPaperSize().name();
    title = sheetDefinition.getTitle();
    setOptions(testModel.getPrintoutOptions());
    tables = new AnswerTablesBuilder(sheetDefinition);
    layouter = new PrintoutBuilder(tables.getChoices().split("\\s"), grader.getQuestions());
  }

  /**
   * Null is ignored; otherwise the new options are merged over the current ones (null on the first
   * call), and a non-null title or footnote in them replaces the current value.
   */
  public PrintoutDocBuilder setOptions(PrintoutOptions printoutOptions){
    if(printoutOptions ==null) return this;

    options = new PrintoutOptionsBuilder()
        .printoutOptions(options)
        .printoutOptions(printoutOptions)
        .build();

    if(printoutOptions.getTitle()!=null) title=printoutOptions.getTitle();
    if(printoutOptions.getFootnote()!=null) footnote=printoutOptions.getFootnote();
    return this;
  }

  public PrintoutDocBuilder setStudent(GradedSheet student) {
    studentName =student.getStudentName();
    studentId=student.getId().toLowerCase();
    String[] lines=ExamUtils.scoreLines(testModel,grader,student);

    // scoreLines must return at least three entries. Entries 1 and 2 are wrapped in bold.
    answerLine=lines[0] + TextUtils.wrapTag("b",lines[1]);
    answerLineTwo=TextUtils.wrapTag("b",lines[2]);

    // Holds the lower-cased id when the sheet has a written-name image and null otherwise.
    writtenNameImage=student.getImageOfWrittenName()==null?null: studentId;
    tables.setAnswers(formatAnswers(student)).setSubheading(correctQuestions(student));
    footnoteExtra=footnoteText(student);
    return this;
  }

  /**
   * Produces one "row:bubbles" string per row of the grader's result for this student, in the
   * order the FilledAnswers row map iterates, with BubbleRow's toString supplying the bubbles.
   */
  private String[] formatAnswers(GradedSheet student) {
    FilledAnswers filled = layouter.buildAnswers(grader.getTestResult(student.getId()));
    List<String> output = new ArrayList<>();
    for (Map.Entry<Integer, BubbleRow> entry : filled.getRows().entrySet()) {
      int row = entry.getKey();
      BubbleRow bubbleRow = entry.getValue();
      String text= row+":" + bubbleRow.toString();
      output.add(text);
    }
    return output.toArray(new String[output.size()]);
  }

  /**
   * Lists the 1-based numbers of correctly answered questions, e.g. "1, 3, 4"; a question whose
   * check throws is logged and left out.
   */
  private String correctQuestions(GradedSheet student) {
    StringBuilder correctQuestions = new StringBuilder();
    AnswerSheetDefinition sheet = testModel.getAnswerSheetDefinition();
    AnswerKeyList questions = grader.getQuestions();
    int nr = sheet.getNumberOfQuestions();
    for (int i = 0; i < nr; i++) {
      AnswerKey2 k = questions.get(i);
      try {
        if (ExamUtils.isCorrectAnswer(k, student, i)) {
          if (correctQuestions.length() > 0) {
            correctQuestions.append(", ");
          }
          correctQuestions.append(i + 1);
        }
      } catch (UiIOException e) {
        log.info("Failed to check the answer to question number " + (i + 1) + ".", e);
      }
    }
    return correctQuestions.toString();
  }

  /**
   * If the hint cannot be prepared, the footnote extra becomes an empty string.
   */
  private String footnoteText(GradedSheet student) {
    try {
      return ExamUtils.correctAnswersHint(testModel.getAnswerSheetDefinition(), grader.getQuestions(), student);
    } catch (UiIOException e) {
      log.info("Failed to prepare footnote.", e);
      return "";
    }
  }

  public AnswerTablesBuilder getTables() {
    return tables;
  }

  /**
   * Joins the options footnote and the per-student hint. A null side yields the other, two
   * non-blank parts are joined by a newline, and otherwise they are concatenated, so "" and "Hint"
   * give "Hint".
   */
  public PrintoutDoc build2() {
    String fn;
    if(footnote ==null){
      fn= footnoteExtra;
    }else if(footnoteExtra ==null){
      fn= footnote;
    }else if(!StringUtils.isBlank(footnote) && !StringUtils.isBlank(footnoteExtra)){
      fn=footnote+"\n"+footnoteExtra;
    }else{ //footnote is blank or footnoteExtra is blank, or both
      fn= footnote+footnoteExtra;
    }
    return new PrintoutDoc(options, sheetType, title, studentName, writtenNameImage, studentId, answerLine, answerLineTwo, tables.build(), fn);
  }

}

/*
 * Decides how many questions a graded sheet's printout should show. A sheet with a non-zero form
 * barcode that matches an input definition with a positive answer-part count uses that count.
 * Otherwise a shared fallback applies: the last input definition's count if positive, else
 * RowCountCalculator's chosen index.
 */
package com.altevik.testgrader.newpdf.gen;

import com.altevik.testgrader.layout.placement.RowCountCalculator;
import com.altevik.testgrader.model.AnswerSheetDefinition;
import com.altevik.testgrader.model.GradedSheet;
import com.altevik.testgrader.model.TestModel;
import com.altevik.testgrader.model.inputs.InputDefn;
import com.altevik.testgrader.model.inputs.InputDefnList;
import com.altevik.testgrader.newpdf.score.ExamUtils;

public final class QuestionCounter {
  private final TestModel exam;
  private Integer cachedCount;

  public QuestionCounter(TestModel exam) {
    this.exam = exam;
  }

  public int questionCountFor(GradedSheet student) {
    int studentBarcode = student.getFormBarCodeValue();
    if(studentBarcode!=0){
      InputDefnList defns=exam.getAnswerSheetDefinition().getInputDefnList();
      if(defns.hasDefn(studentBarcode)){
        InputDefn defn = defns.getDefn(studentBarcode);
        int questionCount=ExamUtils.countAnswerParts(defn);
        if(questionCount >0) return questionCount;
      }
    }

    // Barcode counts are looked up on every call; only the fallback is computed on first need and
    // reused for the life of the counter.
    if(cachedCount ==null){
      AnswerSheetDefinition sheetDefinition = exam.getAnswerSheetDefinition();
      int largestQuestionCount=0;
      InputDefnList defns=sheetDefinition.getInputDefnList();
      InputDefn last = defns.getLast();
      int qc=ExamUtils.countAnswerParts(last);
      if(qc >0){
        largestQuestionCount=qc;
      }else{
        // Fall back to the count derived from the sheet layout
        RowCountCalculator calculator=new RowCountCalculator(sheetDefinition);
        int questionCount=calculator.getChosenIndex();
        largestQuestionCount=questionCount;
      }
      cachedCount=largestQuestionCount;
    }
    return cachedCount;
  }
}

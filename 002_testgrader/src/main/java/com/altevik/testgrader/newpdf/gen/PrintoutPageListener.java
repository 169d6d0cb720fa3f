/*
 * Forwards each selected printout page to the consumer as the graded sheet at the same index in
 * the list, which must therefore be in page order; with no consumer, selections are ignored.
 */
package com.altevik.testgrader.newpdf.gen;

import com.altevik.testgrader.model.GradedSheet;
import com.altevik.testgrader.newpdf.format.NoOpCallback;
import com.altevik.testgrader.pdf.gensheet.ModelConsumer;

import java.util.List;

final class PrintoutPageListener extends NoOpCallback {
  private ModelConsumer modelConsumer;
  private List<GradedSheet> studentList;

  PrintoutPageListener(ModelConsumer listener, List<GradedSheet> randomStudents) {
    modelConsumer = listener;
    studentList = randomStudents;
  }

  @Override
  public void select(int pageIndex) {
    if (modelConsumer != null) {
      GradedSheet sheet = studentList.get(pageIndex);
      modelConsumer.consume(sheet);
    }
  }
}

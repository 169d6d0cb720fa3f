/*
 * Generates the pre-filled answer sheet PDF inside a progress dialog, using the file, sort order
 * and answer key entry chosen in GenerateAnswerSheetsDialog. It orders the class list's students
 * and puts the answer key entry first. A ModelListener reports each handled sheet to the progress
 * monitor. On success it opens the file, announces changed input definitions and records the file
 * as recently used.
 */
package com.altevik.testgrader.ui.ids;

import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.model.IdNamePair;
import com.altevik.testgrader.model.TestModel;
import com.altevik.testgrader.newpdf.format.PDFGenResult;
import com.altevik.testgrader.newpdf.gen.AnswerSheetRequest;
import com.altevik.testgrader.pdf.gensheet.ModelListener;
import com.altevik.testgrader.ui.dialog.MessageDialog2;
import com.altevik.testgrader.ui.events.EventBusProvider;
import com.altevik.testgrader.ui.events.InputDefnListChangedEvent;
import com.altevik.testgrader.ui.menu.MRUFileManager;
import com.altevik.testgrader.util.FileOpener;

import java.io.File;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

final class GenerateSheetsRunnable implements IRunnableWithProgress
{
  private GenerateAnswerSheetsDialog dialog;

  GenerateSheetsRunnable(final GenerateAnswerSheetsAction currentAction, final GenerateAnswerSheetsDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public final void run(final IProgressMonitor monitor)
  {
    final TestModel model = ModelController.getModel();
    try {
      final File outputFile = this.dialog.getOutputFile();
      final List<IdNamePair> students = model.getClassList()
          .getStudentEntries();
      // Without name order, the list keeps the order that getStudentEntries returns.
      if (this.dialog.isSortByName()) {
        students.sort(new Comparator<IdNamePair>() {

          @Override
          public int compare(final IdNamePair idAndName1, final IdNamePair idAndName2)
          {
            return idAndName1.getNameText()
                .compareTo(idAndName2.getNameText());
          }
        });
      }
      // Inserted after sorting, so the answer key sheet is first and is never sorted among the
      // students.
      if (this.dialog.getStudentInfo() != null) {
        students.add(0, this.dialog.getStudentInfo());
      }
      final String text = "Generating pre-filled answer sheets:";
      // The total work is the number of entries, including the answer key sheet; each handle call
      // advances the monitor by one.
      monitor.beginTask(text, students.size());

      final ModelListener listener = new ModelListener() {

        private IProgressMonitor progressMonitor;

        {
          this.progressMonitor = monitor;
        }

        @Override
        public void handle(
            final IdNamePair sheetData)
        {
          final String text = new StringBuilder("Processing: ").append(sheetData == null ? "..."
              : sheetData.toDisplayString())
              .toString();
          this.progressMonitor.subTask(text);
          this.progressMonitor.worked(1);
        }

        @Override
        public boolean isEnabled()
        {
          // isEnabled returns the monitor's cancel flag to the generator.
          return this.progressMonitor.isCanceled();
        }
      };
      final PDFGenResult result = new AnswerSheetRequest(outputFile, model)
          .setStudents(students)
          .setLayout(listener)
          .generate();

      monitor.done();
      if (result.isSuccess()) {
        // A cancelled run is not opened, but it still counts as a success for the event and
        // recent-file steps below.
        if (!monitor.isCanceled()) {
          FileOpener.openFileOrReveal(outputFile);
        }
        if (result.isModelUpdated()) {
          EventBusProvider.getEventBus()
              .post(new InputDefnListChangedEvent(result.getInputDefns()));
        }
        MRUFileManager.getInstance()
            .addRecentFile(
                outputFile,
                MRUFileManager.FileType.GeneratedAnswerSheet);
      }
    }
    catch (final Exception e) {
      new MessageDialog2().exceptionError(e).show();
    }
  }
}

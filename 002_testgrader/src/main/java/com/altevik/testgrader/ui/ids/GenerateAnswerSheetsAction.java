/*
 * Handles the command that generates pre-filled answer sheets. It refuses to start without a class
 * list, checks every student id against the answer sheet definition and reports bad ones grouped
 * by error kind. It then opens GenerateAnswerSheetsDialog prefilled with the current answer key id
 * and default name. On OK it runs GenerateSheetsRunnable inside a cancelable progress dialog.
 * Afterwards it stores a changed key id in the grading info and in preferences, and a non-empty
 * name in preferences.
 */
package com.altevik.testgrader.ui.ids;

import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.model.AnswerSheetDefinition;
import com.altevik.testgrader.model.IdNamePair;
import com.altevik.testgrader.model.StudentList;
import com.altevik.testgrader.model.TestModel;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.ui.dialog.MessageDialog2;
import com.altevik.testgrader.ui.events.EventBusProvider;
import com.altevik.testgrader.ui.events.FlagChangedEvent;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public final class GenerateAnswerSheetsAction implements Listener
{

  private final Shell shell;

  public GenerateAnswerSheetsAction(final Shell shell)
  {
    this.shell = shell;
  }

  @Override
  public final void handleEvent(final Event event)
  {
    EventBusProvider.getEventBus().post(new FlagChangedEvent(false));

    final TestModel model = ModelController.getModel();
    final StudentList classList = model.getClassList();
    if (classList.isEmpty2()) {
      new MessageDialog2().setTitle("No Student List Loaded")
          .logError("  Unable to Generate Pre-Filled Answer Sheets:\n\n  Please load student list first.")
          .show();
    }
    else {
      final AnswerSheetDefinition defn = model.getAnswerSheetDefinition();
      // Every student is checked before the dialog opens, so generation never starts while any id
      // in the class list is invalid.
      final List<StudentIdError> errors = validateIds(defn, classList);
      if (!errors.isEmpty()) {
        showInvalidIds(errors);
      }
      else {
        // Fall back to the stored answer key id when no answer key name is set
        final TestModel model1 = ModelController.getModel();
        // The grading info's id is used first; only when it is blank does the stored preference
        // for this id type apply, cut to the sheet's number of id rows.
        String answerKeyName = model1.getGradingInfo().getId();
        if (StringUtils.isBlank(answerKeyName)) {
          answerKeyName = AnswerKeyPreferences.getAnswerKeyId(
              model1.getAnswerSheetDefinition().getIdType(),
              model1.getAnswerSheetDefinition().getNumberOfIdRows());
        }
        final String defaultAnswerKeyName = AnswerKeyPreferences.getDefaultAnswerKeyName();
        final IdNamePair defaultData = new IdNamePair(answerKeyName, defaultAnswerKeyName);
        final GenerateAnswerSheetsDialog dialog = new GenerateAnswerSheetsDialog(shell, defaultData);

        if (dialog.open() == Dialog.OK) {
          // get File from dialog and save PDF to file...
          final GenerateSheetsRunnable runnable = new GenerateSheetsRunnable(GenerateAnswerSheetsAction.this, dialog);
          try {
            // Runs forked (first argument true) and cancelable (second argument true); any
            // exception is shown to the user instead of propagating.
            new ProgressMonitorDialog(shell).run(true, true, runnable);
          }
          catch (final Exception e) {
            new MessageDialog2().exceptionError(e).show();
          }

          // Remember a changed answer key id and name
          final IdNamePair keyInfo = dialog.getStudentInfo();
          // keyInfo is null when the user cleared both id and name in the dialog. This step runs
          // whether or not generation threw, since that exception was already caught above.
          if (keyInfo != null) {
            final String keyId = keyInfo.getIdText();
            // If the id field was cleared or left unchanged, keep the current answer key name
            if (!keyId.isEmpty() && !keyId.equals(defaultData.getIdText())) {
              model.getGradingInfo().setId(keyId);
              AnswerKeyPreferences.setAnswerKeyId(model.getAnswerSheetDefinition().getIdType(), keyId);
            }

            final String authorName = keyInfo.getNameText();
            if (!authorName.isEmpty()) {
              AnswerKeyPreferences.setDefaultAnswerKeyName(authorName);
            }
          }
        }
      }
    }
  }

  private static List<StudentIdError> validateIds(final AnswerSheetDefinition defn, final StudentList classList)
  {
    final List<StudentIdError> errors = new LinkedList<>();
    for (final Map.Entry<String, String> entry : classList.getStudents().entrySet()) {
      final StudentIdError error = ExamUtils.studentIdError(defn, new IdNamePair(entry.getKey(), entry.getValue()));
      if (error != null) {
        errors.add(error);
      }
    }
    return errors;
  }

  private static void showInvalidIds(final List<StudentIdError> studentIdErrors)
  {
    final StringBuilder message = new StringBuilder();
    message.append("The following student ids are invalid:\n\n");

    // The TreeMap keeps the groups in the natural order of ErrorKind, so the report order is
    // stable; each list keeps the class list's iteration order.
    final Map<StudentIdError.ErrorKind, List<StudentIdError>> errorsByIdType = new TreeMap<>();
    for (final StudentIdError error : studentIdErrors) {
      List<StudentIdError> errors = errorsByIdType.get(error.getErrorType());
      if (errors == null) {
        errors = new LinkedList<>();
        errorsByIdType.put(error.getErrorType(), errors);
      }
      errors.add(error);
    }

    for (final Map.Entry<StudentIdError.ErrorKind, List<StudentIdError>> errorsEntry : errorsByIdType.entrySet()) {
      final List<StudentIdError> errors = errorsEntry.getValue();
      // The first error's message stands for its whole group.
      message.append(errors.get(0).getMessage());
      message.append(" -- ");
      message.append(errors.size());
      message.append(" id");
      if (errors.size() > 1) {
        message.append('s');
      }
      message.append(":\n\n");
      // At most five ids are listed per kind. errorsShown is raised before the check, so with
      // seven errors the sixth pass writes an ellipsis instead of an id and stops; exactly five
      // errors show no ellipsis.
      int errorsShown = 0;
      for (final StudentIdError error : errors) {
        message.append("    ");
        errorsShown++;
        if (errorsShown <= 5) {
          message.append(error.getStudent().toDisplayString());
        }
        else {
          message.append("...\n");
          break;
        }
        message.append('\n');
      }
      message.append('\n');
    }

    new MessageDialog2().setTitle("Invalid Student Ids Specified").logError(message.toString()).show();
  }
}

/*
 * Lets the user edit the extra answers accepted as correct, as free text in a JFace input dialog.
 * editAdditionalAnswers fills the dialog with the current scoring set's text form, and the nested
 * validator re-parses the input on every edit. On OK the text is parsed again. A different set is
 * stored in the grading info and the grade table is refreshed. A SetChangedEvent carrying the old
 * and new sets is then posted.
 */
package com.altevik.testgrader.ui.grading;

import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.model.AnswerKeySet;
import com.altevik.testgrader.ui.UiIOException;
import com.altevik.testgrader.ui.events.EventBusProvider;
import com.altevik.testgrader.ui.events.SetChangedEvent;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;

public class AdditionalAnswersEditor {
  private final GradeUI gradeUI;

  public AdditionalAnswersEditor(final GradeUI gradeUI) {
    this.gradeUI = gradeUI;
  }

  public final void editAdditionalAnswers() {
    // The dialog starts from the model's current set, so pressing OK without editing parses that
    // same text and finds no change.
    String defaultValue = ModelController.getModel().getGradingInfo().getScoring().toString();
    InputDialog inputDialog = new InputDialog(
      gradeUI.getShell(),
      "Additional Correct Answers",
      "Specify Additional Correct Answers, for example, 33:d; 51:a,c,d, etc.:",
      defaultValue,
      new AnswerSheetValidator()
    );
    int buttonId = inputDialog.open();
    if (buttonId == Window.OK) {
      AnswerKeySet newCorrectAnswers;
      // A parse failure here ends the edit quietly and leaves the model untouched. Non-blank
      // invalid text normally cannot reach this point, because the validator's message keeps OK
      // disabled.
      try {
        newCorrectAnswers = AnswerKeySet.parse(inputDialog.getValue());
      } catch (UiIOException e1) {
        return;
      }
      AnswerKeySet oldCorrectAnswers = ModelController.getModel().getGradingInfo().getScoring();
      boolean changed = !newCorrectAnswers.equals(oldCorrectAnswers);
      if (changed) {
        ModelController.getModel().getGradingInfo().setScoring(newCorrectAnswers);
        gradeUI.refreshTable(false);
      }
      // Posted whenever OK produced a parsed set, whether or not it differed from the old one.
      EventBusProvider.getEventBus().post(new SetChangedEvent(oldCorrectAnswers, newCorrectAnswers));
    }
  }

  static final class AnswerSheetValidator implements IInputValidator {
    @Override
    public final String isValid(final String commaSeparatedQuestionNumberAnswerPairs) {
      // JFace treats a null result as valid. Blank input is therefore accepted, and the later
      // AnswerKeySet.parse call alone decides what an empty set means.
      if (StringUtils.isBlank(commaSeparatedQuestionNumberAnswerPairs)) {
        return null;
      }
      try {
        AnswerKeySet.parse(commaSeparatedQuestionNumberAnswerPairs);
      } catch (UiIOException e) {
        // The returned text is shown in the dialog's error line, and OK stays disabled while it is
        // non-null.
        return "Instant validator: " + e.getMessage();
      }
      return null;
    }
  }
}

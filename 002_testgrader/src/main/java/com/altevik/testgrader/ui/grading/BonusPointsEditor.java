/*
 * Edits the bonus point columns through ExtraPointsDialog. On OK, the dialog's rows replace the
 * grading info's bonus columns only when the two lists differ by equals. A SetChangedEvent with
 * the old and new lists is posted after the replacement.
 */
package com.altevik.testgrader.ui.grading;

import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.model.BonusColumn;
import com.altevik.testgrader.model.GraderSheet;
import com.altevik.testgrader.ui.events.EventBusProvider;
import com.altevik.testgrader.ui.events.SetChangedEvent;

import java.util.List;

import org.eclipse.jface.window.Window;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BonusPointsEditor {
  static final Logger log = LoggerFactory.getLogger(BonusPointsEditor.class);
  private final GradeUI gradeUI;

  public BonusPointsEditor(final GradeUI gradeUI) {
    this.gradeUI = gradeUI;
  }

  public final void editBonusPoints() {
    ExtraPointsDialog extraPointsDialog = new ExtraPointsDialog(gradeUI.getShell());
    int buttonId = extraPointsDialog.open();
    if (buttonId == Window.OK) {
      GraderSheet gradingInfo = ModelController.getModel().getGradingInfo();
      List<BonusColumn> oldBonusColumns = gradingInfo.getBonusColumns();
      List<BonusColumn> newBonusColumns = extraPointsDialog.getRows();
      // An unchanged list leaves the model as it is and posts no event, so a cancel-like OK does
      // not trigger a column rebuild.
      if (oldBonusColumns.equals(newBonusColumns)) {
        return;
      }
      gradingInfo.setBonusColumns(newBonusColumns);
      EventBusProvider.getEventBus().post(new SetChangedEvent(oldBonusColumns, newBonusColumns));
    }
  }
}

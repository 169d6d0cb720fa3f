/*
 * Collects the settings for one run of pre-filled sheet generation: the id and name for the answer
 * key sheet, whether sheets are ordered by name or by id, and the PDF file to write. okPressed
 * checks the id against the model's answer sheet definition and then asks for the file. The dialog
 * closes only when both steps succeed. The caller then reads the results through the getters,
 * because the widgets are disposed by then.
 */
package com.altevik.testgrader.ui.ids;

import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.model.IdNamePair;
import com.altevik.testgrader.model.IdType;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.ui.FileSaveDialogs;
import com.altevik.testgrader.ui.dialog.MessageDialog2;

import java.io.File;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.RowLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public final class GenerateAnswerSheetsDialog extends TrayDialog
{
  private Text idText;
  private Text nameText;
  private File outputFile = null;
  /**
   * Starts as the caller's default id and name. After OK it holds the pair to print, or null when
   * both fields were cleared, in which case no answer key sheet is added.
   */
  private IdNamePair studentInfo = null;
  private Button sortByNameButton;
  private Button sortByIdButton;
  private boolean sortByName = true;

  public GenerateAnswerSheetsDialog(final Shell parentShell, final IdNamePair studentInfo)
  {
    super(parentShell);
    this.studentInfo = studentInfo;
  }

  @Override
  protected final void configureShell(final Shell shell)
  {
    super.configureShell(shell);
    shell.setText("Generate Pre-Filled Answer Sheets");
  }

  @Override
  protected final Control createDialogArea(final Composite parent)
  {
    final Composite composite = new Composite(parent, SWT.NONE);
    final GridLayout gridLayout = new GridLayout(2, false);
    // The constructor's two columns are overridden to one, so the two groups stack vertically.
    gridLayout.numColumns = 1;
    gridLayout.marginHeight = 6;
    gridLayout.marginWidth = 6;
    gridLayout.verticalSpacing = 6;
    gridLayout.horizontalSpacing = 6;
    gridLayout.marginBottom = 5;
    composite.setLayout(gridLayout);
    final GridData gridData = new GridData(GridData.FILL_BOTH);
    composite.setLayoutData(gridData);
    composite.setFont(parent.getFont());

    final Group section1 = new Group(composite, SWT.NONE);
    section1.setText("Answer Sheet with Correct Answers");
    final GridData section1GridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
    section1.setLayoutData(section1GridData);
    final GridLayout section1Layout = new GridLayout(2, false);
    section1Layout.marginHeight = 6;
    section1Layout.marginWidth = 6;
    section1Layout.marginTop = 4;
    section1Layout.marginLeft = 4;
    section1Layout.marginBottom = 4;
    section1.setLayout(section1Layout);

    final Label idLabel = new Label(section1, SWT.NONE);
    idLabel.setText(" &Id:");
    final Label nameLabel = new Label(section1, SWT.NONE);
    nameLabel.setText(" &Name:");
    idText = new Text(section1, SWT.BORDER);
    idText.setLayoutData(new GridData(convertWidthInCharsToPixels(14), SWT.DEFAULT));
    // Limits the id field to characters that ALPHANUMERIC accepts and uppercases them. Other
    // characters are dropped unless they are control characters such as backspace, which must pass
    // or editing keys would stop working.
    idText.addVerifyListener(new VerifyListener() {
      public void verifyText(final VerifyEvent event)
      {
        if (IdType.ALPHANUMERIC.isAllowedChar(event.character)) {
          // convert the character to uppercase
          event.text = event.text.toUpperCase();
        }
        else {
          if (!Character.isISOControl(event.character)) {
            event.doit = false;
          }
        }
      }
    });

    nameText = new Text(section1, SWT.BORDER);
    nameText.setLayoutData(new GridData(convertWidthInCharsToPixels(40), SWT.DEFAULT));

    // Prefills from the caller's defaults, so pressing OK without changes reuses the current key
    // id and name.
    if (studentInfo != null) {
      idText.setText(studentInfo.getIdText());
      nameText.setText(studentInfo.getNameText());
    }

    final Group orderGroup = new Group(composite, SWT.NONE);
    orderGroup.setText("Order Answer Sheets by");
    final GridData orderGroupData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
    orderGroup.setLayoutData(orderGroupData);
    final RowLayoutFactory rowFactory = RowLayoutFactory.swtDefaults().type(SWT.HORIZONTAL);
    rowFactory.margins(12, 6).spacing(12).applyTo(orderGroup);

    sortByNameButton = new Button(orderGroup, SWT.RADIO);
    sortByNameButton.setText("Na&me");
    // Name order is preselected, matching the sortByName default.
    sortByNameButton.setSelection(true);
    sortByIdButton = new Button(orderGroup, SWT.RADIO);
    sortByIdButton.setText("I&d");

    this.idText.setFocus();

    return composite;
  }

  @Override
  protected final void createButtonsForButtonBar(final Composite parent)
  {
    super.createButtonsForButtonBar(parent);

    final GridLayout gridLayout = (GridLayout) parent.getLayout();
    // Lets the long OK label take its own width instead of widening Close to match it.
    gridLayout.makeColumnsEqualWidth = false;

    final Button okButton = getButton(IDialogConstants.OK_ID);
    okButton.setText("Generate Pre-Filled Answer Sheets...");
    // Recomputes the button's layout data after the label change, so its width fits the new text.
    setButtonLayoutData(okButton);

    final Button cancelButton = getButton(IDialogConstants.CANCEL_ID);
    cancelButton.setText("Close");
    setButtonLayoutData(cancelButton);
  }

  @Override
  protected final void okPressed()
  {
    boolean allIsWell = true;

    final IdNamePair idAndName = new IdNamePair(this.idText.getText(), this.nameText.getText());
    final StudentIdError error = ExamUtils.studentIdError(
        ModelController.getModel()
            .getAnswerSheetDefinition(),
        idAndName);
    // saveStudentWork decides whether to ask for a file; it turns false only for an id error other
    // than an empty id.
    boolean saveStudentWork = true;
    // An empty id is not fatal. If the name is empty too, studentInfo becomes null and no answer
    // key sheet is produced; if a name is given, the pair is kept with its empty id.
    if (error == null) {
      // No errors so continue
      this.studentInfo = idAndName;
    }
    else if (error.getErrorType() == StudentIdError.ErrorKind.EmptyId) {
      // Allow clearing of ID and NAME fields to indicate the work is NOT to be saved...
      this.studentInfo = idAndName.getNameText().isEmpty() ? null : idAndName;
    }
    else {
      // Any other id error is shown, and the dialog stays open so the id can be corrected.
      saveStudentWork = false;
      allIsWell = false;
      new MessageDialog2().setTitle("Invalid Id Specified for Answer Sheet with Correct Answers")
          .logError(error.getFullMessage())
          .show();
    }
    if (saveStudentWork) {
      final File f = FileSaveDialogs.choosePdfFile(getShell());
      // Cancelling the file chooser keeps the dialog open rather than closing it without a file.
      if (f == null) {
        allIsWell = false;
      }
      else {
        outputFile = f;
      }
    }
    if (allIsWell) {
      // Read before super.okPressed closes the dialog and disposes the radio buttons; callers use
      // isSortByName afterwards.
      sortByName = sortByNameButton.getSelection();

      super.okPressed();
    }
  }

  /**
   * @return the file chosen to save the answer sheets to.
   */
  public final File getOutputFile()
  {
    return outputFile;
  }

  public final IdNamePair getStudentInfo()
  {
    return this.studentInfo;
  }

  public final boolean isSortByName()
  {
    return this.sortByName;
  }
}

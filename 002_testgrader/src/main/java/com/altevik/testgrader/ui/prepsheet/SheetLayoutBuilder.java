/*
 * Assigns SWT FormLayout attachments to the widgets held by a PrepareAnswerSheetUI. The groups
 * stack top to bottom: title row, student info, test info and footer, then formats and page groups
 * side by side, then the generate button centred on the footer group 18 pixels below the page
 * group. Some gaps are fixed pixel counts; others are lengths converted by Dpi objects built from
 * the display's horizontal and vertical DPI. buildLayout only assigns layout data, so the widgets
 * must already exist.
 */
package com.altevik.testgrader.ui.prepsheet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Group;

import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.omr.Dpi;
import com.altevik.testgrader.ui.FormDataBuilder;
import com.altevik.testgrader.ui.FormLayoutBuilder;

/**
 * Assembles the form data layout of the answer sheet preparation controls.
 */
final class SheetLayoutBuilder {

    private final PrepareAnswerSheetUI sheetUi;
    /**
     * Two converters are kept because the display reports horizontal and vertical DPI separately.
     */
    private final Dpi xDpiConverter;
    private final Dpi yDpiConverter;

    SheetLayoutBuilder(PrepareAnswerSheetUI sheetUi) {
        this.sheetUi = sheetUi;
        // DPI is read once at construction, so every scaled offset uses that value.
        Point dpi = sheetUi.getDisplay2().getDPI();
        xDpiConverter = new Dpi(dpi.x);
        yDpiConverter = new Dpi(dpi.y);
    }

    final void buildLayout() {
        final PrepareAnswerSheetUI sheetUi = this.sheetUi;
        FormData d;

        // The title label is centred vertically on the title text box. The box runs from 5 pixels
        // past the label to the right edge of the form, at the top.
        d = new FormData();
        d.top = new FormAttachment(sheetUi.titleText, 0, SWT.CENTER);
        sheetUi.titleLabel.setLayoutData(d);

        d = new FormData();
        d.left = new FormAttachment(sheetUi.titleLabel, 5);
        d.right = new FormAttachment(100, 0);
        d.top = new FormAttachment(0);
        sheetUi.titleText.setLayoutData(d);

        // Settings Group

        new FormDataBuilder()
            .setTop(sheetUi.titleText, 8).setLeft(0).setRight(100)
            .applyTo(sheetUi.studentInfoGroup);
        // Each group receives its FormLayout before its children are attached, because FormData
        // takes effect only under a FormLayout parent.
        setGroupLayout(sheetUi.studentInfoGroup);

        new FormDataBuilder()
            .setTop(sheetUi.idTypeCombo, 0, SWT.CENTER)
            .applyTo(sheetUi.studentIdRowsLabel);

        new FormDataBuilder()
            .setLeft(sheetUi.studentIdRowsLabel, 8)
            .setTop(sheetUi.idTypeCombo, 0, SWT.TOP)
            .applyTo(sheetUi.idRowsSpinner);

        // The checkbox is pinned by DPI-scaled distances from the group's right edge and top. The
        // use-boxes label and the ID type combo then chain leftward from it.
        new FormDataBuilder()
            .setRight(100, -xDpiConverter.toPixels(2.65))
            .setTop(0, yDpiConverter.toPixels(1.32))
            .applyTo(sheetUi.useIdBoxes);

        new FormDataBuilder()
            .setRight(sheetUi.useIdBoxes, -xDpiConverter.toPixels(1.85))
            .setTop(sheetUi.useIdBoxes, -yDpiConverter.toPixels(0.265), SWT.TOP)
            .applyTo(sheetUi.useIdBoxesLabel);

        // Stretched between the ID rows spinner and the use-boxes label, so the combo takes
        // whatever width remains in that row.
        new FormDataBuilder()
            .setLeft(sheetUi.idRowsSpinner, 8)
            .setRight(sheetUi.useIdBoxesLabel, -xDpiConverter.toPixels(3.97))
            .applyTo(sheetUi.idTypeCombo);

        new FormDataBuilder()
            .setTop(sheetUi.idPromptText, 1, SWT.TOP)
            .applyTo(sheetUi.idPromptLabel);

        // Starts 8 pixels below the spinner row and uses ExamUtils.textHeight with 2, the same
        // helper the footer box uses with rowSpan 4.
        new FormDataBuilder()
            .setLeft(sheetUi.idPromptLabel, 5)
            .setTop(sheetUi.idRowsSpinner, 8)
            .setRight(100, 0)
            .setHeight(ExamUtils.textHeight(sheetUi.idPromptText, 2))
            .applyTo(sheetUi.idPromptText);

        // Answers Group

        new FormDataBuilder()
            .setTop(sheetUi.studentInfoGroup, 5).setLeft(0).setRight(100)
            .applyTo(sheetUi.testInfoGroup);
        setGroupLayout(sheetUi.testInfoGroup);

        new FormDataBuilder()
            .setTop(sheetUi.questionCountSpinner, 0, SWT.CENTER)
            .applyTo(sheetUi.questionCountLabel);

        // No top attachment, so the spinner sits at the group's top, and the row's labels centre
        // on it.
        new FormDataBuilder()
            .setLeft(sheetUi.questionCountLabel, 5)
            .applyTo(sheetUi.questionCountSpinner);

        new FormDataBuilder()
            .setLeft(sheetUi.questionCountSpinner, 15)
            .setTop(sheetUi.choicesSpinner, 0, SWT.CENTER)
            .applyTo(sheetUi.choicesLabel);

        new FormDataBuilder()
            .setLeft(sheetUi.choicesLabel, 5)
            .applyTo(sheetUi.choicesSpinner);

        new FormDataBuilder()
            .setTop(sheetUi.skipSpinner, 0, SWT.CENTER)
            .applyTo(sheetUi.skipLabel);

        // The second row starts 8 pixels below the choices spinner. The questions and
        // required-question widgets to its right centre on the skip spinner.
        new FormDataBuilder()
            .setLeft(sheetUi.skipLabel, 5)
            .setTop(sheetUi.choicesSpinner, 8)
            .applyTo(sheetUi.skipSpinner);

        new FormDataBuilder()
            .setTop(sheetUi.skipSpinner, 0, SWT.CENTER)
            .setLeft(sheetUi.skipSpinner, 5)
            .applyTo(sheetUi.questionsLabel);

        new FormDataBuilder()
            .setLeft(sheetUi.questionsLabel, 10)
            .setTop(sheetUi.skipSpinner, 0, SWT.CENTER)
            .applyTo(sheetUi.requiredQuestionsLabel);

        new FormDataBuilder()
            .setLeft(sheetUi.requiredQuestionsLabel, 5)
            .setTop(sheetUi.skipSpinner, 0, SWT.CENTER)
            .setRight(100)
            .applyTo(sheetUi.requiredQuestionsText);

        new FormDataBuilder()
            .setLeft(0).setTop(sheetUi.requiredQuestionsText, 8)
            .applyTo(sheetUi.multiMarkLabel);

        new FormDataBuilder()
            .setLeft(0).setRight(100)
            .setTop(sheetUi.multiMarkLabel, 5)
            .applyTo(sheetUi.multiMarkText);

        // Skips Group

        new FormDataBuilder()
            .setTop(sheetUi.testInfoGroup, 5).setLeft(0).setRight(100)
            .applyTo(sheetUi.footerGroup);
        setGroupLayout(sheetUi.footerGroup);
        int rowSpan = 4;
        new FormDataBuilder()
            .setLeft(0).setRight(100, 0)
            .setHeight(ExamUtils.textHeight(sheetUi.footerText, rowSpan))
            .applyTo(sheetUi.footerText);

        // Footer Group

        new FormDataBuilder()
            .setTop(sheetUi.footerGroup, 5).setLeft(0).setRight(50, 3)
            .applyTo(sheetUi.formatsGroup);
        // The formats group spans the left half, ending 3 pixels past the middle. The cast relies
        // on setGroupLayout having just installed a FormLayout, and only this group overrides
        // marginBottom.
        setGroupLayout(sheetUi.formatsGroup);
        ((FormLayout) sheetUi.formatsGroup.getLayout()).marginBottom = 6;

        new FormDataBuilder()
            .setLeft(sheetUi.formatsGroup, xDpiConverter.toPixels(1.85))
            .setTop(sheetUi.formatsGroup, yDpiConverter.toPixels(0.53))
            .applyTo(sheetUi.editFormattedButton);

        // Preview Group

        new FormDataBuilder()
            .setTop(sheetUi.footerGroup, 5)
            .setBottom(sheetUi.formatsGroup, 0, SWT.BOTTOM)
            .setLeft(sheetUi.formatsGroup, 6).setRight(100)
            .applyTo(sheetUi.pageGroup);
        // The page group's bottom is tied to the formats group's bottom, so the side-by-side
        // groups end at the same height. Its left edge sits 6 pixels past the formats group.
        setGroupLayout(sheetUi.pageGroup);

        new FormDataBuilder()
            .setLeft(0)
            .setTop(sheetUi.paperSizeCombo, 0, SWT.CENTER)
            .applyTo(sheetUi.paperSizeLabel);

        new FormDataBuilder()
            .setLeft(sheetUi.paperSizeLabel, 8)
            .applyTo(sheetUi.paperSizeCombo);

        // Generate Button

        new FormDataBuilder()
            .setLeft(sheetUi.footerGroup, 0, SWT.CENTER)
            .setTop(sheetUi.pageGroup, 18)
            .applyTo(sheetUi.generateButton);
    }

    /**
     * Gives a group a FormLayoutBuilder layout with left 5, right 5, top 3 and bottom 8.
     * buildLayout calls this for every group before placing that group's children.
     */
    private static void setGroupLayout(Group group) {
        group.setLayout(new FormLayoutBuilder().setLeft(5).setRight(5).setTop(3).setBottom(8).build());
    }
}

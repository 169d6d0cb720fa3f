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
    private final Dpi xDpiConverter;
    private final Dpi yDpiConverter;

    /**
     * The device DPI is read once here, so offsets passed through the converters scale with the
     * screen. x and y get separate converters because the device reports a DPI for each axis.
     */
    SheetLayoutBuilder(PrepareAnswerSheetUI sheetUi) {
        this.sheetUi = sheetUi;
        Point dpi = sheetUi.getDevice().getDPI();
        xDpiConverter = new Dpi(dpi.x);
        yDpiConverter = new Dpi(dpi.y);
    }

    /**
     * Attaches layout data to every control on the preparation sheet. The groups stack top to
     * bottom: settings, answers and skips. Footer and preview sit side by side below them, and the
     * generate button goes under the preview.
     */
    final void buildLayout() {
        final PrepareAnswerSheetUI sheetUi = this.sheetUi;
        FormData d;

        d = new FormData();
        // Centred vertically on the title text so the label lines up with its field.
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
            .applyTo(sheetUi.settingsGroup);
        // Installs the group's FormLayout. The children attached below are positioned inside its
        // margins.
        setGroupLayout(sheetUi.settingsGroup);

        new FormDataBuilder()
            .setTop(sheetUi.headerLabel, 0, SWT.CENTER)
            .applyTo(sheetUi.questionLabel);

        new FormDataBuilder()
            .setLeft(sheetUi.questionLabel, 8)
            .setTop(sheetUi.headerLabel, 0, SWT.TOP)
            .applyTo(sheetUi.headerText);

        // The negative right offset keeps the checkbox inset from the group's right edge by a
        // DPI-scaled distance.
        new FormDataBuilder()
            .setRight(100, -xDpiConverter.toPixels(2.65))
            .setTop(0, yDpiConverter.toPixels(1.32))
            .applyTo(sheetUi.useIdBoxes);

        // Places the ID options to the left of the checkbox, with their top slightly above the
        // checkbox top.
        new FormDataBuilder()
            .setRight(sheetUi.useIdBoxes, -xDpiConverter.toPixels(1.85))
            .setTop(sheetUi.useIdBoxes, -yDpiConverter.toPixels(0.265), SWT.TOP)
            .applyTo(sheetUi.idOptionsGroup);

        // The header label fills the space between the header text and the ID options.
        new FormDataBuilder()
            .setLeft(sheetUi.headerText, 8)
            .setRight(sheetUi.idOptionsGroup, -xDpiConverter.toPixels(3.97))
            .applyTo(sheetUi.headerLabel);

        new FormDataBuilder()
            .setTop(sheetUi.bottomLabel, 1, SWT.TOP)
            .applyTo(sheetUi.warningLabel);

        // The height reserves two text lines in the label's font.
        new FormDataBuilder()
            .setLeft(sheetUi.warningLabel, 5)
            .setTop(sheetUi.headerText, 8)
            .setRight(100, 0)
            .setHeight(ExamUtils.heightForLines(sheetUi.bottomLabel, 2))
            .applyTo(sheetUi.bottomLabel);

        // Answers Group

        new FormDataBuilder()
            .setTop(sheetUi.settingsGroup, 5).setLeft(0).setRight(100)
            .applyTo(sheetUi.answersGroup);
        setGroupLayout(sheetUi.answersGroup);

        new FormDataBuilder()
            .setTop(sheetUi.questionCountSpinner, 0, SWT.CENTER)
            .applyTo(sheetUi.questionCountLabel);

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
            .applyTo(sheetUi.skipsLabel);

        new FormDataBuilder()
            .setLeft(sheetUi.skipsLabel, 5)
            .setTop(sheetUi.choicesSpinner, 8)
            .applyTo(sheetUi.skipSpinner);

        new FormDataBuilder()
            .setTop(sheetUi.skipSpinner, 0, SWT.CENTER)
            .setLeft(sheetUi.skipSpinner, 5)
            .applyTo(sheetUi.idRowsLabel);

        new FormDataBuilder()
            .setLeft(sheetUi.idRowsLabel, 10)
            .setTop(sheetUi.skipSpinner, 0, SWT.CENTER)
            .applyTo(sheetUi.idTypeLabel);

        new FormDataBuilder()
            .setLeft(sheetUi.idTypeLabel, 5)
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
            .setTop(sheetUi.answersGroup, 5).setLeft(0).setRight(100)
            .applyTo(sheetUi.skipsGroup);
        setGroupLayout(sheetUi.skipsGroup);
        int rowSpan = 4;
        // The footer text is four text lines tall. rowSpan only feeds this height.
        new FormDataBuilder()
            .setLeft(0).setRight(100, 0)
            .setHeight(ExamUtils.heightForLines(sheetUi.footerText, rowSpan))
            .applyTo(sheetUi.footerText);

        // Footer Group

        new FormDataBuilder()
            .setTop(sheetUi.skipsGroup, 5).setLeft(0).setRight(50, 3)
            .applyTo(sheetUi.footerComposite);
        // This must run before the cast below, which relies on setGroupLayout having installed a
        // FormLayout. A margin set before this call would be lost when the layout is replaced.
        setGroupLayout(sheetUi.footerComposite);
        ((FormLayout) sheetUi.footerComposite.getLayout()).marginBottom = 6;

        // The button is attached beyond the footer composite's right edge and below it, with
        // DPI-scaled gaps.
        new FormDataBuilder()
            .setLeft(sheetUi.footerComposite, xDpiConverter.toPixels(1.85))
            .setTop(sheetUi.footerComposite, yDpiConverter.toPixels(0.53))
            .applyTo(sheetUi.editFormattedButton);

        // Preview Group

        new FormDataBuilder()
            .setTop(sheetUi.skipsGroup, 5)
            .setBottom(sheetUi.footerComposite, 0, SWT.BOTTOM)
            .setLeft(sheetUi.footerComposite, 6).setRight(100)
            .applyTo(sheetUi.previewGroup);
        // The preview group's bottom is tied to the footer's bottom edge, so both end at the same
        // height.
        setGroupLayout(sheetUi.previewGroup);

        new FormDataBuilder()
            .setLeft(0)
            .setTop(sheetUi.paperSizeCombo, 0, SWT.CENTER)
            .applyTo(sheetUi.previewLabel);

        new FormDataBuilder()
            .setLeft(sheetUi.previewLabel, 8)
            .applyTo(sheetUi.paperSizeCombo);

        // Generate Button

        new FormDataBuilder()
            .setLeft(sheetUi.skipsGroup, 0, SWT.CENTER)
            .setTop(sheetUi.previewGroup, 18)
            .applyTo(sheetUi.generateButton);
    }

    /**
     * Every group gets the same margins, in pixels: 5 left, 5 right, 3 top and 8 bottom, so their
     * contents align.
     */
    private static void setGroupLayout(Group group) {
        group.setLayout(new FormLayoutBuilder().setLeft(5).setRight(5).setTop(3).setBottom(8).build());
    }
}

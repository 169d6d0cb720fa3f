package com.altevik.testgrader.persist;

import com.altevik.testgrader.model.PrintoutOptions;
import com.altevik.testgrader.model.PrintoutOptionsBuilder;
import com.altevik.testgrader.model.TestModel;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class PrintoutOptionsXml0001 implements ModelPart {

    /**
     * Every element is optional, so a file may hold any subset; absent ones stay null and reach
     * the builder as null.
     */
    @Element(required = false)
    private String title;

    // The header of the student section.
    @Element(required = false)
    private String studentSectionHeader;

    // The label for the student name field.
    @Element(required = false)
    private String studentNameLabel;

    // The label for the student name image.
    @Element(required = false)
    private String nameImageLabel;

    // The label for the student ID field.
    @Element(required = false)
    private String studentIdLabel;

    // The label for the student test result.
    @Element(required = false)
    private String testResultLabel;

    // The label for the student letter grade.
    @Element(required = false)
    private String letterGradeLabel;

    // The header of the answers section.
    @Element(required = false)
    private String answersSectionHeader;

    // The footnote text.
    @Element(required = false)
    private String footnote;

    // The page order, stored by its enum constant name.
    @Element(required = false)
    private String orderPagesBy;

    // Stored as the wrapper type so that an unset value stays null.
    @Element(required = false)
    private Boolean isAlwaysShowNameImage;

    // The format and layout settings.
    @Element(required = false)
    private FormatAndLayoutXml0001 formatAndLayout;


    public PrintoutOptionsXml0001() {
    }

    /**
     * The factory only calls this with options present; the null check leaves all fields null
     * otherwise.
     */
    public PrintoutOptionsXml0001(TestModel model) {
        PrintoutOptions opt = model.getPrintoutOptions();
        if (opt == null) {
            return;
        }
        title = opt.getTitle();
        studentSectionHeader = opt.getStudentSectionHeader();
        studentNameLabel = opt.getStudentNameLabel();
        nameImageLabel = opt.getNameImageLabel();
        studentIdLabel = opt.getStudentIdLabel();
        testResultLabel = opt.getTestResultLabel();
        letterGradeLabel = opt.getLetterGradeLabel();
        answersSectionHeader = opt.getAnswersSectionHeader();
        footnote = opt.getFootnote();
        // Saved by constant name; getOrderPagesBy() must be non-null here or this throws
        // NullPointerException.
        orderPagesBy = opt.getOrderPagesBy().name();
        isAlwaysShowNameImage = opt.isAlwaysShowNameImage();
        formatAndLayout = opt.getFormatAndLayout() == null ? null
                : new FormatAndLayoutXml0001(opt.getFormatAndLayout());
    }

    @Override
    public final ModelPartType getType() {
        return ModelPartType.PrintoutOptions;
    }

    @Override
    public final void applyTo(TestModel model) {
        model.setPrintoutOptions(toPrintoutOptions());
    }

    /**
     * Each field goes to the builder as read, including nulls for absent elements;
     * PrintoutOptionsBuilder decides what a null means.
     */
    public final PrintoutOptions toPrintoutOptions() {
        PrintoutOptionsBuilder builder = new PrintoutOptionsBuilder()
                .title(title)
                .studentSectionHeader(studentSectionHeader)
                .studentNameLabel(studentNameLabel)
                .nameImageLabel(nameImageLabel)
                .studentIdLabel(studentIdLabel)
                .testResultLabel(testResultLabel)
                .letterGradeLabel(letterGradeLabel)
                .answersSectionHeader(answersSectionHeader)
                .footnote(footnote)
                .orderPagesBy(orderPagesBy)
                .isAlwaysShowNameImage(isAlwaysShowNameImage);
        // When the element is absent, the builder's format and layout settings are left unchanged.
        if (formatAndLayout != null) {
            formatAndLayout.applyTo(builder.getFormatAndLayoutBuilder());
        }
        return builder.build();
    }

    /**
     * Returns null, so nothing is written, when the model has no options or they equal
     * DEFAULT_OPTIONS. On reading, the model then keeps the printout options a new TestModel
     * starts with.
     */
    public static ModelPartFactory builder() {
        return new ModelPartFactory() {
            @Override
            public final ModelPart create(TestModel model) {
                PrintoutOptions opt = model.getPrintoutOptions();
                if (opt != null
                        && !opt.equals(PrintoutOptionsBuilder.DEFAULT_OPTIONS)) {
                    return new PrintoutOptionsXml0001(model);
                }
                else {
                    return null;
                }
            }
        };
    }

}

/*
 * Presents printout options as editable content for the formatting dialog and checks whether they
 * will print. getStyles lists the title option and the section label options that each read and
 * write one setting. getTitle and getDefaultStyle expose the layout's format string.
 * validateContent hands out a PrintoutPreviewProvider whose builder collects the edits and turns
 * them into a new PrintoutPreview. getError runs the printability checks in a fixed order, and
 * generatePreview renders a sample from graded sheets.
 */
package com.altevik.testgrader.ui.printout.preview;

import com.altevik.testgrader.grading.ComputedModel;
import com.altevik.testgrader.model.GradedSheet;
import com.altevik.testgrader.model.PrintoutOptions;
import com.altevik.testgrader.model.TestModel;
import com.altevik.testgrader.model.sheetelements.AnswerStylesElement;
import com.altevik.testgrader.model.sheetelements.SheetElementType;
import com.altevik.testgrader.newpdf.gen.AnswerSheetGenerator;
import com.altevik.testgrader.newpdf.gen.PrintoutRequest;
import com.altevik.testgrader.newpdf.gen.PrintoutTemplates;
import com.altevik.testgrader.newpdf.parse.DocumentVersion;
import com.altevik.testgrader.newpdf.parse.ParseContext;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.newpdf.viewport.DocLayout;
import com.altevik.testgrader.ui.format.ContentValidationResult;
import com.altevik.testgrader.ui.format.FontValidator;
import com.altevik.testgrader.ui.format.FormatSource;
import com.altevik.testgrader.ui.format.FormatSourceProvider;
import com.altevik.testgrader.ui.format.ValidationException;
import com.altevik.testgrader.ui.printout.options.PrintoutStylesOption;
import com.altevik.testgrader.ui.printout.options.PropertyAccessorBuilder;
import com.altevik.testgrader.ui.printout.options.PropertyPrintoutOption;
import com.altevik.testgrader.ui.printout.options.TitleOption;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PrintoutPreview implements FormatSource {
  /**
   * Slot 0 stays null here because the title option depends on the model; getStyles fills it on
   * each call. Each other entry maps a label to a property accessor with default text and a tag.
   * For example, studentNameLabel is read through getStudentNameLabel, defaults to "Student Name:"
   * and uses the tag siLabel, which it shares with other labels.
   */
  private static final SheetElementType[] SECTION_OPTIONS = new SheetElementType[] {
    null,
    newSectionOption("&Student Section Header", "studentSectionHeader", "sectionTitle", "Student Info and Grade:"),
    newSectionOption("&Name Label", "studentNameLabel", "siLabel", "Student Name:"),
    newSectionOption("Name Image &Label", "nameImageLabel", "siLabel",
        "Student Name\nEntry:"),
    newSectionOption("&Id Label", "studentIdLabel", "siLabel", "Student Id:"),
    newSectionOption("&Result Label", "testResultLabel", "siLabel", "Test Result:"),
    newSectionOption("&Grade Label", "letterGradeLabel", "siLabel", "Letter Grade:"),
    newSectionOption("&Answer Section Header", "answersSectionHeader", "sectionTitle", "Answers:")
  };

  private final TestModel model;
  private final PrintoutOptions options;

  public PrintoutPreview(final TestModel model, final PrintoutOptions options) {
    this.model = model;
    this.options = options;
  }

  @Override
  public String getTitle() {
    // Reads through ExamUtils.formatOrEmpty, the same call PrintoutStylesOption uses, so the title
    // and the default style show the same text.
    return ExamUtils.formatOrEmpty(options.getFormatAndLayout());
  }

  @Override
  public String getContent() {
    return PrintoutTemplates.formatText();
  }

  @Override
  public SheetElementType[] getStyles() {
    // Create a shallow copy of section options.
    final SheetElementType[] options = SECTION_OPTIONS.clone();
    // Cloning keeps per-model title options out of the shared static array, although the section
    // option entries themselves are shared.
    options[0] = new TitleOption(model);
    return options;
  }

  @Override
  public SheetElementType getDefaultStyle() {
    return PrintoutStylesOption.INSTANCE;
  }

  @Override
  public FormatSourceProvider validateContent() {
    // Each call starts a fresh builder seeded from these options, so edits made through one
    // provider never alter this instance.
    return new PrintoutPreviewProvider(model, options);
  }

  @Override
  public ContentValidationResult getError() {
    // Returns the first failure among four checks, and each check runs only if the previous one
    // passed. First, the format text must be renderable in the layout's document version. Second,
    // the format must parse. Third, a layout must be built for the answer sheet's paper size.
    // Finally, the whole document must validate with those parse and layout results.
    final String formattedText = getTitle();
    final DocumentVersion version = options.getFormatAndLayout().getVersion();

    // Validate ability to format the style text.
    final ContentValidationResult titleError =
        FontValidator.validateText(formattedText, version, PrintoutStylesOption.INSTANCE);

    if (titleError.getError() != null) return titleError;

    // Next, check if the formatting string can be parsed.
    final ParseContext parseResult;
    try {
      parseResult = AnswerSheetGenerator.printoutFormat(options);

    } catch (final Exception e1) {
      // Parse failures are tied to AnswerStylesElement.ANSWER_STYLES, while layout failures below
      // carry a null element.
      return new ContentValidationResult(
          new ValidationException(AnswerStylesElement.ANSWER_STYLES, e1),
          null);
    }

    // Verify that layout can be developed.
    final DocLayout layout;
    try {
      layout = AnswerSheetGenerator.printoutLayout(options, model.getAnswerSheetDefinition().getPaperSize());

    } catch (final Exception e1) {
      return new ContentValidationResult(new ValidationException(null, e1), null);
    }

    // Finally, validate complete printout document that will be produced given current options.
    return FontValidator.validateDocument(this, model.getAnswerSheetDefinition().getPaperSize(), parseResult, layout, PrintoutStylesOption.INSTANCE);
  }

  @Override
  public String getFormattedText() {
    return "PrintoutPreview-";
  }

  @Override
  public boolean generatePreview(final File dest) throws Exception {
    // Grades the whole model. A model with no graded sheets throws instead of returning false.
    final ComputedModel grader = new ComputedModel(model);
    final Iterator<GradedSheet> sheets = grader.getAnswerSheets();
    if (!sheets.hasNext()) {
      throw new Exception(
          "Unable to generate preview.  No graded answer sheets are found.");
    }

    // Only the first two graded sheets go into the preview; with a single sheet the list holds
    // one.
    final List<GradedSheet> firstTwoGradedSheets = firstSheets(sheets, 2);
    final PrintoutRequest request = new PrintoutRequest(dest, model)
        .setGrader(grader)
        .setPaperList(firstTwoGradedSheets)
        .setOptions(options)
    ;

    return request.generate().isSuccess();
  }

  public PrintoutOptions getOptions() {
    return options;
  }

  private static List<GradedSheet> firstSheets(Iterator<GradedSheet> it, final int max) {
    // Stops at max or when the iterator runs out, whichever comes first. With max 2, five sheets
    // give two and one sheet gives one. The capacity 2 is only an initial size.
    final List<GradedSheet> sheets = new ArrayList<>(2);
    for (int i=0; i < max && it.hasNext(); i++) {
      sheets.add(it.next());
    }

    return sheets;
  }

  private static PropertyPrintoutOption newSectionOption(final String name,
      final String p,
      final String k,
      final String d) {

    // k becomes the tag name, p names the property behind the accessor, and d is its default text.
    return new PropertyPrintoutOption(name, k, new PropertyAccessorBuilder()
        .forProperty(p)
        .withDefaultValue(d)
        .build()
    );
  }
}

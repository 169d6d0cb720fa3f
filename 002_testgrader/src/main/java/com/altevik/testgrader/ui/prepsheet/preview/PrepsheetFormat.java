/*
 * Adapts one AnswerSheetDefinition to the FormatSource interface used by the format dialog. It
 * supplies the title text, the fixed content text, the style list and the default style. getError
 * validates the definition in a fixed order: title fonts, footer parse, layout parse, then a
 * whole-document font check. It stops at the first step that fails. generatePreview renders the
 * definition to a PDF file. validateContent hands out a PrepsheetFormatFactory built from this
 * definition.
 */
package com.altevik.testgrader.ui.prepsheet.preview;

import static com.altevik.testgrader.model.sheetelements.AnswerStylesElement.ANSWER_STYLES;
import static com.altevik.testgrader.model.sheetelements.AnswersHeaderElement.ANSWERS_HEADER;
import static com.altevik.testgrader.model.sheetelements.FooterElement.FOOTER;
import static com.altevik.testgrader.model.sheetelements.IdPromptElement.ID_PROMPT;
import static com.altevik.testgrader.model.sheetelements.NamePromptElement.NAME_PROMPT;
import static com.altevik.testgrader.model.sheetelements.StudentInfoHeaderElement.STUDENT_INFO_HEADER;
import static com.altevik.testgrader.model.sheetelements.TitleElement.TITLE;

import com.altevik.testgrader.model.AnswerSheetDefinition;
import com.altevik.testgrader.model.TestModel;
import com.altevik.testgrader.model.sheetelements.SheetElementType;
import com.altevik.testgrader.newpdf.format.PDFGenResult;
import com.altevik.testgrader.newpdf.gen.AnswerSheetGenerator;
import com.altevik.testgrader.newpdf.gen.AnswerSheetRequest;
import com.altevik.testgrader.newpdf.gen.AnswerSheetTexts;
import com.altevik.testgrader.newpdf.parse.DocumentVersion;
import com.altevik.testgrader.newpdf.parse.ParseContext;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.newpdf.viewport.DocLayout;
import com.altevik.testgrader.ui.format.ContentValidationResult;
import com.altevik.testgrader.ui.format.FontValidator;
import com.altevik.testgrader.ui.format.FormatSource;
import com.altevik.testgrader.ui.format.FormatSourceProvider;
import com.altevik.testgrader.ui.format.ValidationException;

import java.io.File;

public final class PrepsheetFormat implements FormatSource
{

    /**
     * These six element types are offered as styles, in this order. A single static array is
     * shared by every instance.
     */
    private static final SheetElementType[] formats = new SheetElementType[] { TITLE, ID_PROMPT, FOOTER, NAME_PROMPT, STUDENT_INFO_HEADER, ANSWERS_HEADER };

    private final AnswerSheetDefinition model;

    public PrepsheetFormat(AnswerSheetDefinition model)
    {
        super();
        this.model = model;
    }

    @Override
    public String getTitle()
    {
        // formatOrEmpty receives the format-and-layout value, which may be null; getError checks
        // that same value for null.
        return ExamUtils.formatOrEmpty(model.getFormatAndLayout());
    }

    @Override
    public String getContent()
    {
        // Static text that does not depend on the model.
        return AnswerSheetTexts.getFormatText();
    }

    @Override
    public SheetElementType[] getStyles()
    {
        // Every instance returns the same array, so callers must not modify it.
        return formats;
    }
    @Override
    public SheetElementType getDefaultStyle()
    {
        return ANSWER_STYLES;
    }
    @Override
    public FormatSourceProvider validateContent()
    {
        // Returns a new factory on each call; the factory builds its own definition through
        // toAppJob().build().
        return new PrepsheetFormatFactory(model);
    }

    /**
     * Each step runs only when the previous one passed, and the first failing result is returned.
     * A parse exception becomes a ContentValidationResult rather than being thrown. A footer parse
     * failure is tied to ANSWER_STYLES, and a layout failure is tied to no element type.
     */
    @Override
    public ContentValidationResult getError()
    {
        ContentValidationResult error;

        String text = getTitle();
        // Fall back to the supported version when the layout gives none
        DocumentVersion version = model.getFormatAndLayout() == null || model.getFormatAndLayout().getVersion() == null ?
                DocumentVersion.SUPPORTED_VERSION : model.getFormatAndLayout().getVersion();
        // The title text is checked first. A result whose getError() is null means this step
        // passed.
        error = FontValidator.validateText(text, version, ANSWER_STYLES);
        if (error.getError() != null) return error;


        ParseContext parsedFooter;
        try
        {
            // The parsed footer and layout are both needed for the final document check below.
            parsedFooter = AnswerSheetGenerator.formatParser(model);
        }
        catch (Exception e) {
            return new ContentValidationResult(new ValidationException(ANSWER_STYLES,e), null);
        }

        DocLayout parsedLayout;
        try
        {
            parsedLayout = AnswerSheetGenerator.layoutParser(model);
        }
        catch (Exception e) {
            // A null element type here, because a layout failure is not tied to any one style.
            return new ContentValidationResult(new ValidationException(null,e), null);
        }

        // A result without an error means the format passed every step.
        error = FontValidator.validateDocument(this, model.getPaperSize(), parsedFooter, parsedLayout, ANSWER_STYLES);
        return error;
    }

    @Override
    public String getFormattedText()
    {
        // A fixed string, the same for every model.
        return "GYTPreview-";
    }

    /**
     * Wraps the definition in a new TestModel and writes a PDF into the given file, without
     * barcodes or a saved copy. Returns the generator's success flag. Exceptions thrown by
     * generate are not caught here.
     */
    @Override
    public boolean generatePreview(File file)
    {
        boolean result = false;
        PDFGenResult preview = new AnswerSheetRequest(file, new TestModel(model))
            .setAttachBarcodes(false)
            .setSaveCopy(false)
            .generate();
        result = preview.isSuccess();
        return result;
    }

    /**
     * Returns the same definition instance this object was built with. FormatButtonHandler
     * compares it with the old one and stores it in the model.
     */
    public AnswerSheetDefinition getModel() {
        return model;
    }

}

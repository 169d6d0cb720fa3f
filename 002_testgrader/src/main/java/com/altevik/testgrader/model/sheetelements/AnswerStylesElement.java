/*
 * Exposes the answer sheet's format-and-layout setting as a sheet element with one shared
 * instance. Reading formats it through ExamUtils.formatOrEmpty, and writing rebuilds the setting
 * from its current value with only the format replaced.
 */
package com.altevik.testgrader.model.sheetelements;

import com.altevik.testgrader.model.AnswerSheetDefinition;
import com.altevik.testgrader.model.FooterBuilder;
import com.altevik.testgrader.newpdf.score.ExamUtils;

/**
 * The styles of the answer sheet.
 */
public final class AnswerStylesElement extends SheetElement
{
    public static final SheetElementType ANSWER_STYLES = 
        new AnswerStylesElement();
    
    /**
     * Private, so ANSWER_STYLES is the only instance.
     */
    private AnswerStylesElement()
    {
        super("Answer Sheet Styles");
    }

    @Override
    public final String getModelValue(
        final AnswerSheetDefinition model)
    {
        return ExamUtils.formatOrEmpty(model.getFormatAndLayout());
    }

    @Override
    public final void setModelValue(
        final AnswerSheetDefinition model, 
        final String value)
    {
        // Starts a FooterBuilder from the current setting and replaces its format, so the new
        // setting is built from the old one.
        model.setFormatAndLayout(
            new FooterBuilder().withFooter(model.getFormatAndLayout()).withFormat(value).build());
    }

    /**
     * Answer styles have no tag name.
     * 
     * @return null.
     */
    @Override
    public final String getTagName()
    {
        return null;
    }
}

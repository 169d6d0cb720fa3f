/*
 * Maps the title of an answer sheet definition to a sheet element, reading and writing it directly
 * on the model under the tag answerSheetTitle.
 */
package com.altevik.testgrader.model.sheetelements;

import com.altevik.testgrader.model.AnswerSheetDefinition;

/**
 * The title of the answer sheet.
 */
public final class TitleElement extends SheetElement
{
    public static final SheetElementType TITLE = 
        new TitleElement();
    
    /**
     * Private, so TITLE is the only instance.
     */
    private TitleElement()
    {
        super("&Title");
    }

    @Override
    public final String getModelValue(
        final AnswerSheetDefinition model)
    {
        return model.getTitle();
    }

    @Override
    public final void setModelValue(
        final AnswerSheetDefinition model, 
        final String value)
    {
        model.setTitle(value);
    }

    @Override
    public final String getTagName()
    {
        return "answerSheetTitle";
    }
}

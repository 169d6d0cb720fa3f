/*
 * Maps the ID prompt of an answer sheet definition to a sheet element, reading and writing it
 * directly on the model under the tag idPrompt.
 */
package com.altevik.testgrader.model.sheetelements;

import com.altevik.testgrader.model.AnswerSheetDefinition;

/**
 * The prompt for the student id.
 */
public final class IdPromptElement extends SheetElement
{
    public static final SheetElementType ID_PROMPT = new IdPromptElement();
    
    /**
     * Private, so ID_PROMPT is the only instance.
     */
    private IdPromptElement()
    {
        super("&Id Prompt");
    }

    @Override
    public final String getModelValue(
        final AnswerSheetDefinition model)
    {
        return model.getIdPrompt();
    }

    @Override
    public final void setModelValue(
        final AnswerSheetDefinition model, 
        final String value)
    {
        model.setIdPrompt(value);
    }

    @Override
    public final String getTagName()
    {
        return "idPrompt";
    }
}

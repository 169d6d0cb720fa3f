/*
 * Maps the name prompt of an answer sheet definition to a sheet element, reading and writing it
 * directly on the model under the tag namePrompt.
 */
package com.altevik.testgrader.model.sheetelements;

import com.altevik.testgrader.model.AnswerSheetDefinition;

/**
 * The prompt for the student name.
 */
public final class NamePromptElement extends SheetElement
{
    public static final SheetElementType NAME_PROMPT = new NamePromptElement();
    
    /**
     * Private, so NAME_PROMPT is the only instance.
     */
    private NamePromptElement()
    {
        super("&Name Prompt");
    }

    @Override
    public final String getModelValue(
        final AnswerSheetDefinition model)
    {
        return model.getNamePrompt();
    }

    @Override
    public final void setModelValue(
        final AnswerSheetDefinition model, 
        final String value)
    {
        model.setNamePrompt(value);
    }

    @Override
    public final String getTagName()
    {
        return "namePrompt";
    }
}

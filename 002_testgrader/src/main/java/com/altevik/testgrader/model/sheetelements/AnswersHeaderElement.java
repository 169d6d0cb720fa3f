/*
 * Maps the answers section header of an answer sheet definition to a sheet element, reading and
 * writing it directly on the model; ANSWERS_HEADER is the only instance.
 */
package com.altevik.testgrader.model.sheetelements;

import com.altevik.testgrader.model.AnswerSheetDefinition;

/**
 * The section header, if any, to group the answer sections.
 */
public final class AnswersHeaderElement extends SheetElement
{
    public static final SheetElementType ANSWERS_HEADER =
        new AnswersHeaderElement();
    
    private AnswersHeaderElement()
    {
        super("&Answers Headers");
    }

    @Override
    public final String getModelValue(
        final AnswerSheetDefinition model)
    {
        return model.getAnswersSectionHeader();
    }

    @Override
    public final void setModelValue(
        final AnswerSheetDefinition model, 
        final String value)
    {
        model.setAnswersSectionHeader(value);
    }

    @Override
    public final String getTagName()
    {
        // Same tag as StudentInfoHeaderElement, so the tag alone does not tell the two headers
        // apart.
        return "sectionHeader";
    }
}

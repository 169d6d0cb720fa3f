/*
 * Maps the footer text of an answer sheet definition to a sheet element, getting and setting it
 * directly on the model under the tag footer.
 */
package com.altevik.testgrader.model.sheetelements;

import com.altevik.testgrader.model.AnswerSheetDefinition;

/**
 * The footer of the answer sheet.
 */
public final class FooterElement extends SheetElement
{
    public static final SheetElementType FOOTER = 
        new FooterElement();
    
    /**
     * Private, so FOOTER stays the only instance.
     */
    private FooterElement()
    {
        super("&Footer");
    }

    @Override
    public final String getModelValue(
        final AnswerSheetDefinition model)
    {
        return model.getFooter();
    }

    @Override
    public final void setModelValue(
        final AnswerSheetDefinition model, 
        final String value)
    {
        model.setFooter(value);
    }

    @Override
    public final String getTagName()
    {
        return "footer";
    }
}

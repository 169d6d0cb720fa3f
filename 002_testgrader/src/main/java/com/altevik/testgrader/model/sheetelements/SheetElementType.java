package com.altevik.testgrader.model.sheetelements;

import com.altevik.testgrader.ui.format.FormatSource;
import com.altevik.testgrader.ui.format.FormatSourceProvider;

/**
 * The details of a piece of variable information that 
 * can be written onto an answer sheet as required.
 */
public interface SheetElementType
{
    public String getName();

    /**
     * Implementations may accept only certain source types and reject the rest.
     */
    public String getValue(
        final FormatSource formatSource);

    /**
     * Writes the value into the model held by the provider.
     */
    public void setValue(
        final FormatSourceProvider formatSourceProvider, 
        final String value);
    
    /**
     * @return Tag name for this element, or null if it has none.
     */
    public String getTagName();
}

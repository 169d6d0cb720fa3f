/*
 * Bridges the generic SheetElementType calls to an answer sheet definition. getValue and setValue
 * accept only the prepsheet kinds of format source and provider, take the AnswerSheetDefinition
 * from them, and pass it to the subclass's getModelValue or setModelValue. Any other kind,
 * including null, ends in an IllegalArgumentException.
 */
package com.altevik.testgrader.model.sheetelements;

import com.altevik.testgrader.model.AnswerSheetDefinition;
import com.altevik.testgrader.ui.format.FormatSource;
import com.altevik.testgrader.ui.format.FormatSourceProvider;
import com.altevik.testgrader.ui.prepsheet.preview.PrepsheetFormat;
import com.altevik.testgrader.ui.prepsheet.preview.PrepsheetFormatFactory;

/**
 * A sheet landmark that can be written to an answer sheet, 
 * and that comes from an answer sheet definition.
 */
public abstract class SheetElement extends ElementBase
{
    protected SheetElement(
        final String name)
    {
        super(name);
    }

    @Override
    public final String getValue(
        final FormatSource formatSource)
    {
        if (!(formatSource instanceof PrepsheetFormat)) {
            // This throws, so the cast below only runs for a PrepsheetFormat; a null source fails
            // here as well, since instanceof is false for null.
            failInvalidReportType();
        }
        
        final PrepsheetFormat sheetFormat = ((PrepsheetFormat) formatSource);
        final String val = getModelValue(sheetFormat.getModel());
        
        return val;
    }

    @Override
    public final void setValue(
        final FormatSourceProvider formatSourceProvider,
        final String value)
    {
        if (!(formatSourceProvider instanceof PrepsheetFormatFactory)) {
            // Same guard on the writing side: only a PrepsheetFormatFactory supplies the model to
            // change.
            failInvalidReportType();
        }
        
        final PrepsheetFormatFactory formatFactory = 
            (PrepsheetFormatFactory) formatSourceProvider;
        
        setModelValue(formatFactory.getModel(), value);
    }

    public abstract String getModelValue(
        final AnswerSheetDefinition model);

    public abstract void setModelValue(
        final AnswerSheetDefinition model, 
        final String value);
    
    private static void failInvalidReportType()
    {
        throw new IllegalArgumentException(
            "Invalid report type specified.  Expecting answer sheet definition.");
    }
}

/*
 * Maps the student section header of an answer sheet definition to a sheet element, reading and
 * writing it directly on the model; STUDENT_INFO_HEADER is the only instance.
 */
package com.altevik.testgrader.model.sheetelements;

import com.altevik.testgrader.model.AnswerSheetDefinition;

/**
 * The section header, if any, to group the student info sections.
 */
public final class StudentInfoHeaderElement extends SheetElement
{
    public static final SheetElementType STUDENT_INFO_HEADER = 
        new StudentInfoHeaderElement();
    
    private StudentInfoHeaderElement()
    {
        super("&Student Info Header");
    }

    @Override
    public final String getModelValue(
        final AnswerSheetDefinition model)
    {
        return model.getStudentSectionHeader();
    }

    @Override
    public final void setModelValue(
        final AnswerSheetDefinition model, 
        final String value)
    {
        model.setStudentSectionHeader(value);
    }

    @Override
    public final String getTagName()
    {
        // Shares the sectionHeader tag with AnswersHeaderElement.
        return "sectionHeader";
    }
}

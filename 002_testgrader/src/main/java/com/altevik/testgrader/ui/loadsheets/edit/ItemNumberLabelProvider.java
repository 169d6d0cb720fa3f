package com.altevik.testgrader.ui.loadsheets.edit;

import com.altevik.testgrader.ui.lookup.AnswerTableRow;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * A LabelProvider implementation to render a 1-based question number associated
 * with a single AnswerTableRow. Returns {@code null} text if the specified
 * column does not have an item in the AnswerTableRow.
 */
final class ItemNumberLabelProvider extends ColumnLabelProvider
{
    /**
     * The column whose AnswerTableRow item shall render
     */
    private int column;

    // ------------------------------------------------------------------------

    /**
     * Creates an ItemNumberLabelProvider.
     *
     * @param column the column whose AnswerTableRow item shall render
     */
    public ItemNumberLabelProvider(int column)
    {
        this.column = column;
    }

    // ------------------------------------------------------------------------

    @Override
    public String getText(Object element)
    {
        // Assumes every viewer element is an AnswerTableRow; any other element type throws
        // ClassCastException here.
        final AnswerTableRow row = (AnswerTableRow) element;
        final AnswerTableItem item = row.getItem(column);
        if (item == null)
        {
            // A column with no item shows no number.
            return null;
        }

        // Question numbers are stored 0-based, so question 0 renders as "1".
        return (item.getQuestionIndex() + 1) + "";
    }
}

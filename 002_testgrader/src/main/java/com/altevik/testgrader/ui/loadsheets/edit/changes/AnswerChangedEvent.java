package com.altevik.testgrader.ui.loadsheets.edit.changes;

import com.altevik.testgrader.ui.loadsheets.edit.AnswerTableItem;

/**
 * An event describing an answer that has been changed.
 */
public final class AnswerChangedEvent
{
    /**
     * Only the old answer is kept. The new answer is whatever the item holds when the event is
     * read.
     */
    private final AnswerTableItem item;

    /**
     * The old answer an item had before this change.
     */
    private final String oldAnswer;

    // ------------------------------------------------------------------------

    /**
     * Creates an {@code AnswerChangedEvent}.
     *
     * @param item the changed Item
     *
     * @param oldAnswer the old answer string
     *
     * @see #getOldAnswer()
     */
    public AnswerChangedEvent(AnswerTableItem item, String oldAnswer)
    {
        this.item = item;
        this.oldAnswer = oldAnswer;
    }

    // ------------------------------------------------------------------------

    /**
     * Returns the Item that has an answer change.
     *
     * @return the Item whose answer has changed
     */
    public AnswerTableItem getItem()
    {
        return item;
    }

    // ------------------------------------------------------------------------

    /**
     * Returns the old answer for this {@code item}.
     *
     * @return the old answer string the item had
     */
    public String getOldAnswer()
    {
        return oldAnswer;
    }

    // ------------------------------------------------------------------------

    @Override
    public String toString()
    {
        // Produces text of the form "AnswerChanged [item=<item>, oldAnswer=<old>]".
        return new StringBuilder()
            .append("AnswerChanged")
            .append(" [")
            .append("item=")
            .append(item)
            .append(", oldAnswer=")
            .append(oldAnswer)
            .append("]").toString();
    }

    // ------------------------------------------------------------------------
}

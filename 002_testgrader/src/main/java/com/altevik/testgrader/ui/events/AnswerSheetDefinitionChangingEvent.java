/*
 * Event for a pending change to a named answer sheet definition value. It carries the name, the
 * old and new values, and a changing flag set through markChanging.
 */
package com.altevik.testgrader.ui.events;

public final class AnswerSheetDefinitionChangingEvent {

    private final String name;
    private final Object oldValue, newValue;
    /**
     * Starts false. markChanging sets it to true and nothing here resets it, so once an event is
     * marked it stays marked.
     */
    private boolean changing;

    public AnswerSheetDefinitionChangingEvent(final String name,
                                              final Object oldValue, final Object newValue) {
        this.name = name;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    /**
     * @return the name
     */
    public final String getName() {
        return name;
    }

    /**
     * @return the newValue
     */
    public final Object getNewValue() {
        return newValue;
    }

    /**
     * @return the changing
     */
    public final boolean isChanging() {
        return changing;
    }

    /**
     * Marks this event as changing; the argument is ignored.
     *
     * @param changing ignored
     */
    public final void markChanging(final boolean changing) {
        this.changing = true;
    }

    @Override
    public final String toString() {
        // The text includes oldValue, which no getter exposes. Null values print as null inside
        // the quotes.
        return String
                .format("AnswerSheetDefinitionIsChanging [%s is being changed from \"%s\" to \"%s\"]",
                        name, oldValue, newValue);
    }

}

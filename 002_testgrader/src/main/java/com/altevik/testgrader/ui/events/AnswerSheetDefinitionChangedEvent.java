package com.altevik.testgrader.ui.events;

import com.altevik.testgrader.core.events.AppEvent;

import org.apache.commons.lang3.StringUtils;

/**
 * Event describing a change of an answer sheet definition value.
 */
public final class AnswerSheetDefinitionChangedEvent implements AppEvent {

    /**
     * oldValue has no getter and only appears in toString.
     */
    private final String name;
    private final Object oldValue, newValue;

    public AnswerSheetDefinitionChangedEvent(final String definitionName,
                                             final Object oldValue, final Object newValue) {
        this.name = definitionName;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    /**
     * @return the definitionName
     */
    public final String getName() {
        return name;
    }

    /**
     * @param definitionName the name to compare with
     * @return true if this instance's definitionName is blank or equal to
     * the given definitionName ignoring case
     */
    public final boolean matchesName(final String definitionName) {
        // A blank own name matches every argument, null included. Otherwise a null argument never
        // matches, because equalsIgnoreCase returns false for null.
        if (!StringUtils.isBlank(this.name)
                && !this.name.equalsIgnoreCase(definitionName))
            return false;
        return true;
    }

    /**
     * @return the value
     */
    public final Object getNewValue() {
        return newValue;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString() {
        // Null values are formatted as the text null inside the quotes.
        return String
                .format("AnswerSheetDefinitionChanged [%s has changed from \"%s\" to \"%s\"]",
                        name, oldValue, newValue);
    }

}

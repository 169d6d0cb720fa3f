/*
 * AppEvent carrying a list of input definitions, with value equality. Two events are equal when
 * their lists are both null or equal under List.equals, and hashCode derives from the same list,
 * so the two stay consistent.
 */
package com.altevik.testgrader.ui.events;

import com.altevik.testgrader.core.events.AppEvent;
import com.altevik.testgrader.model.inputs.InputDefn;

import java.util.List;

public final class InputDefnListChangedEvent implements AppEvent {

    private List<InputDefn> inputDefns;

    public InputDefnListChangedEvent(final List<InputDefn> inputDefnList) {
        this.inputDefns = inputDefnList;
    }

    /*
    * (non-Javadoc)
    *
    * @see java.lang.Object#hashCode()
    */
    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        // With prime 31 and seed 1 the result is 31 plus the list's hash, or just 31 for a null
        // list, so equal events always hash alike.
        result = prime * result
                + ((inputDefns == null) ? 0 : inputDefns.hashCode());
        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public final boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // An instanceof check is enough because the class is final, so no subclass can make equals
        // asymmetric. It also rejects null, which makes the check above only an early exit.
        if (!(obj instanceof InputDefnListChangedEvent))
            return false;
        final InputDefnListChangedEvent other = (InputDefnListChangedEvent) obj;
        if (inputDefns == null) {
            if (other.inputDefns != null)
                return false;
        } else if (!inputDefns.equals(other.inputDefns))
            return false;
        return true;
    }

    /*
    * (non-Javadoc)
    *
    * @see java.lang.Object#toString()
    */
    @Override
    public final String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("InputDefnListChanged [inputDefnList=");
        builder.append(inputDefns);
        builder.append("]");
        return builder.toString();
    }

}

/*
 * Event carrying a boolean flag. Both constructors take a ComputedModel, and the one-argument form
 * delegates with flag false. getFlag returns the stored value.
 */
package com.altevik.testgrader.ui.events;

import com.altevik.testgrader.grading.ComputedModel;

public final class GradingFlagEvent {

    private final boolean flag;

    public GradingFlagEvent(final ComputedModel model) {
        this(model, false);
    }

    public GradingFlagEvent(final ComputedModel model, final boolean flag) {
        this.flag = flag;
    }

    /**
     * @return the flag
     */
    public final boolean getFlag() {
        return flag;
    }

}

package com.altevik.testgrader.ui.events;

import org.eclipse.swt.widgets.Display;

/**
 * Event created with a Display; the Display is not kept.
 */
public final class DisplayHolder {

    /**
     * Any Display, null included, is accepted, and the instance holds no state.
     */
    public DisplayHolder(final Display display) {
    }

}

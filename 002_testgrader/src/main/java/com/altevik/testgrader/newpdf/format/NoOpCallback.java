package com.altevik.testgrader.newpdf.format;

/** A No-op implementation of a selection callback */
public class NoOpCallback implements Selectable {

    //=========================================================
    // Selectable Interface Methods
    //=========================================================

    @Override
    public void select(int selection) {
        // Do nothing
    }

    /**
     * Always reports nothing selected, whatever select() was given. Final, so subclasses cannot
     * change it.
     */
    @Override
    public final boolean isSelected() {
        return false;
    }

}

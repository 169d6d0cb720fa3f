/*
 * Immutable event carrying one int index, fixed at construction and read through getIndex.
 */
package com.altevik.testgrader.ui.events;

public final class IndexHolder {

    private final int index;

    public IndexHolder(final int index) {
        this.index = index;
    }

    /**
     * @return the index
     */
    public final int getIndex() {
        return index;
    }

}

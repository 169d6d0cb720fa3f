/*
 * Event built from an old and a new TestModel, with no accessors.
 */
package com.altevik.testgrader.ui.events;

import com.altevik.testgrader.model.TestModel;

public final class ModelPairEvent {

    public ModelPairEvent(TestModel oldValue, TestModel newValue) {
    }

}

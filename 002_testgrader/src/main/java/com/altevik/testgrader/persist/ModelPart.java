package com.altevik.testgrader.persist;

import com.altevik.testgrader.model.TestModel;

/**
 * One saved section of the model. getType lets ModelXml track which sections a file held.
 */
public interface ModelPart {
    ModelPartType getType();

    // Applies this part of the model to the TestModel being built.
    void applyTo(TestModel m);
}

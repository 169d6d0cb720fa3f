/*
 * Builds one saved part from a TestModel; returning null leaves that part out.
 */
package com.altevik.testgrader.persist;

import com.altevik.testgrader.model.TestModel;

public interface ModelPartFactory {
    ModelPart create(TestModel model);
}

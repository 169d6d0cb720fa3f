/*
 * Implemented by each XML element form that can turn itself back into a model input element.
 */
package com.altevik.testgrader.persist.input;

import com.altevik.testgrader.model.inputs.InputElement;

import org.simpleframework.xml.Root;

@Root
public interface InputElemXml {
    InputElement toModel();
}

/*
 * Turns a model input element into its XML form; InputDefnXml0001 keeps one per element type.
 */
package com.altevik.testgrader.persist.input;

import com.altevik.testgrader.model.inputs.InputElement;

public interface InputElemXmlBuilder {
    InputElemXml fromModel(InputElement modelElem);
}

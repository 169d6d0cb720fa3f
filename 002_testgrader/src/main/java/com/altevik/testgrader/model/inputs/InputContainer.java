/*
 * Exposes the input elements an object places on a page, as one array.
 */
package com.altevik.testgrader.model.inputs;

public interface InputContainer {
    public InputElement[] getElements();
}

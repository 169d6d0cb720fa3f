package com.altevik.testgrader.model.inputs;

/**
 * An input value from an answer sheet.
 * <p>
 * Immutable.
 */
public interface InputValue
{
    /**
     * The hash value to use for finding the same sort of input value 
     * by its contents.
     * 
     * @return A hash representing the contents of this value.
     */
    public int contentHash();
}

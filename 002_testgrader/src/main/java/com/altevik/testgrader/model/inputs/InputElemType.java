package com.altevik.testgrader.model.inputs;

/**
 * The possible input types supported.
 */
public enum InputElemType
{
    /**
     * No type.
     */
    NONE,
    /**
     * The ID as a set of boxes.
     */
    ID_BOXES,
    /**
     * The ID as a table.
     */
    ID_TABLE,
    /**
     * A table of answers.
     */
    ANSWER_TABLE,
    /**
     * A box where text is written.
     */
    TEXT_INPUT,
    /**
     * A bar code.
     */
    BAR_CODE,
}

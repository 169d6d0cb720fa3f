package com.altevik.testgrader.newpdf.flex.options;

/**
 * LayoutOptionsBuilder defaults both height and width to FIT_TO_CONTENT.
 */
public enum SizeType {
    /**
     * The size to fit to the contents.
     */
    FIT_TO_CONTENT,
    /**
     * Width and height are fixed already.
     */
    FIXED,
    /**
     * Width and height are derived from the parents size.
     */
    RELATIVE_TO_PARENT
}

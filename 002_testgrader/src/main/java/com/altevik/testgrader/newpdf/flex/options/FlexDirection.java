/*
 * Enumerates the four direction values a LayoutOptions flexDirection setting can hold.
 */
package com.altevik.testgrader.newpdf.flex.options;

public enum FlexDirection {
    ROW,
    ROW_REVERSE,
    COLUMN,
    COLUMN_REVERSE
}

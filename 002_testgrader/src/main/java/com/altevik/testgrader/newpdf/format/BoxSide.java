/*
 * Lists the three box layers a side can belong to: margin, padding, border.
 */
package com.altevik.testgrader.newpdf.format;

public enum BoxSide {
    Margin,
    Padding,
    Border
}

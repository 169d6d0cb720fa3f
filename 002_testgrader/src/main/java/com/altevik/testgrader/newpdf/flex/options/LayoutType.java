/*
 * Enumerates the two layout kinds; LayoutOptionsBuilder defaults to FLEX.
 */
package com.altevik.testgrader.newpdf.flex.options;

public enum LayoutType {
    FLEX, PARAGRAPH
}

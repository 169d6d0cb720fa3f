/*
 * Enumerates the horizontal placements a paragraph's lines can take.
 */
package com.altevik.testgrader.newpdf.format;

public enum Alignment {
    LEFT, RIGHT, CENTER, JUSTIFY
}

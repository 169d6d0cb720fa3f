/*
 * Enumerates the alignment values held by LayoutOptions' alignItems and alignSelf settings.
 */
package com.altevik.testgrader.newpdf.flex.options;

public enum Alignment {
    STRETCH, FLEX_START, FLEX_END, CENTER, BASELINE
}

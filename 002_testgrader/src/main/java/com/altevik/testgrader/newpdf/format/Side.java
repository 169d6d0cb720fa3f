/*
 * Names the four box sides; MarginBuilder.side dispatches on these constants.
 */
package com.altevik.testgrader.newpdf.format;

public enum Side {
    Top, Right, Bottom, Left
}

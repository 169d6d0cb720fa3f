/*
 * Line scan settings: orientations, minimum run length (getOffset) and allowed gap.
 */
package com.altevik.testgrader.omr.lines;

import com.altevik.testgrader.omr.lines.AxisLine.Orientation;

import java.util.EnumSet;

public interface LineSpec {
    
    EnumSet<Orientation> getOrientations();

    int getOffset();
    
    int getGap();
}

package com.altevik.testgrader.layout;

/**
 * Sizes used to place the ID boxes; IdBoxesOptionsBuilder gives its defaults in points.
 */
public interface IdBoxesOptions {
    /**
     * Returns the width of a single ID box. The height of an ID box is the same as the width.
     */
    double getBoxWidth();

    /**
     * Returns an empty margin between the leftmost ID digit and the right border of an ID box.
     */
    double getRightMargin();

    /**
     * Returns the width of a double border separating the ID box from the ID letters and digits
     * immediately to the right of the ID box.
     */
    double getDoubleLineWidth();
}

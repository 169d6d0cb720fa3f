package com.altevik.testgrader.layout;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * Container of starting positions for interactive inputs on an answer sheet.
 */
public interface LayoutSnapshot {
    /**
     * Returns the rectangle of the name text entry field, excluding the label for the field.
     * The rectangle includes the bottom border of the name text entry field, but not its
     * side borders.
     */
    Rectangle2D getNameRect();

    /**
     * Returns the rectangle enclosing the whole ID table.
     */
    Rectangle2D getIdTableBoundingRect();

    /**
     * Returns the coordinates of the ID table corners.
     */
    TableCoords getIdTableCoords();

    /**
     * Returns a rectangle enclosing the ID boxes to the left of the ID letters and digits.
     */
    Rectangle2D getIdBoxesRect();

    /**
     * Returns the ID box sizes; null when a LayoutBuilder built from an InputDefn found no ID
     * boxes.
     */
    IdBoxesOptions getIdBoxesOptions();

    /**
     * Returns the number of answer tables; from an InputDefn this is the number of answer table
     * parts.
     */
    int getNumberOfAnswerTables();

    /**
     * Returns the number of rows in each answer table.
     */
    int[] getRowsPerAnswerTable();

    /**
     * Returns bounding rectangles of all answer tables on this answer sheet, i.e. tables with
     * circles A, B, C, etc.
     */
    List<Rectangle2D> getAnswerTableBBoxes();

    /**
     * Returns the radius of an answer circle: 3.25 when built from a LayoutSource, half the
     * input's circle size otherwise.
     */
    float getAnswerTableCircleRadius();

    /**
     * Returns horizontal space between two circles of an answer table. The same value is used
     * to the right and to the left of the outermost circles defining an answer table.
     */
    float getAnswerTableLeftRightSpace();

    /**
     * Returns the size of an answer sheet page.
     */
    Dimension getPageSize();

    /**
     * Returns the value of the form bar code; 0 unless set on the LayoutBuilder.
     */
    int getFormBarCodeValue();
}

package com.altevik.testgrader.layout;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * Container of starting positions for various elements on an answer sheet, ID coordinates
 * for an answer sheet.
 */
public interface LayoutSource {
    /**
     * Returns the rectangle of the name text entry field, excluding the label for the field.
     * The rectangle includes the bottom border of the name text entry field, but not its
     * side borders.
     */
    Rectangle2D getNameRect();

    /**
     * Returns the rectangle enclosing the whole ID table, after any room taken by ID boxes at its
     * left.
     */
    Rectangle2D getIdTableBoundingRect();

    /**
     * Returns a rectangle enclosing the ID boxes to the left of the ID letters and digits.
     */
    Rectangle2D getIdBoxesRect();

    /**
     * Returns the ID box sizes used to place the ID boxes rectangle.
     */
    IdBoxesOptions getIdBoxesOptions();

    /**
     * Returns how many answer tables the rows are split across.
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
     * Returns the size of the paper the sheet is laid out for.
     */
    Dimension getPageSize();

    /**
     * Returns coordinates of corners of the ID table.
     */
    TableCoords getIdTableCoords();
}

/*
 * Holds one finished answer-sheet layout as read-only values, built by LayoutBuilder, that it
 * reports through LayoutSnapshot. It compares and hashes by value across every field, so two
 * layouts built from the same inputs are equal. The constructor stores its arguments without
 * copying and the getters return those same objects. Callers must therefore not modify the
 * rectangles, list or array they pass in or get back, or the snapshot, its equality and its hash
 * will change.
 */
package com.altevik.testgrader.layout;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.List;

public final class LayoutManagerCore implements LayoutSnapshot {
    private final Rectangle2D nameRect;
    private final Rectangle2D idTableBoundingRect;
    /**
     * Null when the sheet has no ID boxes, and the same holds for idBoxesOptions.
     */
    private final Rectangle2D idBoxesRect;
    private final IdBoxesOptions idBoxesOptions;
    private final int numberOfAnswerTables;
    /**
     * Never null when built by LayoutBuilder, which replaces null with an empty array.
     */
    private final int[] rowsPerAnswerTable;
    private final List<Rectangle2D> answerTableBBoxes;
    /**
     * Its units depend on the source: thousandths from an InputDefn, as given from a LayoutSource.
     */
    private final Dimension pageSize;
    private final float answerTableCircleRadius;
    private final float answerTableLeftRightSpace;
    private final TableCoords idTableCoords;
    private final int formBarCodeValue;

    public LayoutManagerCore(final Rectangle2D nameRect, final Rectangle2D idTableBoundingRect,
            final Rectangle2D idBoxesRect, final IdBoxesOptions idBoxesOptions, final int numberOfAnswerTables,
            final int[] rowsPerAnswerTable, final List<Rectangle2D> answerTableBBoxes,
            final Dimension pageSize, float answerTableCircleRadius,
            float answerTableLeftRightSpace, TableCoords idTableCoords, final int formBarCodeValue) {
        this.nameRect = nameRect;
        this.idTableBoundingRect = idTableBoundingRect;
        this.idBoxesRect = idBoxesRect;
        this.idBoxesOptions = idBoxesOptions;
        this.numberOfAnswerTables = numberOfAnswerTables;
        // Stored by reference, so changes to the passed array show through getRowsPerAnswerTable.
        this.rowsPerAnswerTable = rowsPerAnswerTable;
        this.answerTableBBoxes = answerTableBBoxes;
        this.pageSize = pageSize;
        this.answerTableCircleRadius = answerTableCircleRadius;
        this.answerTableLeftRightSpace = answerTableLeftRightSpace;
        this.idTableCoords = idTableCoords;
        this.formBarCodeValue = formBarCodeValue;
    }

    @Override
    public final Rectangle2D getNameRect() {
        return nameRect;
    }

    @Override
    public final Rectangle2D getIdTableBoundingRect() {
        return idTableBoundingRect;
    }

    @Override
    public final Rectangle2D getIdBoxesRect() {
        return idBoxesRect;
    }

    @Override
    public final IdBoxesOptions getIdBoxesOptions() {
        return idBoxesOptions;
    }

    @Override
    public final int getNumberOfAnswerTables() {
        return numberOfAnswerTables;
    }

    @Override
    public final int[] getRowsPerAnswerTable() {
        // Returns the internal array itself, not a copy.
        return rowsPerAnswerTable;
    }

    @Override
    public final List<Rectangle2D> getAnswerTableBBoxes() {
        return answerTableBBoxes;
    }

    @Override
    public final Dimension getPageSize() {
        return pageSize;
    }

    @Override
    public final float getAnswerTableCircleRadius() {
        return answerTableCircleRadius;
    }

    @Override
    public final float getAnswerTableLeftRightSpace() {
        return answerTableLeftRightSpace;
    }

    @Override
    public final TableCoords getIdTableCoords() {
        return idTableCoords;
    }

    @Override
    public final int getFormBarCodeValue() {
        return formBarCodeValue;
    }

    /**
     * Uses exactly the fields that equals compares, so equal snapshots always hash alike. Null
     * references contribute 0.
     */
    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((answerTableBBoxes == null) ? 0 : answerTableBBoxes.hashCode());
        // Hashes floats by their bit patterns, matching the bitwise comparison in equals.
        result = prime * result + Float.floatToIntBits(answerTableCircleRadius);
        result = prime * result + Float.floatToIntBits(answerTableLeftRightSpace);
        result = prime * result + formBarCodeValue;
        result = prime * result + ((idBoxesOptions == null) ? 0 : idBoxesOptions.hashCode());
        result = prime * result + ((idBoxesRect == null) ? 0 : idBoxesRect.hashCode());
        result = prime * result + ((idTableBoundingRect == null) ? 0 : idTableBoundingRect.hashCode());
        result = prime * result + ((idTableCoords == null) ? 0 : idTableCoords.hashCode());
        result = prime * result + ((nameRect == null) ? 0 : nameRect.hashCode());
        result = prime * result + numberOfAnswerTables;
        result = prime * result + ((pageSize == null) ? 0 : pageSize.hashCode());
        // Hashes the array by content, so equal row counts give equal hashes.
        result = prime * result + Arrays.hashCode(rowsPerAnswerTable);
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof LayoutManagerCore))
            return false;
        LayoutManagerCore other = (LayoutManagerCore) obj;
        // List equality compares the rectangles pairwise in order, using Rectangle2D's coordinate
        // comparison.
        if (answerTableBBoxes == null) {
            if (other.answerTableBBoxes != null)
                return false;
        } else if (!answerTableBBoxes.equals(other.answerTableBBoxes))
            return false;
        // Comparing bits makes NaN equal to NaN and treats 0.0 and -0.0 as different.
        if (Float.floatToIntBits(answerTableCircleRadius) != Float.floatToIntBits(other.answerTableCircleRadius))
            return false;
        if (Float.floatToIntBits(answerTableLeftRightSpace) != Float.floatToIntBits(other.answerTableLeftRightSpace))
            return false;
        if (formBarCodeValue != other.formBarCodeValue)
            return false;
        // The builder always wraps options in ImmutableIdBoxesOptions, whose equals only accepts
        // that class.
        if (idBoxesOptions == null) {
            if (other.idBoxesOptions != null)
                return false;
        } else if (!idBoxesOptions.equals(other.idBoxesOptions))
            return false;
        if (idBoxesRect == null) {
            if (other.idBoxesRect != null)
                return false;
        } else if (!idBoxesRect.equals(other.idBoxesRect))
            return false;
        if (idTableBoundingRect == null) {
            if (other.idTableBoundingRect != null)
                return false;
        } else if (!idTableBoundingRect.equals(other.idTableBoundingRect))
            return false;
        // The result depends on TableCoords' own equals.
        if (idTableCoords == null) {
            if (other.idTableCoords != null)
                return false;
        } else if (!idTableCoords.equals(other.idTableCoords))
            return false;
        if (nameRect == null) {
            if (other.nameRect != null)
                return false;
        } else if (!nameRect.equals(other.nameRect))
            return false;
        if (numberOfAnswerTables != other.numberOfAnswerTables)
            return false;
        if (pageSize == null) {
            if (other.pageSize != null)
                return false;
        } else if (!pageSize.equals(other.pageSize))
            return false;
        // Compares row counts element by element; two null arrays are also equal.
        if (!Arrays.equals(rowsPerAnswerTable, other.rowsPerAnswerTable))
            return false;
        return true;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("LayoutManagerCore [nameRect=");
        builder.append(nameRect);
        builder.append(", idTableBoundingRect=");
        builder.append(idTableBoundingRect);
        builder.append(", idBoxesRect=");
        builder.append(idBoxesRect);
        builder.append(", idBoxesOptions=");
        builder.append(idBoxesOptions);
        builder.append(", numberOfAnswerTables=");
        builder.append(numberOfAnswerTables);
        builder.append(", rowsPerAnswerTable=");
        // Prints the array contents rather than the array's identity.
        builder.append(Arrays.toString(rowsPerAnswerTable));
        builder.append(", answerTableBBoxes=");
        builder.append(answerTableBBoxes);
        builder.append(", pageSize=");
        builder.append(pageSize);
        builder.append(", answerTableCircleRadius=");
        builder.append(answerTableCircleRadius);
        builder.append(", answerTableLeftRightSpace=");
        builder.append(answerTableLeftRightSpace);
        builder.append(", idTableCoords=");
        builder.append(idTableCoords);
        builder.append(", formBarCodeValue=");
        builder.append(formBarCodeValue);
        builder.append("]");
        return builder.toString();
    }

}

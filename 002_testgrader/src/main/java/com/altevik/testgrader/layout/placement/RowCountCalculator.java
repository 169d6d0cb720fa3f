/*
 * Computes how many rows a sheet needs. The count is the id rows, plus one when the id type uses
 * boxes, plus the largest part of the question split that computeOffset chooses, minus one when
 * there are fewer than 2 columns. During construction, computeOffset also records in chosenIndex
 * which split (1 to 4 parts) won, or 1 when there is a single question.
 */
package com.altevik.testgrader.layout.placement;

import com.altevik.testgrader.layout.TableLayouts;
import com.altevik.testgrader.model.AnswerSheetDefinition;

public final class RowCountCalculator {

    private final int rowCount;

    private int chosenIndex;

    private int columns;

    public RowCountCalculator(AnswerSheetDefinition defn, int columns) {
        this.columns = columns;

        int idRowCount = 0;
        if (defn.getIdType().usesBoxes()) {
            ++idRowCount;
        }
        idRowCount += defn.getNumberOfIdRows();
        int rowCount = idRowCount + computeOffset(defn, idRowCount);
        this.rowCount = rowCount - (this.columns < 2 ? 1 : 0);
    }

    public RowCountCalculator(AnswerSheetDefinition defn) {
        this(defn, TableLayouts.getRowSpacing(defn));
    }

    public final int getRowCount() {
        return rowCount;
    }

    public final int getChosenIndex() {
        return chosenIndex;
    }

    public final int getColumns() {
        return columns;
    }

    // picks the split of the questions (1 to 4 parts) whose row count best fills the space left by the id rows
    private int computeOffset(AnswerSheetDefinition defn, int idRowCount) {
        final int nQuestions = defn.getNumberOfQuestions();
        if (nQuestions == 1) {
            chosenIndex = 1;
            return 1;
        }

        int nRows[] = new int[4];
        for (int i = 1; i <= 4; ++i) {
            nRows[i - 1] = TableLayouts.splitEvenly(nQuestions, i)[0];
        }

        // Each split is scored as |255 - 10*idRowCount - 10*largestPart|, and ties go to the later
        // split. For example, 40 questions with idRowCount 11 give parts 40, 20, 14 and 10 with
        // scores 255, 55, 5 and 45, so chosenIndex is 3 and 14 is returned.
        int minVal = Math.abs(255 - idRowCount * 10
                - 10 * nRows[0]);
        int minValIndex = 0;
        for (int i = 1; i < 4; ++i) {
            int z = Math.abs(255 - idRowCount * 10
                    - 10 * nRows[i]);
            if (z <= minVal) {
                minValIndex = i;
                minVal = z;
            }
        }
        chosenIndex = minValIndex + 1;
        return nRows[minValIndex];
    }

}

/*
 * Computes fixed page positions for an answer sheet's name field, ID table, optional ID boxes,
 * barcode strip and answer tables, using the sheet definition, a PageLayout and the number of
 * answer rows; subclasses supply getNumberOfAnswerTables. The left margin shifts only for A4. It
 * places the name rectangle, and the name rectangle anchors the ID table. The ID table's height
 * and its count of used rows give a vertical offset that moves the answer tables and the barcode
 * strip together. Rectangles are rebuilt on every call and never cached, so each call reflects the
 * current inputs.
 */
package com.altevik.testgrader.layout;

import com.altevik.testgrader.model.AnswerSheetDefinition;
import com.altevik.testgrader.model.IdType;
import com.altevik.testgrader.model.PaperSize;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.pdfcontent.PageLayout;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.common.PDRectangle;

/**
 * Common logic shared between layout sources.
 */
public abstract class BaseLayout implements LayoutSource {

    /**
     * Supplies the question count, choice count, ID type, paper size and ID-box flag that every
     * position below depends on.
     */
    private final AnswerSheetDefinition setup;
    private final PageLayout layoutOptions;
    /**
     * Always the builder defaults, since the constructor never takes options; the ID-box widths
     * used below come from here.
     */
    private final ImmutableIdBoxesOptions idBoxesOptions;
    /**
     * Number of rows to lay out, which may differ from the definition's question count;
     * getRowsPerAnswerTable reconciles the two.
     */
    private final int answerCount;

    protected BaseLayout(
            final AnswerSheetDefinition setup,
            final PageLayout layoutOptions,
            final int answerCount) {
        this.setup = setup;
        this.layoutOptions = layoutOptions;
        this.idBoxesOptions = new IdBoxesOptionsBuilder().build();
        this.answerCount = answerCount;
    }

    @Override
    public List<Rectangle2D> getAnswerTableBBoxes() {
        final float yOffset = getYOffset();
        final int[] rowsPerTable = getRowsPerAnswerTable();
        final int choiceCount = setup.getNumberOfChoices();
        final List<Rectangle2D> result = new ArrayList<>();
        // This is 0 for non-A4 paper and the A4 margin reduction otherwise, so table0x0 below
        // always equals getLeftMargin().
        final double leftMargin = 72.0 - getLeftMargin();

        final double table0x0 = 72.0 - leftMargin;
        final double oneRowHeight = getRowHeight() / 1000.0;
        // Each row adds 13.3542 to the height. For example, 20 rows give 267.084 plus the header
        // row height.
        final double table0Height = oneRowHeight + 13.3542 * rowsPerTable[0];
        // Keeps each table's bottom edge at 446 before yOffset, so tables with fewer rows start
        // lower and all tables end level.
        final double table0y0 = 110.0 + (336.0 - table0Height);
        PageLayout.getMargin();
        // With 5 choices this gives 30 + 85 = 115. With four tables and 5 choices it gives 30 +
        // 76.5 = 106.5.
        final double singleTableWidth = 30.0 + 17.0 * choiceCount
                * (getNumberOfAnswerTables() == 4 && choiceCount == 5 ? 0.9 : 1);
        final Rectangle2D.Double table0BBox = new Rectangle2D.Double(table0x0, table0y0, singleTableWidth, table0Height);
        table0BBox.y += yOffset;
        result.add(table0BBox);
        if (rowsPerTable.length >= 2) {
            final double table1x0 = 257.1 - leftMargin;
            final double table1y0 = table0y0;
            // Mirrors table0x0 about table1x0. On non-A4 paper this is 2 * 257.1 - 72 = 442.2.
            final double table1x1 = table1x0 + (table1x0 - table0x0);
            final Rectangle2D.Double table1BBox =
                    new Rectangle2D.Double(table1x0 - (singleTableWidth - (49+49)) / 2.,
                                           table1y0, singleTableWidth, table0Height);
            table1BBox.y += yOffset;
            result.add(table1BBox);

            if (rowsPerTable.length >= 3) {
                // Puts table 2's right edge at table1x1 + 98.
                final double table2x0 = table1x1 - (singleTableWidth - (49+49));
                final double table2Height = 13.3542 * rowsPerTable[2] + oneRowHeight;
                final double table2y0 = 110.0 + (336.0 - table2Height);
                final Rectangle2D.Double table2BBox =
                        new Rectangle2D.Double(table2x0, table2y0, singleTableWidth, table2Height);
                table2BBox.y += yOffset;
                result.add(table2BBox);

                if (rowsPerTable.length >= 4) {
                    // Simplifies to table1x1 - (width - 98), the same x as table 2; the four-table
                    // pass below spreads them apart.
                    final double table3x0 = table1x0 + (table1x1 - table1x0) - (singleTableWidth - (49+49));
                    final double table3Height = 13.3542 * rowsPerTable[3] + oneRowHeight;
                    final double table3y0 = 110.0 + (336.0 - table3Height);
                    final Rectangle2D.Double table3BBox =
                            new Rectangle2D.Double(table3x0, table3y0, singleTableWidth, table3Height);
                    table3BBox.y += yOffset;
                    result.add(table3BBox);
                }
            }
        }

        // A final pass aligns tables to other page elements. A three-table result matches no
        // branch and keeps the x values computed above.
        if (result.size() == 1) {
            // single table
            final Rectangle2D.Double singleTable = (Rectangle2D.Double) result.get(0);
            // Align the answer rectangle with the upper ID digits rectangle
            // or the upper letters/digits rectangle
            final Rectangle2D topAreaRect = getIdTableBoundingRect();
            // NUMBERS_ONLY right-aligns the table with the ID area, LETTERS_ONLY centres it under
            // the barcode strip, and ALPHANUMERIC centres it on the ID area.
            switch (setup.getIdType()) {
            case NUMBERS_ONLY:
                singleTable.x = topAreaRect.getMaxX() - singleTable.width;
                break;
            case LETTERS_ONLY:
                singleTable.x = getBarcodeRect(getPdfPageRect()).getCenterX() - singleTable.width / 2.0;
                break;
            case ALPHANUMERIC:
                singleTable.x = topAreaRect.getCenterX() - singleTable.width / 2.0;
                break;
            default:
                // leaving default single table's position unchanged
                break;
            }
        } else if (result.size() == 2) {
            // two tables stacked horizontally
            final Rectangle2D.Double left = (Rectangle2D.Double) result.get(0);
            left.x = getNameRect().getMinX();

            final Rectangle2D.Double right = (Rectangle2D.Double) result.get(1);
            final Rectangle2D bcode = getBarcodeRect(getPdfPageRect());
            // Equal gaps before and after the right table within the span from the left table's
            // right edge to the barcode strip's right edge.
            final double xMargin = (bcode.getMaxX() - left.getMaxX() - right.width) / 2.0;
            right.x = left.getMaxX() + xMargin;
        } else if (result.size() == 4) {
            // two tables stacked horizontally on two rows
            final Rectangle2D.Double rect0 = (Rectangle2D.Double) result.get(0);
            final Rectangle2D.Double rect1 = (Rectangle2D.Double) result.get(1);
            final Rectangle2D.Double rect2 = (Rectangle2D.Double) result.get(2);
            final Rectangle2D.Double rect3 = (Rectangle2D.Double) result.get(3);
            final double x0 = rect0.getMinX();
            final double x1 = rect3.getMaxX();
            // Keeps the first and last tables fixed and spaces all four evenly. This relies on all
            // four sharing singleTableWidth.
            final double xMargin = (x1 - x0 - 4 * rect0.width) / 3.0;
            rect1.x = rect0.getMaxX() + xMargin;
            rect2.x = rect3.getMinX() - rect3.width - xMargin;
        }

        return result;
    }

    /**
     * Read as thousandths by getAnswerTableBBoxes, which divides it by 1000.
     */
    public int getRowHeight() {
        return layoutOptions.getPageWidth();
    }

    @Override
    public final int[] getRowsPerAnswerTable() {
        final int questionCount = setup.getNumberOfQuestions();
        final int maxAllowedDifference = 3;
        // Applies only when there are more than 10 questions and answerCount is within 3 of them.
        // For example, 50 questions and 52 answer rows split 50 and then add 2 to the last table,
        // while 10 questions always take the else branch.
        if (Math.abs(questionCount - answerCount) <= maxAllowedDifference && questionCount > 10) {
            final int[] rowsPerTable = distributeRows(questionCount);
            // Add excess rows to the last table.
            rowsPerTable[rowsPerTable.length - 1] += answerCount - questionCount;
            assert rowsPerTable[rowsPerTable.length - 1] >= 0;
            return rowsPerTable;
        } else {
            return distributeRows(answerCount);
        }
    }

    /**
     * The parameter shadows the field, so callers choose which count is split.
     */
    private int[] distributeRows(final int answerCount) {
        final int numberOfAnswerTables = this.getNumberOfAnswerTables();
        return TableLayouts.splitEvenly(answerCount, numberOfAnswerTables);
    }

    @Override
    public Rectangle2D getIdTableBoundingRect() {
        final AnswerSheetDefinition setup = this.setup;
        final ImmutableIdBoxesOptions options = this.idBoxesOptions;
        // With ID boxes the ID table starts further right by the total box width; without them the
        // offset is 0.
        final double idBoxesWidth = (setup != null && setup.isUseIdBoxes()) ? ExamUtils.totalBoxWidth(options) : 0.0;
        final Rectangle2D nameRect = getNameRect();
        
        // Alphanumeric IDs use a fixed 107.5-high band starting at y 506.5 and ending at the name
        // field's right edge.
        if (setup.getIdType().isAlphanumeric()) {
            final double dx0 = getLeftMargin() + idBoxesWidth;
            final double dx1 = nameRect.getMaxX();
			return new Rectangle2D.Double(
					dx0,
					506.5,
					dx1 - dx0,
					5.0 * 2 * 10.75);
        } else {
            // one row
            final double dx0 = nameRect.getX() + idBoxesWidth;
            final double dx1;
            if (setup.getIdType() == IdType.LETTERS_ONLY) {
                dx1 = nameRect.getMaxX();
            }
            else {
            	// We have width adjustments depending on how many answer tables
                // are on the page:
                if (this.getNumberOfAnswerTables() == 1) {
                    // dx1 is absolute while dx0 includes idBoxesWidth, so the box width cancels in
                    // the width. On non-A4 paper with one table, the width is 348 - 170.75 =
                    // 177.25.
                    dx1 = idBoxesWidth + 348.0;
                } else {
                    dx1 = idBoxesWidth + 328.0;
                }  
            }
            final double dy0 = 491 + getTableSpacing() / 1000.0;
            final double dy1 = 625;
            return new Rectangle2D.Double(
                    dx0,
                    dy0,
                    dx1 - dx0,
                    dy1 - dy0);
        }
    }

    @Override
    public TableCoords getIdTableCoords() {
        final Rectangle2D bbox = getIdTableBoundingRect();
        final float x0 = (float) bbox.getX();
        final float x1 = (float) bbox.getMaxX();
        final float y0 = (float) bbox.getY();
        final float y1bottom = (float) bbox.getMaxY();
        // The bottom strip of height tableSpacing/1000 is left out of the row area.
        final float y1 = (float)(y1bottom - getTableSpacing() / 1000.0);
        final int rows = setup.getNumberOfIdRows();
        final int cols = setup.getIdCharCount();

        // The row area holds 9 row slots. Only the bottom `rows` slots are used, so 9 rows start
        // at y0 and fewer rows start lower.
        return new TableCoords(x0, x0, x1, y1 - (float) (y1 - y0) / 9.0f * rows,
                y1, y1bottom, rows, 0, cols);
    }

    @Override
    public final Rectangle2D getIdBoxesRect() {
        // Returns null when the sheet has no ID boxes, so callers must handle a null result.
        if (!setup.isUseIdBoxes()) {
            return null;
        }
        final TableCoords coords = getIdTableCoords();
        // Starts one total box width left of the ID table's x0 and spans the ID table's vertical
        // extent.
        final Rectangle2D rawIdBoxesRect = new Rectangle2D.Double(
                coords.getX0() - ExamUtils.totalBoxWidth(idBoxesOptions),
                coords.getY0(),
                idBoxesOptions.getBoxWidth(),
                coords.getY1() - coords.getY0());
        return rawIdBoxesRect;
    }

    @Override
    public final IdBoxesOptions getIdBoxesOptions() {
        return idBoxesOptions;
    }

    private float getYOffset() {
        final double _5 = setup.getIdType() != IdType.ALPHANUMERIC ? 5 : 0;
        final int numberOfIdRows = setup.getNumberOfIdRows();
        final Rectangle2D bbox = getIdTableBoundingRect();
        final float y0 = (float) bbox.getY();
        final float y1bottom = (float) bbox.getMaxY();
        final float y1 = (float) (y1bottom - getTableSpacing() / 1000.0);
        // Shifts by the height of the unused ID row slots. For example, a non-alphanumeric sheet
        // with 9 rows gets 5 + 0 - 2 = 3.
        return (float) (_5 + (y1 - y0) / 9.0f * (9 - numberOfIdRows) + -2.0);
    }

    /**
     * Read as thousandths; callers divide it by 1000.
     */
    public int getTableSpacing() {
        return layoutOptions.getPageHeight();
    }

    @Override
    public Rectangle2D getNameRect() {
        // The name field is fixed at 370.25 by 19 and starts 98.75 right of the margin.
        final double x = getLeftMargin() + 98.75;
        final double y = 645.25;
        final double width = 370.25;
        final double height = 19.0;
        return new Rectangle2D.Double(x, y, width, height);
    }

    public Rectangle2D getAnswerTableRect(final PDRectangle pageRect) {
        final double leftMargin = getLeftMargin() - 6.5;
        final double y = 685.25;
        final double height = 18.75;
        // Insets both sides by the same amount, so the strip is centred on the page width.
        return new Rectangle2D.Double(leftMargin, y, pageRect.getWidth() - 2*leftMargin, height);
    }

    /**
     * @param pageRect - the rectangle of the blank, not the rectangle of the answer table 
     */
    public Rectangle2D getBarcodeRect(final PDRectangle pageRect) {
        final Rectangle2D tableRect = getAnswerTableRect(pageRect);
        final float yOffset = getYOffset();
        // Starts at y 465.5 before the offset, so it moves with the answer tables; only the page
        // width comes from pageRect.
        final Rectangle2D.Double result = new Rectangle2D.Double(
                tableRect.getX(), (595-63.0-66.5),
                tableRect.getWidth(), tableRect.getHeight());
        result.y += yOffset;
        return result;
    }

    private double getLeftMargin() {
        // Works in thousandths: 72000 is 72.0 after the division, and A4 subtracts a margin in the
        // same unit.
        int left = 72000;
        if (setup.getPaperSize() == PaperSize.A4) {
            // This is the pdf.tools PageLayout, not the imported pdfcontent PageLayout.
            left -= com.altevik.testgrader.pdf.tools.PageLayout.getLeftMargin();
        }
        return left / 1000.0;
    }

    private PDRectangle getPdfPageRect() {
        return setup.getPaperSize().toPDRectangle();
    }

    @Override
    public final Dimension getPageSize() {
        return setup.getPaperSize().getSize();
    }

}

/*
 * Sizes and places the multiple-choice answer tables for a fixed number of questions and choices.
 * The constructor builds a BubbleLayout from a sheet spec with choiceCount labels and questions
 * 1..questionCount, and uses it only to get the narrowest and the stretched width of one table.
 * computeHeight answers "how tall for this width", and layoutTables turns a rectangle into one
 * TableCoords per side-by-side table. Both methods read the same format values and depend on no
 * state beyond what the constructor sets.
 */
package com.altevik.testgrader.newpdf.flex;

import com.altevik.testgrader.layout.TableCoords;
import com.altevik.testgrader.layout.TableLayouts;
import com.altevik.testgrader.model.AnswerSheetDefinition;
import com.altevik.testgrader.newpdf.flex.choice.BubbleLayout;
import com.altevik.testgrader.newpdf.format.Margin;
import com.altevik.testgrader.newpdf.formats.BubbleFormat;
import com.altevik.testgrader.newpdf.formats.BubbleTableFormat;
import com.altevik.testgrader.newpdf.formats.ColTitleFormat;
import com.altevik.testgrader.newpdf.formats.RowTitleFormat;
import com.altevik.testgrader.newpdf.parse.TagNode;
import com.altevik.testgrader.pdf.gensheet.SheetFormats;
import com.altevik.testgrader.pdf.gensheet.SheetSpecBuilder;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;

/**
 * Computes the height and the placement of the multiple-choice answer tables.
 */
public final class AnswerTableLayout {

	private final TagNode<?> node;
	private final int questionCount;
	private final int choiceCount;
	private final SheetFormats tableFormats;
	private final BubbleTableFormat tableFormat;
	private final ColTitleFormat colTitleFormat;
	private final RowTitleFormat rowTitleFormat;
	private final BubbleFormat bubbleFormat;
	private final BubbleLayout tableSizer;

	public AnswerTableLayout(
			TagNode<?> node,
			int questionCount,
			int choiceCount,
			SheetFormats tableFormats) {
		// Zero or negative counts are rejected here, so both layout methods can always assume at
		// least one question and one choice.
		if (questionCount <= 0 || choiceCount <= 0) {
			throw new IllegalArgumentException(
					"Invalid number of questions or number of choices is specified.");
		}
		this.node = node;
		this.questionCount = questionCount;
		this.choiceCount = choiceCount;
		this.tableFormats = tableFormats;
		this.tableFormat = tableFormats.getBubbleTable();
		this.colTitleFormat = tableFormats.getColTitle();
		this.rowTitleFormat = tableFormats.getRowTitle();
		this.bubbleFormat = tableFormats.getBubble();
		SheetSpecBuilder specBuilder = new SheetSpecBuilder();
		// The labels are the first choiceCount entries of the shared character list, and numbers
		// run 1..questionCount, so the sizer measures a table with the real choice count.
		specBuilder.setLabels(Arrays.copyOf(AnswerSheetDefinition.ALPHANUMERIC_CHARS, choiceCount));
		specBuilder.setNumberRange(1, questionCount);
		this.tableSizer = new BubbleLayout(specBuilder.build(), this.tableFormats);
	}

	/**
	 * Computes the height needed to lay out all questions within the given width.
	 */
	public double computeHeight(double availWidth) throws LayoutOverflowException {
		final double singleWidth = tableSizer.getTotalWidth();
		// A single table that is narrower than the space is the minimum layout; if even one does
		// not fit, no arrangement can.
		if (singleWidth > availWidth) {
			throw new LayoutOverflowException(node,
					"Unable to fit answer tables: tables are too wide for available space.");
		}
		final double bubbleHeight = bubbleFormat.getRadius().getValue();
		final Margin marginAroundBubbles = tableFormat.getMarginAroundBubbles();
		final double rowPadding = marginAroundBubbles.getTop() + marginAroundBubbles.getBottom();
		final double rowSeparator = tableFormat.getInnerLine().getThickness();
		final double tableBorder = tableFormat.getOuterLine().getThickness();
		final double tableSeparator = tableFormat.getMinSpaceBetweenTables().getValue();
		final double questionHeight = (bubbleHeight * 2.0) + rowPadding;
		final double colTitleHeight = colTitleFormat.getHeight().getValue();
		// The first table takes singleWidth and each further one takes singleWidth plus a
		// separator. For example, singleWidth 100, availWidth 350 and separator 20 give 1 +
		// floor(250 / 120) = 3 tables.
		final int innerTableCount = 1
				+ (int) Math.floor((availWidth - singleWidth) / (singleWidth + tableSeparator));
		// This is the ceiling of questions per table: 10 questions over 3 tables give (10 + 2) / 3
		// = 4 rows.
		final int rows = (questionCount + innerTableCount - 1) / innerTableCount;
		// The height is the column-title band plus three outer-line thicknesses plus the rows,
		// with one inner separator between each pair of rows, so 4 rows add 3 separators.
		final double tableHeight = colTitleHeight + (tableBorder * 3.0) + (rows * questionHeight)
				+ ((rows - 1) * rowSeparator);
		return tableHeight;
	}

	@SneakyThrows
	public List<TableCoords> layoutTables(Rectangle2D bounds) {

		final double singleWidth = tableSizer.getTotalWidth();
		if (singleWidth > bounds.getWidth()) {
			throw new LayoutOverflowException(node,
					"Unable to fit answer tables: tables are too wide for available space.");
		}
		final double bubbleHeight = bubbleFormat.getRadius().getValue();
		final Margin marginAroundBubbles = tableFormat.getMarginAroundBubbles();
		final double rowPadding = marginAroundBubbles.getTop() + marginAroundBubbles.getBottom();
		final double rowSeparator = tableFormat.getInnerLine().getThickness();
		final double tableBorder = tableFormat.getOuterLine().getThickness();
		final double tableSeparator = tableFormat.getMinSpaceBetweenTables().getValue();
		final double colTitleHeight = colTitleFormat.getHeight().getValue();
		final double rowTitleWidth = rowTitleFormat.getWidth().getValue();

		final int maxColumns = 1
				+ (int) Math.floor((bounds.getWidth() - singleWidth) / (singleWidth + tableSeparator));
		// Unlike computeHeight, a row here includes its separator. Adding one rowSeparator back to
		// rowsSpace makes up for the last row, which has none, so floor(rowsSpace / maxRowHeight)
		// is the exact number of rows that fit.
		final double maxRowHeight = rowSeparator + (bubbleHeight * 2.0) + rowPadding;
		final double rowsSpace = bounds.getHeight() - colTitleHeight - (tableBorder * 3.0) + rowSeparator;
		final int maxRows = (int) Math.floor(rowsSpace / maxRowHeight);
		if (maxRows == 0) {
			// no rows can fit in the available height
			return Collections.emptyList();
		}
		// The number of tables needed if every table is filled to maxRows; for example, 20
		// questions with 8 rows each need 3.
		final int equivColumns = (questionCount + maxRows - 1) / maxRows;
		int columnCount;
		// A preferred table count is honoured only if it both fits across the width and leaves no
		// table taller than maxRows. Otherwise the count is the smaller of what fits and what is
		// needed.
		if (tableFormat.isPreferNumTablesSpecified() && tableFormat.getPreferNumTables() <= maxColumns
				&& tableFormat.getPreferNumTables() >= equivColumns) {
			columnCount = tableFormat.getPreferNumTables();
		} else {
			columnCount = Math.min(maxColumns, equivColumns);
		}

		// Find column width
		final double smallestColWidth = tableSizer.getTotalWidth();
		final double largestColWidth = tableSizer.getTotalStretchedWidth();
		double w;
		double colWidth;
		if (largestColWidth <= smallestColWidth) {
			colWidth = smallestColWidth;
		} else {
			// The widest column needs this much space
			w = largestColWidth;
			// d is the width left for each column after every table gets its minimum width and
			// every gap its minimum spacing. For example, width 500, three columns of 100 and gap
			// 20 give d = (500 - 300 - 40) / 3 ≈ 53.3, so a column grows to 153.3 unless the
			// stretched width is smaller.
			double d = (bounds.getWidth() - (smallestColWidth * columnCount)
					- ((columnCount - 1) * tableFormat.getMinSpaceBetweenTables().getValue()))
					/ columnCount;
			colWidth = (d <= 0.0) ? smallestColWidth : Math.min(smallestColWidth + d, w);
		}
		// Find horizontal offsets for all tables
		double[] horzOffsets = new double[columnCount];
		// columnCount is never 0
		if (columnCount == 1) {
			// A single table is centred in the bounds.
			horzOffsets[0] = (bounds.getWidth() - colWidth) / 2;
		} else {
			double freeSpace = bounds.getWidth() - (columnCount * colWidth);
			// The free space is tested against 0.65 of a column width in this order: gaps only
			// between tables, gaps split as half-gaps at both edges, equal gaps at the edges and
			// between tables, and finally a fixed gap with the whole group centred.
			if (freeSpace / (columnCount - 1) < (0.65 * colWidth)) {
				// Horizontal spreading
				horzOffsets(horzOffsets, 0, colWidth, freeSpace / (columnCount - 1));
			} else {
				if (freeSpace / columnCount < (0.65 * colWidth)) {
					// Horizontally centered on the page, with gaps from edges
					horzOffsets(horzOffsets, freeSpace / columnCount / 2d, colWidth,
							freeSpace / columnCount);
				} else {
					// Gaps between the tables and on both ends
					if (freeSpace / (columnCount + 1) < (0.65 * colWidth)) {
						double h = freeSpace / (columnCount + 1);
						horzOffsets(horzOffsets, h, colWidth, h);
					} else {
						// In the last case the gap is 0.425 of a column width, but never below the
						// minimum spacing. For example, width 500 and two columns of 100 give free
						// space 300, which fails all three earlier tests; the gap is 42.5 and the
						// first offset is (300 - 42.5) / 2 = 128.75.
						double g = Math.max(0.425 * colWidth, tableFormat.getMinSpaceBetweenTables().getValue());
						horzOffsets(horzOffsets, (freeSpace - (g * (columnCount - 1))) / 2d, colWidth, g);
					}
				}
			}
		}

		// Distribute the questions over the tables
		int[] questionCounts = TableLayouts.splitEvenly(questionCount, columnCount);

		// Calculate all bounds
		List<TableCoords> result = new ArrayList<>();
		// This is the zero-based index of the first question in the current table. It advances by
		// each table's row count, so the tables cover consecutive runs of questions.
		int questionNumber = 0;
		for (int i = 0; i < columnCount; i++) {
			// Questions comprising this table
			final int tableRows = questionCounts[i];

			final float left, bubbleLeft, right, top, titleBottom, bottom;
			// Horizontal edges are inset by half the outer line thickness. The bubble area starts
			// after the row-title column and a full border width.
			left = (float) (bounds.getX() + horzOffsets[i] + (tableBorder / 2d));
			bubbleLeft = (float) (left + rowTitleWidth + tableBorder);
			right = (float) (left + colWidth - tableBorder);
			// Each table is anchored at the bounds' maximum y and extends toward smaller y: first
			// the column-title band, then tableRows rows of maxRowHeight each.
			bottom = (float) (bounds.getMaxY() - (tableBorder / 2d));
			titleBottom = (float) (bottom - colTitleHeight - tableBorder);
			top = (float) (titleBottom - (tableRows * maxRowHeight) - tableBorder);
			result.add(new TableCoords(left, bubbleLeft, right, top, titleBottom,
					bottom, tableRows, questionNumber, choiceCount));
			questionNumber = questionNumber + tableRows;
		}
		return result;
	}

	/**
	 * Fills the offsets from the start value y, stepping by one column width plus spacing each
	 * time. For example, y 10, w 100 and spacing 20 give 10, 130 and 250.
	 */
	private static void horzOffsets(double[] offsets, double y, double w, double spacing) {
		for (int i = 0; i < offsets.length; i++) {
			offsets[i] = y;
			y += spacing + w;
		}
	}

}

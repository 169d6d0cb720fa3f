/*
 * Collects layout values either from a computed LayoutSource or from a parsed InputDefn, and turns
 * them into a LayoutManagerCore. Rectangles, the rows array and the ID-box options are copied as
 * they come in, so the built snapshot does not depend on the caller's objects. The form barcode
 * value is the only setting left open after construction, and it stays 0 unless
 * setFormBarCodeValue is called before build.
 */
package com.altevik.testgrader.layout;

import com.altevik.testgrader.model.inputs.BubbleTableInput;
import com.altevik.testgrader.model.inputs.IdBoxesInput;
import com.altevik.testgrader.model.inputs.InputDefn;
import com.altevik.testgrader.model.inputs.MultiChoiceTableInput;
import com.altevik.testgrader.model.inputs.TextInputElement;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.pdf.tools.RectangleUtils;
import com.altevik.testgrader.pdfcontent.PageLayout;

import java.awt.Dimension;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LayoutBuilder {
    private Rectangle2D nameRect;
    private Rectangle2D idTableBoundingRect;
    private Rectangle2D idBoxesRect;
    private IdBoxesOptions idBoxesOptions;
    private int numberOfAnswerTables;
    private int[] rowsPerAnswerTable;
    private List<Rectangle2D> answerTableBBoxes = Collections.emptyList();
    private Dimension pageSize;
    private float answerTableCircleRadius;
    private float answerTableLeftRightSpace;
    private TableCoords idTableCoords;
    private int formBarCodeValue = 0;

    public LayoutBuilder() {
    }

    public LayoutBuilder(LayoutSource source) {
        setNameRect(source.getNameRect());
        setIdTableBoundingRect(source.getIdTableBoundingRect());
        setIdBoxesRect(source.getIdBoxesRect());
        setIdBoxesOptions(source.getIdBoxesOptions());
        this.numberOfAnswerTables = source.getNumberOfAnswerTables();
        setRowsPerAnswerTable(source.getRowsPerAnswerTable().clone());
        setAnswerTableBBoxes(source.getAnswerTableBBoxes());
        this.pageSize = new Dimension(source.getPageSize());
        // The LayoutSource path uses a fixed circle radius and the PageLayout line width. The
        // InputDefn path takes both values from the answer table instead.
        this.answerTableCircleRadius = 3.25f;
        this.answerTableLeftRightSpace = PageLayout.getLineWidth();
        this.idTableCoords = source.getIdTableCoords();
    }

    public LayoutBuilder(InputDefn inputDefn) {
        final Dimension2D pageSize = inputDefn.getPageSize();

        // The page size is scaled to thousandths and rounded, so a width of 612.0 becomes 612000.
        // The LayoutSource path copies its Dimension without scaling.
        this.pageSize = new Dimension(
        		(int) Math.round(pageSize.getWidth() * 1e3),
        		(int) Math.round(pageSize.getHeight() * 1e3));

        final TextInputElement nameElement = ExamUtils.findNameField(inputDefn);
        // A missing name field leaves nameRect null instead of failing.
        setNameRect(nameElement == null ? null : nameElement.getBounds());
        final MultiChoiceTableInput idTableInput = ExamUtils.findIdTable(inputDefn);
        setIdTableBoundingRect(idTableInput.getBounds());

        final Rectangle2D idTableBoundingBox = idTableInput.getBounds();
        final Rectangle2D idRect = idTableInput.getParts()[0].getInnerBounds();
        final double idTableX0 = idRect.getX();
        // Starts at the first part's inner x but uses the outer bounding width.
        final double idTableX1 = idRect.getX() + idTableBoundingBox.getWidth();
        final double idTableY0 = idTableInput.getBounds().getY();
        final double idTableY1inner = idRect.getMaxY();
        final double idTableY1 = idTableInput.getBounds().getY() + idTableInput.getBounds().getHeight();
        // Rows come from the number of ID questions and columns from the number of choice values.
        final int idTableRowCount = idTableInput.getQuestions().length;
        final int idTableColumnCount = idTableInput.getChoices().getValues().length;

        idTableCoords = new TableCoords(
                (float) idTableX0,
                (float) idTableX0,
                (float) (idTableX1),
                (float) idTableY0,
                (float) idTableY1inner,
                (float) (idTableY1),
                idTableRowCount, 0, idTableColumnCount);

        // Without ID boxes, idBoxesRect and idBoxesOptions stay null. The options keep the default
        // margins but take their box width from the boxes' bounds.
        if (idTableInput.hasIdBoxes()) {
            IdBoxesInput idBoxesInput = idTableInput.getIdBoxesInput();
            setIdBoxesRect(idBoxesInput.getBounds());
            setIdBoxesOptions(new IdBoxesOptionsBuilder()
                    .withBoxWidth(idBoxesInput.getBounds().getWidth())
                    .build());
        }

        final MultiChoiceTableInput answerTables = ExamUtils.findAnswerTable(inputDefn);
        final BubbleTableInput[] parts = answerTables.getParts();		
		final int partCount = parts.length;
		this.numberOfAnswerTables = partCount;
		final int[] rowsPerTable = new int[partCount];	
		final List<Rectangle2D> tableRects = new ArrayList<>();
		// Each answer-table part contributes its own question count as its row count, and its
		// outer bounds as its rectangle, in part order.
		for (int i = 0; i < partCount; i++) {
			final BubbleTableInput part = parts[i];
			rowsPerTable[i] = part.getQuestionNums().length;
			tableRects.add(part.getOuterBounds());
		}
		setRowsPerAnswerTable(rowsPerTable);
		setAnswerTableBBoxes(tableRects);
        this.answerTableCircleRadius = (float) (answerTables.getCircleSize()/2.0);
        this.answerTableLeftRightSpace = (float) (answerTables.getHorzSpacing()/2.0);
    }

    private LayoutBuilder setNameRect(Rectangle2D nameRect) {
        this.nameRect = RectangleUtils.cloneRect(nameRect);
        return this;
    }

    private LayoutBuilder setIdTableBoundingRect(Rectangle2D idTableBoundingRect) {
        this.idTableBoundingRect = RectangleUtils.cloneRect(idTableBoundingRect);
        return this;
    }

    private LayoutBuilder setIdBoxesRect(Rectangle2D idBoxesRect) {
        this.idBoxesRect = RectangleUtils.cloneRect(idBoxesRect);
        return this;
    }

    private LayoutBuilder setIdBoxesOptions(IdBoxesOptions idBoxesOptions) {
        this.idBoxesOptions = idBoxesOptions == null ? null : new ImmutableIdBoxesOptions(idBoxesOptions);
        return this;
    }

    private LayoutBuilder setRowsPerAnswerTable(int[] rowsPerAnswerTable) {
        // Null becomes an empty array; anything else is cloned, so the caller keeps ownership of
        // its own array.
        this.rowsPerAnswerTable = rowsPerAnswerTable == null ? new int[0] : rowsPerAnswerTable.clone();
        return this;
    }

    private LayoutBuilder setAnswerTableBBoxes(List<Rectangle2D> answerTableBBoxes) {
        this.answerTableBBoxes = RectangleUtils.cloneRects(answerTableBBoxes);
        return this;
    }

    public final LayoutBuilder setFormBarCodeValue(int formBarCodeValue) {
        this.formBarCodeValue = formBarCodeValue;
        return this;
    }

    /**
     * Passes the fields themselves, so several build calls on one builder share the same rows
     * array and rectangle list.
     */
    public final LayoutManagerCore build() {
        return new LayoutManagerCore(
                nameRect, idTableBoundingRect, idBoxesRect, idBoxesOptions,
                numberOfAnswerTables, rowsPerAnswerTable, answerTableBBoxes, pageSize,
                answerTableCircleRadius, answerTableLeftRightSpace,
                idTableCoords, formBarCodeValue);
    }
}

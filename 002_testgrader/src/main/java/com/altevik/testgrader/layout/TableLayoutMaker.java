/*
 * Adjusts the rectangles and table coordinates produced by BaseLayout so that their vertical
 * positions come from a PlaceMakers lookup. Each override first takes the superclass result and
 * then reads one or more PlaceType positions, which are integers that get divided by 1000 before
 * use. Only y values and heights are rewritten; x and width stay as the superclass set them. The
 * superclass rectangles are changed in place and must be Rectangle2D.Double, or the casts throw
 * ClassCastException. getTableSpacing and getRowHeight instead return raw differences of
 * positions, not divided by 1000.
 */
package com.altevik.testgrader.layout;

import static com.altevik.testgrader.layout.placement.RectanglePlacement.alignBottom;

import com.altevik.testgrader.pdfcontent.PageLayout;
import com.altevik.testgrader.layout.placement.PlaceMakers;
import com.altevik.testgrader.layout.placement.PlaceType;
import com.altevik.testgrader.model.AnswerSheetDefinition;
import com.altevik.testgrader.newpdf.layout.LayoutInfo;

import java.awt.geom.Rectangle2D;
import java.util.List;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TableLayoutMaker extends BaseLayout {

    private static final Logger log = LoggerFactory.getLogger(TableLayoutMaker.class);
    
    private final int rowCount;
    private final PlaceMakers placeMakers;

    public TableLayoutMaker(AnswerSheetDefinition defn, PageLayout pageLayout, int numAnswers, int rowCount, LayoutInfo layoutInfo,
            PlaceMakers placeMakers) {
        super(defn, pageLayout, numAnswers);

        this.rowCount = rowCount;

        this.placeMakers = placeMakers;
    }

    @Override
    public final int getNumberOfAnswerTables() {
        return rowCount;
    }

    @Override
    public final Rectangle2D getAnswerTableRect(PDRectangle pageSize) {
        Rectangle2D answerRect = super.getAnswerTableRect(pageSize);
        // alignBottom puts the rectangle's maxY at this position and keeps its height, so the
        // answer area ends at the TopStudentInfoBar line.
        int top = placeMakers.getPlacement(PlaceType.TopStudentInfoBar).getPosition();
        alignBottom(answerRect, top);
        return answerRect;
    }

    @Override
    public final Rectangle2D getNameRect() {
        Rectangle2D nameRect = super.getNameRect();
        int top = placeMakers.getPlacement(PlaceType.TopStudentName).getPosition();
        alignBottom(nameRect, top);
        return nameRect;
    }

    @Override
    public final Rectangle2D getIdTableBoundingRect() {
        // With AbsolutePosPlaceMakers, a type missing from its map yields null here, and the call
        // throws NullPointerException.
        int top = placeMakers.getPlacement(PlaceType.TopId).getPosition();
        int bottom = placeMakers.getPlacement(PlaceType.BottomId).getPosition();
        Rectangle2D.Double ret = (Rectangle2D.Double) super.getIdTableBoundingRect();
        // Spans BottomId to TopId: bottom=600000 and top=700000 give y=600.0 and height=100.0.
        ret.y = bottom / 1000.0;
        ret.height = (top - bottom) / 1000.0;
        return ret;
    }

    @Override
    public final TableCoords getIdTableCoords() {
        TableCoordsBuilder ret = new TableCoordsBuilder(super.getIdTableCoords());
        // y0, y1 and y2 take BottomId, BottomIdHeadRow and TopId in that order; only these three
        // values are set here.
        ret.setY0(placeMakers.getPlacement(PlaceType.BottomId).getPosition() / 1000.0f);
        ret.setY1(placeMakers.getPlacement(PlaceType.BottomIdHeadRow).getPosition() / 1000.0f);
        ret.setY2(placeMakers.getPlacement(PlaceType.TopId).getPosition() / 1000.0f);
        return ret.build();
    }

    @Override
    public final Rectangle2D getBarcodeRect(PDRectangle pageSize) {
        int top = placeMakers.getPlacement(PlaceType.TopAnswersInfoBar).getPosition();
        return alignBottom(super.getBarcodeRect(pageSize), top);
    }

    @Override
    public final List<Rectangle2D> getAnswerTableBBoxes() {
        List<Rectangle2D> answerTableBBoxes = super.getAnswerTableBBoxes();
        // Every box gets the same y and height, from BottomAnswers to TopAnswers, so all answer
        // tables share one vertical band.
        for (Rectangle2D b : answerTableBBoxes) {
            int top = placeMakers.getPlacement(PlaceType.TopAnswers).getPosition();
            int bottom = placeMakers.getPlacement(PlaceType.BottomAnswers).getPosition();
            int height = top - bottom;
            Rectangle2D.Double r = (Rectangle2D.Double) b;
            r.y = bottom / 1000.0;
            r.height = height / 1000.0;
        }
        return answerTableBBoxes;
    }

    @Override
    public final int getTableSpacing() {
        // Left undivided, unlike the rectangle methods: TopId=700000 and BottomIdHeadRow=680000
        // give 20000.
        return placeMakers.getPlacement(PlaceType.TopId).getPosition()
                - placeMakers.getPlacement(PlaceType.BottomIdHeadRow).getPosition();
    }

    @Override
    public final int getRowHeight() {
        return placeMakers.getPlacement(PlaceType.TopAnswers).getPosition()
                - placeMakers.getPlacement(PlaceType.BottomAnswersHeadRow).getPosition();
    }
    
    

}

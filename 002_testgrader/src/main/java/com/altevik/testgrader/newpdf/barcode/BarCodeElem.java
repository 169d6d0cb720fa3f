/*
 * Layout box for a bar code. It takes a non-negative number and sizes itself to one row of boxes
 * spaced 13 units apart. It can check that it fits, draws the selected sides and midlines of each
 * box in a single stroke, and reports one BarCodeInput with its layout bounds.
 * ExamUtils.encodeNumber supplies the per-box flag values used for both the width and the drawing.
 */
package com.altevik.testgrader.newpdf.barcode;

import com.altevik.testgrader.util.RectBuilder;
import com.altevik.testgrader.model.inputs.BarCodeInput;
import com.altevik.testgrader.model.inputs.BarCodeInputBuilder;
import com.altevik.testgrader.model.inputs.InputContainer;
import com.altevik.testgrader.model.inputs.InputElement;
import com.altevik.testgrader.newpdf.flex.ElemBox;
import com.altevik.testgrader.newpdf.flex.LayoutOverflowException;
import com.altevik.testgrader.newpdf.flex.options.LayoutOptions;
import com.altevik.testgrader.newpdf.format.Color2;
import com.altevik.testgrader.newpdf.format.DrawingTarget;
import com.altevik.testgrader.newpdf.format.LineStyle;
import com.altevik.testgrader.newpdf.format.LineStyleDefnBuilder;
import com.altevik.testgrader.newpdf.parse.QualifiedName;
import com.altevik.testgrader.newpdf.parse.TagNode;
import com.altevik.testgrader.newpdf.score.ExamUtils;

import java.awt.geom.Rectangle2D;
import java.math.BigInteger;

/**
 * Layout box that draws a number as a row of 9-by-9 boxes, one per entry of ExamUtils.encodeNumber,
 * each showing the strokes its flags select. It reports itself as one bar code input.
 */
public class BarCodeElem extends ElemBox implements InputContainer {
    protected BigInteger value;
    
    public BarCodeElem(TagNode<?> node, BigInteger value) {
        super(node);
        
        if (value == null || value.signum() < 0)
            throw new IllegalArgumentException("Encoded value must be non-negative number.");
        
        this.value = value;
    }
    
    @Override
    public final double measureHeight(double width) {
        // The height is fixed at 9 units for the boxes plus the style's vertical insets, whatever
        // width is offered.
        return 9.0 + ExamUtils.verticalInsets(getStyle());
    }
    
    @Override
    public double getPreferredWidth() {
        int[] digits = ExamUtils.encodeNumber(value);
        return measureCodeWidth(digits.length);
    }
    
    protected final double measureCodeWidth(int numBoxes) {
        // Each box is 9 units wide with a 4-unit gap after it, and the last gap is dropped: 5
        // boxes need 13 × 5 − 4 = 61 units plus the horizontal insets.
        return 13.0 * (double) numBoxes - 4.0 + ExamUtils.horizontalInsets(getStyle());
    }
    
    @Override
    public final void layout(Rectangle2D bounds) throws LayoutOverflowException {
        LayoutOptions lo = getOptions();
        
        // The size checks run only when an align-self option is set; otherwise the base layout
        // runs without them.
        if (lo.getAlignSelf() != null) {
            double height = measureHeight(bounds.getWidth());
            if (height > bounds.getHeight())
                throw new LayoutOverflowException(node, "Unable to fit form's bar code.");
            
            double width = getPreferredWidth();
            if (width > bounds.getWidth())
                throw new LayoutOverflowException(node, "Unable to fit form's bar code.");
        }
        
        super.layout(bounds);
    }
    
    @Override
    public void draw(DrawingTarget target) {
        super.draw(target);
        
        // Drawing uses the bounds minus the style's insets, while the reported input uses
        // getBounds2 without insets.
        Rectangle2D bounds = ExamUtils.applyFormatInsets(getStyle(), getBounds2());
        
        int[] digits = ExamUtils.encodeNumber(value);
        double width = digits.length * 13.0 - 4.0;
        // When the inset area is narrower than the code, whatever super.draw painted stays, but no
        // boxes are drawn and no error is raised.
        if (bounds.getWidth() < width)
            return;
        
        // Saving the graphics state and restoring it in finally keeps the 1-unit line style out of
        // later drawing, even if a call throws.
        target.saveGraphicsState();
        try {
            // The projecting square cap extends each segment by half the line width past its ends,
            // so the separate segments of one box meet at the corners.
            target.setLineStyle(new LineStyleDefnBuilder() //
                    .thickness(1.0) //
                    .color(Color2.DEFAULT) //
                    .capStyle(LineStyle.LineCap.PROJECTING_SQUARE_CAP) //
                    .build());
            
            RectBuilder boxBuilder = new RectBuilder(bounds);
            // Every box occupies the band from maxY − 9 to maxY of the inset area.
            boxBuilder.setY(bounds.getMaxY() - 9.0);
            boxBuilder.setHeight(9.0);
            boxBuilder.setWidth(9.0);
            
            double x = bounds.getMinX();
            
            // draw box-sides
            for (int digit : digits) {
                Rectangle2D box = boxBuilder.setX(x).build();
                
                // Each flag that is set adds its own moveTo/lineTo segment. For a flag value of 5,
                // TOP and BOTTOM match, and only the lines along maxY and minY are added.
                if (BoxSide.TOP.matches(digit)) {
                    target.moveTo(box.getMinX(), box.getMaxY());
                    target.lineTo(box.getMaxX(), box.getMaxY());
                }
                if (BoxSide.RIGHT.matches(digit)) {
                    target.moveTo(box.getMaxX(), box.getMaxY());
                    target.lineTo(box.getMaxX(), box.getMinY());
                }
                if (BoxSide.BOTTOM.matches(digit)) {
                    target.moveTo(box.getMaxX(), box.getMinY());
                    target.lineTo(box.getMinX(), box.getMinY());
                }
                if (BoxSide.LEFT.matches(digit)) {
                    target.moveTo(box.getMinX(), box.getMinY());
                    target.lineTo(box.getMinX(), box.getMaxY());
                }
                if (BoxSide.HORZ.matches(digit)) {
                    target.moveTo(box.getMinX(), box.getCenterY());
                    target.lineTo(box.getMaxX(), box.getCenterY());
                }
                if (BoxSide.VERT.matches(digit)) {
                    target.moveTo(box.getCenterX(), box.getMaxY());
                    target.lineTo(box.getCenterX(), box.getMinY());
                }
                
                // Advancing by 13 leaves the 4-unit gap that measureCodeWidth counts.
                x += 13.0;
            }
            target.stroke();
        } finally {
            target.restoreGraphicsState();
        }
    }
    
    @Override
    public InputElement[] getElements() {
        // The code is reported with schemaCode false; buildInput is protected, so a subclass can
        // pass true instead.
        return new InputElement[] { buildInput(false) };
    }
    
    protected final BarCodeInput buildInput(boolean schemaCode) {
        QualifiedName path = ExamUtils.qualifiedNameOf(node);
        
        return new BarCodeInputBuilder() //
                .setPage(path) //
                .setBounds(getBounds2()) //
                .setValue(value) //
                .setInputSchemaBarCode(schemaCode) //
                .build();
    }
}

/*
 * Describes one multiple-choice answer table as a value: the node path it came from, a choices
 * text input, the question references it covers, bubble size and spacing, an optional ID-box input
 * and the bubble-table parts. MultiChoiceTableInputBuilder gathers these and calls the
 * constructor, which stores each argument as given. The only derived value is the outer rectangle,
 * which is computed on first use from the parts and ID boxes and then cached. equals and hashCode
 * read that rectangle through getBounds, so either of them can trigger the computation.
 */
package com.altevik.testgrader.model.inputs;

import com.altevik.testgrader.util.RectBuilder;
import com.altevik.testgrader.newpdf.parse.QualifiedName;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.pdf.tools.RectangleUtils;

import java.awt.geom.Rectangle2D;
import java.util.Arrays;

public final class MultiChoiceTableInput implements InputElement {
    
    private final QualifiedName nodePath;
    private final TextInput choices;
    /**
     * Stored as given; equality and both hashes treat the array element by element.
     */
    private final QuestionRef[] questions;
    
    /**
     * Bubble geometry is only stored, hashed and compared here; getBounds does not use it.
     */
    private final double circleSize;
    private final double horzSpacing;
    private final double vertSpacing;
    
    private final InputElemType inputElemType;
    private final IdBoxesInput idBoxesInput;
    /**
     * Each part supplies an outer rectangle, and the union of those rectangles is the table's
     * bounds.
     */
    private final BubbleTableInput[] parts;
    
    /**
     * Lazy cache for getBounds. It stays null while parts is null or holds only nulls, and in that
     * case every call recomputes and returns null.
     */
    private Rectangle2D bounds = null;
    
    public MultiChoiceTableInput(QualifiedName nodePath, TextInput choices, QuestionRef[] questions, //
            double circleSize, double horzSpacing, double vertSpacing, InputElemType inputElemType, //
            IdBoxesInput idBoxesInput, BubbleTableInput[] parts) {
        this.nodePath = nodePath;
        this.choices = choices;
        this.questions = questions;
        
        this.circleSize = circleSize;
        this.horzSpacing = horzSpacing;
        this.vertSpacing = vertSpacing;
        
        this.inputElemType = inputElemType;
        this.idBoxesInput = idBoxesInput;
        this.parts = parts;
    }
    
    @Override
    public final Rectangle2D getBounds() {
        if (bounds == null) {
            // hasn stays true until a non-null part is found, so a null array, an empty array and
            // an all-null array all leave the bounds unset.
            boolean hasn = true;
            if (parts != null)
            	for (BubbleTableInput in: parts)
            		if (in != null)
            			hasn = false;
            if (!hasn) {
                // The union starts from parts[0] and folds in each later part. For parts at
                // (0,0,100,20) and (0,30,100,20) the result is (0,0,100,50).
                bounds = new RectBuilder(parts[0].getOuterBounds()).build();
                for (int i = 1; i < parts.length; i++)
                    bounds = bounds.createUnion(parts[i].getOuterBounds());
                // The ID boxes widen the rectangle only when they are present, so the cached
                // bounds cover both the bubbles and the ID area.
                if (hasIdBoxes()) {
                    bounds = bounds.createUnion(idBoxesInput.getBounds());
                }
            }
        }
        return bounds;
    }
    
    @Override
    public final InputElemType getType() {
        return inputElemType;
    }
    
    @Override
    public final QualifiedName getPage() {
        return nodePath;
    }
    
    public final double getCircleSize() {
        return circleSize;
    }
    
    public final double getHorzSpacing() {
        return horzSpacing;
    }
    
    public final double getVertSpacing() {
        return vertSpacing;
    }
    
    public final IdBoxesInput getIdBoxesInput() {
        return idBoxesInput;
    }
    
    public final TextInput getChoices() {
        return choices;
    }
    
    public final QuestionRef[] getQuestions() {
        return questions;
    }
    
    public final boolean hasIdBoxes() {
        return idBoxesInput != null;
    }
    
	public final BubbleTableInput[] getParts() {
		return parts;
	}
    
    @Override
    public final int contentHash() {
        // Each field is folded in as h = h*31 + part, in a fixed order, starting from 31 + the
        // bounds hash. Null members count as 0, and reordering the terms changes the result.
        return (((((((((31 + ExamUtils.hashRect(bounds)) * 31 //
                + (choices == null ? 0 : choices.contentHash())) * 31 //
                + ExamUtils.hashDouble(circleSize)) * 31 //
                + ExamUtils.hashDouble(horzSpacing)) * 31 //
                + ExamUtils.hashDouble(vertSpacing)) * 31 //
                + (idBoxesInput == null ? 0 : idBoxesInput.contentHash())) * 31 //
                + ExamUtils.hashEnum(inputElemType)) * 31 //
                + (nodePath == null ? 0 : nodePath.contentHash())) * 31 //
                + ExamUtils.hashInputValues(parts)) * 31 //
                + ExamUtils.hashInputValues(questions);
    }
    
    @Override
    public final int hashCode() {
        // Calls getBounds rather than reading the field, so hashing forces the lazy bounds and
        // agrees with equals, which does the same.
        int result = 31 * 1 + ((getBounds() == null) ? 0 : getBounds().hashCode());
        result = 31 * result + ((choices == null) ? 0 : choices.hashCode());
        long temp;
        // Doubles are hashed as their 64-bit patterns with the high half XORed into the low half,
        // matching the bit-pattern comparison in equals.
        temp = Double.doubleToLongBits(circleSize);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(horzSpacing);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + ((idBoxesInput == null) ? 0 : idBoxesInput.hashCode());
        result = 31 * result + ((inputElemType == null) ? 0 : inputElemType.hashCode());
        result = 31 * result + ((nodePath == null) ? 0 : nodePath.hashCode());
        result = 31 * result + Arrays.hashCode(parts);
        result = 31 * result + Arrays.hashCode(questions);
        temp = Double.doubleToLongBits(vertSpacing);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }
    
    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof MultiChoiceTableInput))
            return false;
        MultiChoiceTableInput other = (MultiChoiceTableInput) obj;
        // Both sides' bounds are computed here if not yet cached, so two tables with the same
        // parts and ID boxes compare by the same derived rectangle.
        if (getBounds() == null) {
            if (other.getBounds() != null)
                return false;
        } else if (!getBounds().equals(other.getBounds()))
            return false;
        if (choices == null) {
            if (other.choices != null)
                return false;
        } else if (!choices.equals(other.choices))
            return false;
        // Bit-pattern comparison treats NaN as equal to NaN and 0.0 as different from -0.0, unlike
        // ==.
        if (Double.doubleToLongBits(circleSize) != Double.doubleToLongBits(other.circleSize))
            return false;
        if (Double.doubleToLongBits(horzSpacing) != Double.doubleToLongBits(other.horzSpacing))
            return false;
        if (idBoxesInput == null) {
            if (other.idBoxesInput != null)
                return false;
        } else if (!idBoxesInput.equals(other.idBoxesInput))
            return false;
        if (inputElemType != other.inputElemType)
            return false;
        if (nodePath == null) {
            if (other.nodePath != null)
                return false;
        } else if (!nodePath.equals(other.nodePath))
            return false;
        // Arrays.equals compares element by element with each element's equals, and two null
        // arrays count as equal.
        if (!Arrays.equals(parts, other.parts))
            return false;
        if (!Arrays.equals(questions, other.questions))
            return false;
        if (Double.doubleToLongBits(vertSpacing) != Double.doubleToLongBits(other.vertSpacing))
            return false;
        return true;
    }
    
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        
        sb.append("MultiChoiceTableInput [");
        sb.append("nodePath=").append(nodePath);
        sb.append(", choices=").append(choices);
        sb.append(", questions=").append(ExamUtils.describeQuestionRefs(questions));
        sb.append(", circleSize=").append(circleSize);
        sb.append(", horzSpacing=").append(horzSpacing);
        sb.append(", vertSpacing=").append(vertSpacing);
        sb.append(", inputElemType=").append(inputElemType);
        sb.append(", idBoxesInput=").append(idBoxesInput);
        sb.append(", parts=").append(Arrays.toString(parts));
        sb.append(", bounds=").append(RectangleUtils.describeRect(bounds));
        sb.append("]");
        
        return sb.toString();
    }
}

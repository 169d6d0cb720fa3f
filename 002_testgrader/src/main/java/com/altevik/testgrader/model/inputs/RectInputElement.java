/*
 * Base input element defined by a rectangle, an element type and a node path, with value equality
 * over those three fields. The class is open, so a subclass such as TextInputElement can fix the
 * type while reusing the storage, equality, hashes and printing defined here.
 */
package com.altevik.testgrader.model.inputs;

import com.altevik.testgrader.newpdf.parse.QualifiedName;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.pdf.tools.RectangleUtils;

import java.awt.geom.Rectangle2D;

public class RectInputElement implements InputElement {
    /**
     * Stored as given, and getBounds hands back this same object.
     */
    private final Rectangle2D bounds;
    private final InputElemType type;
    private final QualifiedName nodePath;
    
    public RectInputElement(InputElemType type, QualifiedName nodePath, Rectangle2D bounds) {
        this.bounds = bounds;
        this.type = type;
        this.nodePath = nodePath;
    }
    
    @Override
    public final Rectangle2D getBounds() {
        return bounds;
    }
    
    @Override
    public final InputElemType getType() {
        return type;
    }
    
    @Override
    public final QualifiedName getPage() {
        return nodePath;
    }
    
    @Override
    public int contentHash() {
        // Folds bounds, then node path, then type with the h*31 + part pattern. A null path counts
        // as 0, and the rectangle and enum are hashed through ExamUtils helpers.
        return ((31 + ExamUtils.hashRect(bounds)) * 31 //
                + (nodePath == null ? 0 : nodePath.contentHash())) * 31 //
                + ExamUtils.hashEnum(type);
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((bounds == null) ? 0 : bounds.hashCode());
        result = prime * result + ((nodePath == null) ? 0 : nodePath.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        return result;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // instanceof lets a subclass instance equal a plain RectInputElement with the same three
        // fields. TextInputElement adds no fields, so the comparison stays symmetric.
        if (!(obj instanceof RectInputElement))
            return false;
        RectInputElement other = (RectInputElement) obj;
        if (bounds == null) {
            if (other.bounds != null)
                return false;
        } else if (!bounds.equals(other.bounds))
            return false;
        if (nodePath == null) {
            if (other.nodePath != null)
                return false;
        } else if (!nodePath.equals(other.nodePath))
            return false;
        // Enum constants are singletons, so identity comparison is enough and also handles null.
        if (type != other.type)
            return false;
        return true;
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        
        // Only the three fields are printed, without the class name.
        builder.append("type=").append(type);
        builder.append(", nodePath=").append(nodePath);
        builder.append(", bounds=").append(RectangleUtils.describeRect(bounds));
        
        return builder.toString();
    }
}

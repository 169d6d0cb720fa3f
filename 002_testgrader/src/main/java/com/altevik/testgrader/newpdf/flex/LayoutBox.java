package com.altevik.testgrader.newpdf.flex;

import com.altevik.testgrader.drawing.Drawable;
import com.altevik.testgrader.newpdf.flex.options.LayoutOptions;
import com.altevik.testgrader.newpdf.format.Format;

import java.awt.geom.Rectangle2D;

/**
 * A node in the layout tree that is sized by layout and then drawn.
 */
public interface LayoutBox extends Drawable {
	/**
	 * For BoxBase and ElemBox this is null until layout has run.
	 */
	Rectangle2D getBounds2();
	
	/**
	 * Assigns a bounding rectangle for this box. This bounds specify both the size and the
	 * position where to render, but not all boxes will respect them to the letter.
	 * <p/>
	 * Element boxes with a fixed height (see {@link LayoutOptions}) are reduced to that
	 * height when the bounds are taller, and aligned within the given bounds.
	 * <p/>
	 * Composite boxes keep the given bounds and lay out their children in a row or a column,
	 * depending on the flex direction.
	 * <p/>
	 * Overflows are detected in a Y direction.
	 * 
	 * @param bounds
	 *   The area in which this element will be rendered.
	 * @throws LayoutOverflowException if the box cannot be laid out in the given bounds.
	 */
	void layout(Rectangle2D bounds) throws LayoutOverflowException;
	
	/**
	 * Measures the height this box needs for the given width. Unlike
	 * {@link #layout(Rectangle2D)}, the bounds of this box are not changed.
	 * 
	 * @param width
	 *   the width of the item in question
	 * 
	 * @return 
	 *   the required height to fit the item.
	 */
	double measureHeight(double width) throws LayoutOverflowException;
	
	/**
	 * The preferred width of this box, used in a row when the options give no width.
	 */
	double getPreferredWidth();
	
	/**
	 * The format of this box's tag, used for its insets and for drawing. The resolved
	 * dimension of the box is given by {@link #getBounds2()}.
	 */
	Format getStyle();
	
	/**
	 * Return the options indicating the required positioning of this box inside the parent.
	 */
	LayoutOptions getOptions();
}

/*
 * Builds a BubbleTablePos step by step; setBounds must come first, because the offset, shift and
 * clamp steps all read the values it sets.
 */
package com.altevik.testgrader.pdf.gensheet;

import java.awt.geom.Rectangle2D;

public final class BubbleTablePosBuilder {

	private double x0;
	private double x1;
	private double x2;
	private double y0;
	private double y1;
	private double y2;

	public BubbleTablePosBuilder() {
	}
	
	public BubbleTablePosBuilder setBounds(Rectangle2D bounds){
		// x1 starts at the left edge and y1 at the bottom edge, so until an offset is applied
		// lowerRectangle covers the whole bounds.
		this.x0 = x1 = bounds.getMinX();
		this.x2 = bounds.getMaxX();
		this.y0 = bounds.getMinY();
		this.y1 = this.y2 = bounds.getMaxY();
		
		return this;
	}
	
	public BubbleTablePosBuilder setX1Offset(double offset){
		this.x1 = x0 + offset;
		return this;
	}
	
	public BubbleTablePosBuilder setY1Offset(double offset){
		// Measured back from y2: with y2=200 and an offset of 50, y1 becomes 150.
		this.y1 = y2 - offset;
		return this;
	}
	
	public BubbleTablePosBuilder shift(double offset){
		this.x0 += offset;
		this.x1 += offset;
		
		return this;
	}
	
	public BubbleTablePosBuilder clampX2(double width){
		// Can only narrow the area; x2 never grows past its current value.
		this.x2 = Math.min(this.x0 + width, this.x2);
		return this;
	}
	
	public BubbleTablePos build(){
		return new BubbleTablePos(x0, x1, x2, y0, y1, y2);
	}
	
}

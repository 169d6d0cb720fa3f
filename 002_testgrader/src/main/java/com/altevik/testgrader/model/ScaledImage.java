/*
 * Value holder pairing an SWT Image with the size of the canvas it is drawn on and the rectangle
 * it occupies there. Equality and hashing use all three fields, while toString leaves out the
 * image.
 */
package com.altevik.testgrader.model;

import java.awt.Dimension;
import java.awt.Rectangle;

import org.eclipse.swt.graphics.Image;

public final class ScaledImage {
	private final Image image;
	private final Dimension canvasSize;
	/**
	 * Position and size of the image inside the canvas; getBoundsWidth also uses its x offset as
	 * the right-hand margin.
	 */
	private final Rectangle imageBounds;
	
	public ScaledImage(Image image, Dimension canvasSize, Rectangle imageBounds) {
		super();
		this.image = image;
		this.canvasSize = canvasSize;
		this.imageBounds = imageBounds;
	}

	public final Image getImage() {
		return image;
	}

	public final int getBoundsWidth() {
		// Width plus the left offset counted twice, as if the margins were equal on both sides;
		// for example, x = 10 and width = 200 give 220.
		return imageBounds.x*2 + imageBounds.width;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((canvasSize == null) ? 0 : canvasSize.hashCode());
		result = prime * result + ((imageBounds == null) ? 0 : imageBounds.hashCode());
		result = prime * result + ((image == null) ? 0 : image.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match; since the class is final, this acts the same as an
		// instanceof test.
		if (getClass() != obj.getClass())
			return false;
		ScaledImage other = (ScaledImage) obj;
		if (canvasSize == null) {
			if (other.canvasSize != null)
				return false;
		} else if (!canvasSize.equals(other.canvasSize))
			return false;
		if (imageBounds == null) {
			if (other.imageBounds != null)
				return false;
		} else if (!imageBounds.equals(other.imageBounds))
			return false;
		if (image == null) {
			if (other.image != null)
				return false;
		} else if (!image.equals(other.image))
			return false;
		return true;
	}

	@Override
	public final String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ScaledSwtImage [canvasSize=").append(canvasSize).append(", imagBounds=").append(imageBounds).append("]");
		return builder.toString();
	}
	
}

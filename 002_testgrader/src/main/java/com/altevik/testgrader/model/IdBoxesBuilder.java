/*
 * Collects an ID image and an array of ID boxes and turns them into an IdBoxes. Each box is copied
 * through the IdBox copy constructor on the way in, so later changes to the caller's array or
 * boxes don't reach the builder, while the image is kept by reference. build returns null while
 * both parts are still unset.
 */
package com.altevik.testgrader.model;

import java.awt.image.BufferedImage;

public final class IdBoxesBuilder {
	private BufferedImage image;
	private IdBox[] boxes;
	
	public IdBoxesBuilder() {}
	
	public IdBoxesBuilder(IdBoxes src) {
		if (src != null) {
			this.image = src.getIdImage();
			this.boxes = copyBoxes(src.getIdBoxes());
		}
	}
	
	public final IdBoxesBuilder setImage(BufferedImage value) {
		this.image = value;
		
		return this;
	}
	
	public final IdBoxesBuilder setBoxes(IdBox[] value) {
		this.boxes = copyBoxes(value);
		
		return this;
	}
	
	public final IdBoxes build() {
		IdBoxes out = null;
		if (image != null || boxes != null) {
			out = new IdBoxes(image, boxes);
		}
		return out;
	}
	
	private static IdBox[] copyBoxes(IdBox[] src) {
		IdBox[] out = null;
		if (src != null) {
			out = new IdBox[src.length];
			for (int ix = 0 ; ix < src.length ; ++ix) {
				out[ix] = new IdBox(src[ix]);
			}
		}
		return out;
	}
}

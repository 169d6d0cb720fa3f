/*
 * Lays out and draws one optional raster image, sizing it from its pixel height and dpi, and adds
 * the style's insets.
 */
package com.altevik.testgrader.newpdf.flex;

import com.altevik.testgrader.newpdf.format.DrawingTarget;
import com.altevik.testgrader.newpdf.parse.TagNode;
import com.altevik.testgrader.newpdf.score.ExamUtils;

import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Layout element for displaying images.
 */
public final class ImageBox extends ElemBox {

	private final BufferedImage img;
	private final Point dpi;

	public ImageBox(TagNode<?> node, BufferedImage img, Point dpi) {
		super(node);
		this.img = img;
		this.dpi = dpi;
	}

	@Override
	public double measureHeight(double availWidth) {
		// Pixels are converted to points at 72 per inch. For example, 600 pixels at 300 dpi give
		// 144 points. A null image contributes only the insets.
		final double innerHeight = img == null ? 0.0 : img.getHeight() * 72 / dpi.getY();
		return innerHeight + ExamUtils.verticalInsets(getStyle());
	}

	@Override
	public void draw(DrawingTarget pc) {
		// The image is fitted into the bounds minus the style insets before the superclass draws.
		if (img != null) {
			Rectangle2D bounds = ExamUtils.applyFormatInsets(getStyle(), getBounds2());
			ExamUtils.drawImageFit(pc, img, bounds);
		}
		super.draw(pc);
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("ImageBox [bounds=");
		builder.append(getBounds2());
		builder.append(", dpi=");
		builder.append(dpi);
		builder.append("]");
		return builder.toString();
	}

}

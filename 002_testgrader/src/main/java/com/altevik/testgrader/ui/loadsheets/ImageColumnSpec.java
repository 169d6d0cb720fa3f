/*
 * An immutable description of one image column in the answer sheet table: which field image it
 * shows, its header title, its width in millimetres and an index. The width is converted to pixels
 * for each display, so the same spec gives a wider column on a higher-DPI screen.
 */
package com.altevik.testgrader.ui.loadsheets;

import com.altevik.testgrader.model.FieldKind;
import com.altevik.testgrader.omr.Dpi;

import org.eclipse.swt.graphics.Device;

public final class ImageColumnSpec {

	private final FieldKind imageType;
	private final String colTitle;
	private final double defaultWidthInMM;
	/**
	 * Not part of equals or hashCode, so two specs that differ only in this index compare equal.
	 */
	private final int sortIndex;

	public ImageColumnSpec(FieldKind imageType, String colTitle, double defaultWidthInMM, int sortIndex) {
		this.imageType = imageType;
		this.colTitle = colTitle;
		this.defaultWidthInMM = defaultWidthInMM;
		this.sortIndex = sortIndex;
	}

	public final FieldKind getImageType() {
		return imageType;
	}

	public final String getColTitle() {
		return colTitle;
	}

	public final int getSortIndex() {
		return sortIndex;
	}

	/**
	 * Only the device's horizontal DPI is used; the vertical DPI is ignored.
	 */
	public final int getWidthInPixels(Device device) {
		Dpi dpi = new Dpi(device.getDPI().x);
		return dpi.toPixels(defaultWidthInMM);
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((colTitle == null) ? 0 : colTitle.hashCode());
		long temp;
		// Hashing the bit pattern keeps hashCode consistent with equals, which also compares
		// widths by their bits. As a result 0.0 and -0.0 count as different widths.
		temp = Double.doubleToLongBits(defaultWidthInMM);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((imageType == null) ? 0 : imageType.hashCode());
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ImageColumnSpec other = (ImageColumnSpec) obj;
		if (colTitle == null) {
			if (other.colTitle != null)
				return false;
		} else if (!colTitle.equals(other.colTitle))
			return false;
		if (Double.doubleToLongBits(defaultWidthInMM) != Double.doubleToLongBits(other.defaultWidthInMM))
			return false;
		if (imageType != other.imageType)
			return false;
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public final String toString() {
		return "ImageColumnSpec [imageType=" + imageType + ", colTitle=" + colTitle + ", defaultWidthInMM="
				+ defaultWidthInMM + "]";
	}

}

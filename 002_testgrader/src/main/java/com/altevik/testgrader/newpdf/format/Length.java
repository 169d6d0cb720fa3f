/*
 * Abstracts a length that may be absolute or relative to a Format's font.
 */
package com.altevik.testgrader.newpdf.format;

public interface Length extends Cloneable {

	public double getValue();

	public void setFormat(Format format);

	public boolean isRelative();

	public double getRawValue();

	public Length copy();

	public boolean isZero();

	public Length scale(double scale);

}

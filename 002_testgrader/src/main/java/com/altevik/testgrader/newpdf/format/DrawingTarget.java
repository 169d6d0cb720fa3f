/*
 * Describes the drawing operations a renderer offers: text placement, color and line settings,
 * path building followed by stroke or fill, clipping, images, and saving or restoring graphics
 * state. A format or text style can also be set or pushed, and the target exposes its font set.
 */
package com.altevik.testgrader.newpdf.format;

import com.altevik.testgrader.newpdf.font.FontSet;
import com.altevik.testgrader.pdfcontent.TextStyle;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

public interface DrawingTarget {

	public void clipRect(Rectangle2D inRectangle);


	public void setFormat(Format currentFormat);

	public void setColor(Color2 newColor);

	public void pushFormat(Format format);

	public void beginText();

	public void showText(String text);

	public void endText();

	public void setTextMatrix(double x, double y);

	public void newLineAtOffset(double x, double y);

	public void setStrokingColor(double red, double green, double blue);

	public void setNonStrokingColor(double red, double green, double blue);

	public void strokeRect(Rectangle2D inRectangle);

	public void strokeSide(Rectangle2D inRectangle, Side borderSide);

	public void setBorderStyle(BorderStyle2 borderStyle, double width, Color2 color);

	public void saveGraphicsState();

	public void restoreGraphicsState();

	public FontSet getFontCache();

	public void setTextStyle(TextStyle textStyle);

	public void lineTo(double x, double y);

	public void moveTo(double x, double y);

	public void stroke();

	public void fill();

	public void addCircle(float left, float bottom, float radius);

	public void addEllipse(float left, float bottom, float radX, float radY);

	/**
	 * Rectangles can be added either from a Rectangle2D or from float x, y, width and height
	 * values.
	 */
	public void addRect(Rectangle2D inShape);

	/**
	 * The two image overloads differ only in the source: one takes a named resource and the other
	 * an in-memory BufferedImage. Both place the image in an x, y, width, height box.
	 */
	public void drawImage(NamedResource imageFile, double x, double y, double width, double height);

	public void drawImage(BufferedImage image, double x, double y, double width, double height);

	public void setNonStrokingColor(Color2 color);

	public void setLineStyle(LineStyle lineStyle);

	public void setLineWidth(double d);

	public void addRect(float x, float y, float w, float h);

	/**
	 * The six values follow the argument order of java.awt.geom.AffineTransform's matrix
	 * constructor: m00, m10, m01, m11, m02, m12.
	 */
	public void setTransform(float m00, float m10, float m01, float m11, float m02, float m12);

	public void setStrokingColor(double grayPercentage);

	public void closeAndFillAndStroke();


	public void fillAndStroke();
	
}

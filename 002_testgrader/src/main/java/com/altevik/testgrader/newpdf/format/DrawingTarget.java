package com.altevik.testgrader.newpdf.format;

import com.altevik.testgrader.newpdf.font.FontSet;
import com.altevik.testgrader.pdfcontent.TextStyle;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Painting surface for formatted content, with path, color, transform, text and image calls.
 */
public interface DrawingTarget {

	public void clipRect(Rectangle2D inRectangle);


	public void setFormat(Format currentFormat);

	public void setColor(Color2 newColor);

	public void pushFormat(Format format);

	public void save();

	public void showText(String text);

	public void restore();

	public void moveTo(double x, double y);

	public void lineTo(double x, double y);

	public void rotate(double degrees, double x, double y);

	public void scaleBy(double x, double y, double z);

	public void fillRect(Rectangle2D inRectangle);

	public void drawTextBox(Rectangle2D inRectangle, Side borderSide);

	public void drawBorder(BorderStyle2 borderStyle, double width, Color2 color);

	public void stroke();

	public void fill();

	public FontSet getCanvas();

	public void setPaint(TextStyle textStyle);

	public void quadTo(double cx0, double cy0);

	public void translate(double x, double y);

	public void beginPath();

	public void endPath();

	public void setRgbColor(float pRed, float pGreen, float pBlue);

	public void setCmykColor(float cyan, float magenta, float yellow, float black);

	public void strokeRect(Rectangle2D inShape);

	public void drawShape(NamedResource shape, double x, double y, double width, double height);

	public void drawImage(BufferedImage image, double x, double y, double width, double height);

	public void setStrokeColor(Color2 color);

	public void setLineStyle(LineStyle lineStyle);

	public void setLineWidth(double d);

	public void setShadow(float dxOffset, float dyOffset, float inRadius, float blurSpaceRadius);

	/**
	 * Arguments follow AffineTransform's order: m00, m10, m01 and m11 form the linear part, and
	 * m02 and m12 the translation.
	 */
	public void setTransform(float m00, float m10, float m01, float m11, float m02, float m12);

	public void setFontSize(double height);

	public void closePath();


	public void flush();
	
}

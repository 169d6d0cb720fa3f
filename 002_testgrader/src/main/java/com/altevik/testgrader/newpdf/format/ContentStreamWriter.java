package com.altevik.testgrader.newpdf.format;

import com.altevik.testgrader.newpdf.font.FontSet;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.pdf.tools.PdfDocumentUtils;
import com.altevik.testgrader.pdfcontent.TextStyle;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

import lombok.SneakyThrows;

import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.util.Matrix;

/**
 * Draws text, lines, shapes and images onto a PDFBox page content stream.
 */
public final class ContentStreamWriter implements DrawingTarget {
    /**
     * Every drawing call goes to this stream; the class never opens or closes it.
     */
    private final PDPageContentStream stream;
    /**
     * Last font passed to setFont. showText checks characters against it, so text shown before any
     * font is set passes null.
     */
    private PDFont font;

    private final PdfDocumentWrapper document;

    public ContentStreamWriter(PDPageContentStream stream, PdfDocumentWrapper document) {
        super();
        this.stream = stream;
        this.document = document;
        PdfDocumentUtils.getResources(stream);
    }

    @Override
    @SneakyThrows
    public final void clipRect(Rectangle2D rectangle) {
        // The rectangle path must exist before clip, because clip works on the current path.
        addRect(rectangle);
        stream.clip();
    }

    @Override
    @SneakyThrows
    public final void setFormat(Format frameFormat) {
        // A null format leaves the current color unchanged.
        if (frameFormat == null) {
            return;
        }
        setColor(frameFormat.getColor());
    }

    @Override
    @SneakyThrows
    public final void setColor(Color2 color) {
        // A null color falls back to Color2.DEFAULT. setNonStrokingColor sets the fill (non-stroking)
        // color, not the stroke.
        setNonStrokingColor(color != null ? color : Color2.DEFAULT);
    }

    @Override
    @SneakyThrows
    public final void pushFormat(Format frameFormat) {
        if (frameFormat == null) {
            return;
        }
        // Only the font is applied here. A format without a FontFormat keeps the current font.
        FontFormat fontFormat = frameFormat.getFontFormat();
        if (fontFormat != null) {
            setFont(ExamUtils.fontOf(fontFormat),
                    (float) fontFormat.getFontSize());
        }
    }

    /**
     * The field and the stream must be set together, so that showText replaces characters for the
     * font actually in use.
     */
    private void setFont(PDFont font, float fontSize) throws IOException {
        this.font = font;
        stream.setFont(font, fontSize);
    }

    @Override
    @SneakyThrows
    public final void beginText() {
        // Opens a text object (BT). It must be balanced by endText, which ends it. Text matrix,
        // line offsets and showText are valid only between the two.
        stream.beginText();
    }

    @Override
    @SneakyThrows
    public final void showText(String s) {
        // Characters the current font cannot encode are replaced first, since PDFBox showText
        // throws on glyphs the font lacks.
        s = document.getFontSupport().replaceMissingChars(font, s);
        stream.showText(s);
    }

    @Override
    @SneakyThrows
    public final void endText() {
        stream.endText();
    }

    @Override
    @SneakyThrows
    public final void setTextMatrix(double x, double y) {
        // Sets the text position absolutely with an identity scale. newLineAtOffset instead offsets from
        // the start of the current line.
        stream.setTextMatrix(new Matrix(1f, 0f, 0f, 1f, (float) x, (float) y));
    }

    @Override
    @SneakyThrows
    public final void newLineAtOffset(double x, double y) {
        // The offset is relative to the start of the current line, not to the page.
        stream.newLineAtOffset((float) x, (float) y);
    }

    @Override
    @SneakyThrows
    public final void setStrokingColor(double red, double green, double blue) {
        // Sets the stroking color. Components run 0..1 and scale to 0..255, e.g. 0.5 gives
        // Math.round(127.5) = 128.
        stream.setStrokingColor((int) Math.round(red * 255), (int) Math.round(green * 255), (int) Math.round(blue * 255));
    }

    @Override
    @SneakyThrows
    public final void setStrokingColor(double grayPercentage) {
        // Sets the stroking color as a single gray value.
        stream.setStrokingColor(grayPercentage);
    }

    /**
     * Sets the fill color. A gray color is set as a single gray value, any other color as RGB.
     */
    @Override
    @SneakyThrows
    public final void setNonStrokingColor(Color2 color) {
        if (color == null) {
            return;
        }

        //If this is a grayscale color, use simpler grayscale fill
        if (color.isGray()) {
            stream.setNonStrokingColor(color.getGray().doubleValue());
        } else {
            //Else use rgb
            setNonStrokingColor(color.getRed(), color.getGreen(), color.getBlue());
        }
    }

    @Override
    @SneakyThrows
    public final void setNonStrokingColor(double red, double green, double blue) {
        // Same 0..1 to 0..255 scaling as setStrokingColor, applied to the fill (non-stroking) color.
        stream.setNonStrokingColor((int) Math.round(red * 255), (int) Math.round(green * 255), (int) Math.round(blue * 255));
    }

    @Override
    @SneakyThrows
    public final void strokeRect(Rectangle2D borderedRect) {
        // Only the outline is stroked; the rectangle is not filled.
        addRect(borderedRect);
        stream.stroke();
    }

    @Override
    @SneakyThrows
    public final void strokeSide(Rectangle2D containerBoundsInTwips, Side side) {
        // In PDF user space y grows upward, so maxY is the top edge and minY the bottom.
        float x1 = (float) containerBoundsInTwips.getMinX();
        float x2 = (float) containerBoundsInTwips.getMaxX();
        float y2 = (float) containerBoundsInTwips.getMaxY();
        float y1 = (float) containerBoundsInTwips.getMinY();
        switch (side) {
            case Top:
                stream.moveTo(x1, y2);
                stream.lineTo(x2, y2);
                break;
            case Bottom:
                stream.moveTo(x1, y1);
                stream.lineTo(x2, y1);
                break;
            case Left:
                stream.moveTo(x1, y2);
                stream.lineTo(x1, y1);
                break;
            case Right:
                stream.moveTo(x2, y2);
                stream.lineTo(x2, y1);
                break;
            // Any other side adds no path, so the stroke below paints nothing.
            default:
                break;
        }
        stream.stroke();
    }

    @Override
    @SneakyThrows
    public final void setLineStyle(LineStyle lineStyle) {
        // A null color keeps the current stroking color. Width, join, cap and dash are always
        // applied.
        Color2 color = lineStyle.getColor();
        if (color != null) {
            if (color.isGray()) {
                stream.setStrokingColor(color.getGray().doubleValue());
            } else {
                setStrokingColor(color.getRed(), color.getGreen(), color.getBlue());
            }
        }
        stream.setLineWidth((float) lineStyle.getThickness());
        stream.setLineJoinStyle(lineStyle.getJoinStyle().getCode());
        stream.setLineCapStyle(lineStyle.getCapStyle().getCode());
        stream.setLineDashPattern(lineStyle.getDashPattern(), lineStyle.getDashPhase());
    }

    @Override
    @SneakyThrows
    public final void setBorderStyle(BorderStyle2 borderStyle, double borderWidth, Color2 borderColor) {
        // A null or None style changes nothing, so the previous line style stays in effect.
        if (borderStyle == null || borderStyle == BorderStyle2.None) {
            return;
        }

        LineStyle lineStyle = new LineStyle(borderStyle.getLineStyle(), borderWidth, borderColor);
        setLineStyle(lineStyle);
    }

    @Override
    @SneakyThrows
    public final void setLineWidth(double lineWidth) {
        stream.setLineWidth((float) lineWidth);
    }

    @Override
    @SneakyThrows
    public final void saveGraphicsState() {
        // Pushes the graphics state (q). It must be paired with restoreGraphicsState, which pops it.
        stream.saveGraphicsState();
    }

    @Override
    @SneakyThrows
    public final void restoreGraphicsState() {
        // Pops the state pushed by saveGraphicsState. Colors, line style, clip and transforms set since then
        // are discarded.
        stream.restoreGraphicsState();
    }

    @Override
    @SneakyThrows
    public final void setTextStyle(TextStyle textStyle) {
        setFont(textStyle.getFont(), textStyle.getFontSize());

        setNonStrokingColor(textStyle.getColor());
    }

    @Override
    @SneakyThrows
    public final void moveTo(double x, double y) {
        // Starts a new subpath at x,y without drawing.
        stream.moveTo((float) x, (float) y);
    }

    @Override
    @SneakyThrows
    public final void lineTo(double x, double y) {
        // Adds a straight segment; no curve is built.
        stream.lineTo((float) x, (float) y);
    }

    @Override
    @SneakyThrows
    public final void stroke() {
        // Paints the current path as an outline and ends it.
        stream.stroke();
    }

    @Override
    @SneakyThrows
    public final void fill() {
        // Fills the current path and ends it.
        stream.fill();
    }

    @Override
    @SneakyThrows
    public final void fillAndStroke() {
        stream.fillAndStroke();
    }

    @Override
    @SneakyThrows
    public final void closeAndFillAndStroke() {
        stream.closeAndFillAndStroke();
    }

    @Override
    @SneakyThrows
    public final void addCircle(float left, float bottom, float radius) {
        // Circle case: the same radius is used on both axes.
        addEllipse(left, bottom, radius, radius);
    }

    /**
     * Adds an ellipse around the given center point, built from four Bezier curves.
     */
    @Override
    @SneakyThrows
    public final void addEllipse(float left, float bottom, float radX, float radY) {
        // Well-known Bezier constant 4(√2−1)/3 for a quarter ellipse. E.g. radX 10 gives a
        // horizontal control offset of about 5.52.
        final float b = 0.5522848f;
        float hRadX = radX * b;  // control point length horizontal
        float hRadY = radY * b;  // control point length vertical

        // Starts at the rightmost point and runs counterclockwise through top, left and bottom.
        // The path is neither closed nor painted here.
        stream.moveTo(left + radX, bottom); // move to starting point
        stream.curveTo(left + radX, bottom + hRadY, left + hRadX, bottom + radY, left, bottom + radY); // curve to end of arc
        stream.curveTo(left - hRadX, bottom + radY, left - radX, bottom + hRadY, left - radX, bottom); // curve to end of arc
        stream.curveTo(left - radX, bottom - hRadY, left - hRadX, bottom - radY, left, bottom - radY); // curve to end of arc
        stream.curveTo(left + hRadX, bottom - radY, left + radX, bottom - hRadY, left + radX, bottom); // curve to end of arc
    }

    @Override
    @SneakyThrows
    public final void addRect(Rectangle2D rect) {
        // minY is the bottom edge, which PDF rectangles use as their origin.
        stream.addRect((float) rect.getX(), (float) rect.getMinY(), (float) rect.getWidth(), (float) rect.getHeight());
    }

    @Override
    @SneakyThrows
    public final void addRect(float x, float y, float w, float h) {
        stream.addRect(x, y, w, h);
    }

    @Override
    @SneakyThrows
    public final void drawImage(NamedResource imageFile, double top, double left, double width, double height) {
        // Image XObjects are created through the document, so this throws IOException when none
        // was given.
        checkDocument();

        PDImageXObject image = document.getImageXObject(imageFile);
        // The arguments go to drawImage in x, y, width, height order, with top as x and left as y.
        stream.drawImage(image, (float) top, (float) left, (float) width, (float) height);
    }

    @Override
    @SneakyThrows
    public final void drawImage(BufferedImage testImage, double top, double left, double width, double height) {
        checkDocument();

        PDImageXObject image = document.getImageXObject(testImage);
        stream.drawImage(image, (float) top, (float) left, (float) width, (float) height);
    }

    @SneakyThrows
    private void checkDocument() {
        if (document == null) {
            throw new IOException("Cannot draw an image if document object is not supplied in the constructor.");
        }
    }

    /**
     * Applies a transformation matrix to the content stream. Only the scale (m00, m11)
     * and translation (m20, m21) terms are used; m01 and m10 are ignored.
     */
    @Override
    @SneakyThrows
    public final void setTransform(float m00, float m01, float m10, float m11, float m20, float m21) {
        stream.transform(new Matrix(m00, 0, 0, m11, m20, m21));
    }

    @Override
    public final FontSet getFontCache() {
        // Throws NullPointerException when the constructor was given no document.
        return document.getResourceCache();
    }
}

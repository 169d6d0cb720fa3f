/*
 * Draws one paragraph of styled text into a rectangle on a DrawingTarget. The static entry point
 * lays the runs out into lines with LineLayout, then walks the lines from the top of the bounds
 * downward, placing each one by first-line indent, alignment and justification. A private instance
 * lives for one call only and remembers the last font and color it sent, so consecutive runs with
 * an unchanged style skip repeated format calls.
 */
package com.altevik.testgrader.newpdf.format;

import java.awt.geom.Rectangle2D;
import java.util.List;

import com.altevik.testgrader.newpdf.score.ExamUtils;

public final class ParagraphRenderer {
    private DrawingTarget writer;
    private Rectangle2D bounds;
    private ParagraphFormat content;
    private ParagraphMeasure lines;

    /**
     * Both flags start true so the first applyFont and applyColor always send their format,
     * whatever lastFont and lastColor hold.
     */
    private boolean firstFont = true;
    private FontFormat lastFont;
    private boolean firstColor = true;
    private Color2 lastColor;

    public static void renderParagraph(DrawingTarget writer, Rectangle2D bounds, ParagraphFormat content) {
        ParagraphMeasure m = LineLayout.layout(content.getRuns(), content.getFormat(), bounds);
        // An empty layout draws nothing and emits no beginText/endText pair.
        if (m.isEmpty()) return;
        ParagraphRenderer renderer = new ParagraphRenderer(writer, bounds, content, m);
        double indent = ExamUtils.firstLineIndentOf(renderer.content.getFormat());
        // Every font, color and position change below is bracketed by this beginText and the endText at
        // the end.
        writer.beginText();
        // Starts at the top edge; PDF user space grows upward, so each line lowers y by its
        // ascent.
        double y = renderer.bounds.getMaxY();
        Alignment defaultAlign = Alignment.LEFT;
        Format f = renderer.content.getFormat();
        if (f != null && f.getTextAlign() != null) {
            defaultAlign = f.getTextAlign();
        }
        int lineNo = 0;
        List<LineMeasure> lines = renderer.lines.getLines();
        for (LineMeasure line : lines) {
            TextMeasure metrics = ExamUtils.widestMeasure(line);
            double ascent = metrics.ascent();
            double descent = metrics.descent();
            // Stops at the first line whose baseline would fall below the bottom of bounds, e.g.
            // minY 100, y 105 and descent 9 give 96 < 100. Later lines are dropped, and endText
            // still runs after the loop.
            if (y - descent < renderer.bounds.getMinY()) break;
            double lineLeft = renderer.bounds.getMinX();
            double lineRight =
                    renderer.bounds.getMaxX();
            boolean firstLine = (lineNo == 0);
            // Only the first line is indented: right-to-left text, as ExamUtils.requiresBidi
            // reports, loses the indent from the right edge, other text gains it on the left.
            if (firstLine && indent != 0) {
                String text = ExamUtils.textOf(line);
                if (ExamUtils.requiresBidi(text)) {
                    lineRight -= indent;
                } else {
                    lineLeft += indent;
                }
            }
            // The last line of a justified paragraph falls through to the aligned branch below.
            if (defaultAlign == Alignment.JUSTIFY && lineNo < lines.size() - 1) {
                double pos = lineLeft;
                double textWidth = 0;
                double spaceWidth = 0;
                List<TextUnit> units = line.getLines();
                if (!units.isEmpty()) {
                    for (TextUnit unit : units) {
                        if (unit.isWhitespace()) {
                            spaceWidth += unit.widthPt();
                        } else {
                            textWidth += unit.widthPt();
                        }
                    }
                    // Stretches whitespace so text plus spaces fill the line. With 200 available,
                    // 170 of text and 20 of spaces, factor is 1 + 10/20 = 1.5 and the spaces grow
                    // to 30. With no whitespace the factor stays 1 and the line is packed from
                    // lineLeft.
                    double factor = 1.0;
                    if (spaceWidth != 0) {
                        factor += (lineRight - lineLeft - textWidth - spaceWidth) / spaceWidth;
                    }
                    // Here each non-whitespace unit gets its own setTextMatrix, in the order
                    // ExamUtils.reorderRuns returns, with color applied before font.
                    for (TextUnit unit : ExamUtils.reorderRuns(units)) {
                        if (unit.isWhitespace()) {
                            pos += unit.widthPt() * factor;
                        } else {
                            writer.setTextMatrix(pos, y - descent);
                            StyledText2 txt = unit.measure().text();
                            String str = unit.text();
                            Format fmt = txt.format();
                            renderer.applyColor(fmt);
                            renderer.applyFont(fmt);
                            writer.showText(str);
                            pos += unit.widthPt();
                        }
                    }
                }
            } else {
                double lineStart = lineLeft;
                if (line.isBlank()) lineStart = 0;
                else if (defaultAlign == Alignment.LEFT) lineStart = lineLeft;
                else {
                    Alignment align = defaultAlign;
                    // Right-to-left text on a justified paragraph's last line is right-aligned;
                    // other text stays at lineLeft.
                    if (align == Alignment.JUSTIFY) {
                        String text = ExamUtils.textOf(line);
                        if (ExamUtils.requiresBidi(text)) align = Alignment.RIGHT;
                        else lineStart = lineLeft;
                    }
                    if (align != Alignment.JUSTIFY) {
                        double textWidth = 0;
                        for (TextUnit unit : line.getLines()) {
                            textWidth += unit.widthPt();
                        }
                        // Example: lineLeft 50, lineRight 250 and text 120 leave 80 free, so RIGHT
                        // starts at 130 and CENTER at 90.
                        double freeSpace = lineRight - lineLeft - textWidth;
                        if (align == Alignment.RIGHT) lineStart = lineLeft + freeSpace;
                        else lineStart = lineLeft + freeSpace / 2;
                    }
                }
                double pos = lineStart;
                StringBuilder b = new StringBuilder();
                StyledText2 lastStyle = null;
                List<TextUnit> units = line.getLines();
                if (!units.isEmpty()) {
                    // The text matrix is set once per line and again after each tab, not between
                    // consecutive runs.
                    writer.setTextMatrix(pos, y - descent);
                    for (TextUnit unit : units) {
                        // A tab flushes the pending run and then jumps by the tab's width.
                        // Clearing lastStyle makes the next unit open a new run.
                        if (unit.isTab()) {
                            if (lastStyle != null) {
                                renderer.flushRun(lastStyle.format(), b);
                                lastStyle = null;
                            }
                            pos += unit.widthPt();
                            writer.setTextMatrix(pos, y - descent);
                        } else {
                            StyledText2 newStyle = unit.measure().text();
                            // Runs are grouped by reference to the same StyledText2, not by
                            // equals, so separate but equal StyledText2 objects are flushed
                            // separately.
                            if (newStyle != lastStyle) {
                                if (lastStyle != null) {
                                    renderer.flushRun(lastStyle.format(), b);
                                }
                                lastStyle = newStyle;
                            }
                            b.append(unit.text());
                            pos += unit.widthPt();
                        }
                    }
                    if (lastStyle != null) {
                        renderer.flushRun(lastStyle.format(), b);
                    }
                }
            }
            lineNo++;
            y -= ascent;
        }
        writer.endText();
    }

    private ParagraphRenderer(DrawingTarget writer, Rectangle2D bounds, ParagraphFormat content, ParagraphMeasure lines) {
        this.writer = writer;
        this.bounds = bounds;
        this.content = content;
        this.lines = lines;
    }

    /**
     * Sends color and font if they changed, converts the batched text to visual order with
     * ExamUtils.toVisualOrder, shows it, then empties the builder for the next run.
     */
    private void flushRun(Format fmt, StringBuilder b) {
        applyColor(fmt);
        applyFont(fmt);
        String visualStr = ExamUtils.toVisualOrder(b.toString());
        writer.showText(visualStr);

        b.setLength(0);
    }

    /**
     * Compares only the FontFormat with the last one sent, treating two nulls as the same, but
     * pushes the whole Format when they differ.
     */
    private void applyFont(Format fmt) {
        FontFormat font = fmt == null ? null : fmt.getFontFormat();
        boolean same;
        if (firstFont) {
            firstFont = false;
            same = false;
        } else {
            if (font == null) {
                same = (lastFont == null);
            } else {
                same = font.equals(lastFont);
            }
        }
        if (same) {
            return;
        }
        writer.pushFormat(fmt);
        lastFont = font;
    }

    /**
     * Mirrors applyFont for color: the first call always reaches setFormat, later calls only when
     * the Color2 differs from the last one sent.
     */
    private void applyColor(Format fmt) {
        Color2 color = fmt == null ? null : fmt.getColor();
        boolean same;
        if (firstColor) {
            firstColor = false;
            same = false;
        } else {
            if (color == null) {
                same = (lastColor == null);
            } else {
                same = color.equals(lastColor);
            }
        }
        if (same) {
            return;
        }
        writer.setFormat(fmt);
        lastColor = color;
    }

}

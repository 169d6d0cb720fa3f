package com.altevik.testgrader.newpdf.format;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.pdf.tools.PdfDocumentUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDFontDescriptor;

/** 
 * The LineLayout class is responsible for performing line layout from StyledText segments, which make up
 * a paragraph.  The general process of performing layout is:
 * <ol>
 * <li>Create the LineLayout from the supplied list of text runs.</li>
 * <li>Break up the text into un-breakable words to be placed onto lines.</li>
 * <li>Place the words onto lines.</li>
 * </ol>
 */
public final class LineLayout {

    //=====================================================
    // Instance Variables
    //=====================================================

    private final List<StyledText2> runs;
    private final Format format;
    private final Rectangle2D bounds;

    private final ParagraphMeasure paragraph;
    private final List<TextUnit> segments;

    //=====================================================
    // Static Methods
    //=====================================================

    /**
     * Performs the layout of the supplied list of styled text elements for a box with the specified bounds.
     * 
     * @param runs -- the list of StyledText2 runs that comprise the paragraph
     * @param format -- the text format required for the paragraph
     * @param bounds -- the bounds on the box that will hold the text
     * @return the calculated size of the layout
     */
    public static ParagraphMeasure layout(List<StyledText2> runs, Format format, Rectangle2D bounds) {
        LineLayout layout = new LineLayout(runs, format, bounds);

        // Step #1: Split the runs into their component elements (text and whitespace)
        for (final StyledText2 run : layout.runs) {
            final String text = run.text();
            // Null or empty runs add no segments. If every run is empty, the paragraph comes back
            // with no lines.
            if (StringUtils.isEmpty(text)) {
                continue;
            }

            // Perform layout of the run
            final TextMeasure measurement = measureRun(run);
            // Widths here are in thousandths of the font size; the minimum-width conversion below
            // scales points into the same unit.
            int totalWidth = 0;

            boolean lastWasWhitespace = true;
            int runPos = 0;
            final FontFormat fmt = run.format().getFontFormat();
            final PDFont font = ExamUtils.fontOf(fmt);
            final double fontSize = fmt.getFontSize();
            final int len = text.length();
            int i=0;
            while (i < len) {
                final int codepoint = text.codePointAt(i);
                final boolean isBlank = Character.isWhitespace(codepoint);

                // A segment ends wherever the text switches between whitespace and non-whitespace.
                // The first character never closes one, so the initial flag value does not matter.
                if (i > 0) {
                    if (isBlank != lastWasWhitespace) {
                        final String word = text.substring(runPos, i);
                        final int width = (int) ExamUtils.measureText(font, word);
                        TextUnit segment = new TextUnit(measurement, word, runPos, width);
                        layout.segments.add(segment);
                        totalWidth += width;
                        runPos = i;
                    }
                }
                lastWasWhitespace = isBlank;
                i++;
            }

            // Add any remaining segment not added yet
            final String word = text.substring(runPos);
            final int width = (int) ExamUtils.measureText(font, word);
            final TextUnit segment = new TextUnit(measurement, word, runPos, width);
            layout.segments.add(segment);
            totalWidth += width;

            // Apply any minimum width to the computation
            double pt = run.format() != null && run.format().getMinWidth() != null ? run.format().getMinWidth().getValue() : 0.0;
            if (pt > 0.0) {
                // Points become thousandths of the font size. For example, 36pt at a 12pt font
                // gives (36 / 12) * 1000 = 3000.
                int minWidth = (int) Math.round((pt / fontSize) * 1000);
                if (totalWidth < minWidth) {
                    // Add a fake tab element to the layout to pad the run out 
                    final int tabWidth = minWidth - totalWidth;
                    // The padding sits at text.length(), after the last character, and is marked
                    // as a Tab so that LineBuffer.hasFixedSpace keeps it at a line start.
                    layout.segments.add(new TextUnit(measurement, "", text.length(), tabWidth, true, TextUnit.Kind.Tab));
                    totalWidth += tabWidth;
                }
            }
            
            // Set the total measured width of the run
            measurement.setTotalWidth(totalWidth);
        }

        if (layout.segments.isEmpty()) {
            return layout.paragraph;
        }

        // Step #2: Place segments on to lines
        final double maxWidth = layout.bounds.getWidth();
        final double paddingPt = ExamUtils.horizontalInsets(layout.format);
        List<TextUnit> lineSegments = new ArrayList<>();
        LineBuffer buffer = new LineBuffer();

        double width = 0;
        for (int segmentIndex=0; segmentIndex < layout.segments.size(); segmentIndex++) {
            final TextUnit segment = layout.segments.get(segmentIndex);

            // If the segment is blank, then just add it to the word buffer for potential inclusion in the current line
            if (segment.isWhitespace()) {
                // Are there any new lines in the whitespace?
                final int newLines = StringUtils.countMatches(segment.text(), "\n");
                if (newLines > 0) {
                    layout.paragraph.addLine(lineSegments, width);
                    lineSegments.clear();
                    buffer.clear();
                    width = 0;  // Reset line width for the new line
                    if (newLines > 1) {
                        // With n newlines, n - 1 blank lines follow the line just ended.
                        layout.paragraph.addEmptyLines(newLines-1);
                    }
                } else {
                    // Plain whitespace is held back and only placed if a word follows on the same
                    // line.
                    buffer.words.add(segment);
                }
                continue;
            }

            // Check if the word will fit in the current line
            final double wordPlusBuffer = (lineSegments.isEmpty() && !buffer.hasFixedSpace()) ? 0.0f : buffer.totalWidth();
            final double segmentWidth = wordPlusBuffer + segment.widthPt();
            // The horizontal insets are subtracted on every line. The comparison is strict, so an
            // exact fit moves the word to the next line.
            if ((width + segmentWidth) < (maxWidth - paddingPt)) {
                width += segmentWidth;

                // The word will fit.  Add any inter-segment elements such as tabs.
                // If there are no subsequent elements on the line, then discard any 
                // leading white space.
                if (!lineSegments.isEmpty() || buffer.hasFixedSpace()) {
                    lineSegments.addAll(buffer.words);
                }
                lineSegments.add(segment);
                buffer.clear();
            } else {
                // Words are never split. A word that does not fit starts the next line even if it
                // is wider than the box; if the current line is empty, this records a blank line
                // first.
                layout.paragraph.addLine(lineSegments, width);
                lineSegments.clear();
                lineSegments.add(segment);  // Make sure to carry the latest segment over to the next line
                buffer.clear();
                width = segment.widthPt();  // The word placed on the next line
            }
        }

        // Add the last partial line to the list of lines
        layout.paragraph.addLine(lineSegments, width);
        return layout.paragraph;
    }

    //=====================================================
    // Constructor
    //=====================================================

    private LineLayout(List<StyledText2> runs, Format format, Rectangle2D bounds) {
        super();
        this.runs = runs;
        this.format = format;
        this.bounds = bounds;
        this.paragraph = new ParagraphMeasure(format);
        this.segments = new ArrayList<>();
    }

    //===========================================================
    // Internal Methods
    //===========================================================

    /** Performs the measurement of the specified text run */
    public static TextMeasure measureRun(final StyledText2 run) {
        // Determine the baseline for the text
        final FontFormat format = run.format().getFontFormat();
        final PDFont font = ExamUtils.fontOf(format);
        PDFontDescriptor descriptor = font.getFontDescriptor();
        final double fontSize = format.getFontSize();
        final float ascent = descriptor.getAscent();
        final float descent = descriptor.getDescent();
        Rectangle2D bbox = PdfDocumentUtils.toRectangle2D(descriptor.getFontBoundingBox());
        return new TextMeasure(run, fontSize, ascent, descent, bbox);
    }

    //=====================================================
    // Helper Class: LineBuffer
    //=====================================================

    // Responsible for collecting whitespace between two words (or other text units)
    // on a given line.  Whitespace that would start a line is dropped unless the
    // buffer holds a tab unit.
    static final class LineBuffer {

        //================================================
        // Instance Variables
        //================================================

        final List<TextUnit> words;

        //================================================
        // Constructor
        //================================================

        private LineBuffer() {
            super();
            this.words = new ArrayList<>();
        }

        //================================================
        // Methods
        //================================================

        /** Returns the total width of the line buffer */
        public final double totalWidth() {
            if (words.isEmpty()) {
                return 0;
            }

            double width = 0;
            for (TextUnit word : words) {
                width += word.widthPt();
            }
            return width;
        }

        /**
         * Clears the buffer.  This should be called when (1) whitespace is placed on a line and 
         * (2) the line is completed.
         */
        public final void clear() {
            words.clear();
        }

        /** Returns whether the buffer contains any fixed space elements such as tabs */
        public final boolean hasFixedSpace() {
            for (TextUnit word : words) {
                if (word.isTab()) {
                    return true;
                }
            }
            return false;
        }

    }

}

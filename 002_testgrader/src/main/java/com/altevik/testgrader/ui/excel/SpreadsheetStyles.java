/*
 * Builds two cell styles for one POI Workbook at construction: a plain style, and a header style
 * based on ExamUtils.createLinkStyle and aligned left. Both share one brown font and receive the
 * same lemon chiffon fill and thin grey borders on all four sides through applyStyle. The getters
 * return the same CellStyle objects on every call, so changing a returned style changes every cell
 * that uses it.
 */
package com.altevik.testgrader.ui.excel;

import com.altevik.testgrader.newpdf.score.ExamUtils;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Workbook;

final class SpreadsheetStyles {

    private static final IndexedColors fillColor = IndexedColors.LEMON_CHIFFON;

    private static final IndexedColors gridColor = IndexedColors.GREY_25_PERCENT;
    private static final IndexedColors fontColor = IndexedColors.BROWN;

    private static final BorderStyle borderStyle = BorderStyle.THIN;

    private CellStyle plainStyle;
    private CellStyle headerStyle;

    public SpreadsheetStyles(final Workbook workbook) {

        // One font object serves both styles, so the workbook gains a single font.
        final Font font = workbook.createFont();
        font.setColor(fontColor.index);

        plainStyle = workbook.createCellStyle();
        applyStyle(plainStyle, font);

        // setAlignment runs after createLinkStyle, so LEFT overrides any alignment that style had.
        // applyStyle then sets the shared font, replacing any font createLinkStyle assigned.
        headerStyle = ExamUtils.createLinkStyle(workbook);
        headerStyle.setAlignment(HorizontalAlignment.LEFT);
        applyStyle(headerStyle, font);
    }

    public final CellStyle getPlainStyle() {
        return plainStyle;
    }

    public final CellStyle getHeaderStyle() {
        return headerStyle;
    }

    private static void applyStyle(final CellStyle style, final Font font) {
        ExamUtils.setFillColor(style, fillColor);

        style.setFont(font);
        style.setBorderTop(borderStyle);
        style.setBorderRight(borderStyle);
        style.setBorderBottom(borderStyle);
        style.setBorderLeft(borderStyle);
        style.setTopBorderColor(gridColor.index);
        style.setRightBorderColor(gridColor.index);
        style.setBottomBorderColor(gridColor.index);
        style.setLeftBorderColor(gridColor.index);
    }

}

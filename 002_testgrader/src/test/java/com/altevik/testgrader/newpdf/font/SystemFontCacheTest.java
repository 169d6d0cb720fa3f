/*
 * Checks that the system font scan finds DejaVu Sans, that the scanned list is written to
 * SystemFontsInfo.zip in the application cache directory and reads back equal to what was
 * returned, and that a lowercase, hyphenated family name with a bold style resolves to the
 * DejaVuSans-Bold face.
 */
package com.altevik.testgrader.newpdf.font;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.pdfcontent.FontStyle;
import com.altevik.testgrader.util.AppPaths;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;

class SystemFontCacheTest {

    @Test
    void scannedFontsAreSavedAndReadBack() throws Exception {
        List<FontFileInfo> fonts = SystemFontCache.getAllFonts();
        // The test relies on DejaVu Sans being installed on the machine that runs it.
        assertTrue(fonts.stream().anyMatch(f -> "DejaVu Sans".equals(f.getFamily())), "DejaVu Sans is installed");

        File cache = new File(AppPaths.getCacheDir(), "SystemFontsInfo.zip");
        assertEquals(fonts, ExamUtils.readFontFileInfos(cache));

        FontFileInfo bold = SystemFontCache.findFont("dejavu-sans", FontStyle.BOLD);
        assertEquals("DejaVuSans-Bold", bold.getName());
    }
}

/*
 * Finds font files with FontBox's FontFileFinder and turns each .ttf file into a FontFileInfo.
 * findAll parses every file. refreshAll reuses previous entries whose file is unchanged and parses
 * only new or modified files. When the rescan matches the previous list exactly, refreshAll
 * returns that same list object, which SystemFontCache checks by identity. A file that fails to
 * parse is logged and left out.
 */
package com.altevik.testgrader.newpdf.font;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.fontbox.ttf.HeaderTable;
import org.apache.fontbox.ttf.NamingTable;
import org.apache.fontbox.ttf.OS2WindowsMetricsTable;
import org.apache.fontbox.ttf.PostScriptTable;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.fontbox.util.autodetect.FontFileFinder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.altevik.testgrader.newpdf.score.ExamUtils;

public class SystemFontScanner 
{
    private static final Logger logger = LoggerFactory.getLogger(
                                                    SystemFontScanner.class
                                        );

    /**
     * Previous results; null for a full scan.
     */
    private final List<FontFileInfo> knownFonts;
    private final File fontDir;
    /**
     * Maps each previous entry by its absolute file, so a found URI can be matched to its old
     * record. It is null when there is no previous list.
     */
    private final Map<File, FontFileInfo> fontsByFile;
    /**
     * Counts the found files whose previous entry was reused. scan compares this count with both
     * list sizes.
     */
    private int matchedCount = 0;

    public static List<FontFileInfo> findAll() 
    {
        return new SystemFontScanner(null, null).scan();
    }

    public static List<FontFileInfo> refreshAll(List<FontFileInfo> list) 
    {
        return new SystemFontScanner(list, null).scan();
    }

    private SystemFontScanner(List<FontFileInfo> dir, File fList) 
    {
       this.knownFonts = dir;
       // fontDir is always null here, so scan searches FontFileFinder's default system locations.
       this.fontDir = null;

       // 1. fill file map
       if (this.knownFonts == null) {
          this.fontsByFile = null;
          return;
       }

       this.fontsByFile = new HashMap<File, FontFileInfo>();
       for (FontFileInfo i : this.knownFonts) {
          File absFile = i.getFile().getAbsoluteFile();
          this.fontsByFile.put(absFile, i);
       }
   }

   private List<FontFileInfo> scan()
   {
      List<FontFileInfo> fontInfo = new ArrayList<FontFileInfo>();
      // 1. inspect all true type fonts in system
      FontFileFinder finder = new FontFileFinder();
      List<URI> fontUriList = null;
      fontUriList = (fontDir == null) ? finder.find() : 
                    finder.find(fontDir.getAbsolutePath());
      for (URI uri : fontUriList) {
         try {
            FontFileInfo ffi = null;
            File file = new File(uri.getPath());
            File absFile = file.getAbsoluteFile();

            String fileExtension = ExamUtils.fileExtension(absFile);
            // Only .ttf files produce entries; .ttc and any other extension leave ffi null, so
            // those files are skipped.
            switch (fileExtension) {
                case "ttc": {
                   break;
                 }
                 case "ttf": {
                    // reuse the known entry while the file is unchanged
                    if ((this.knownFonts == null) ||
                        ((ffi = this.fontsByFile.get(absFile)) == null) ||
                        (ffi.getLastModified() != absFile.lastModified())) {
                       ffi = parseFont(absFile);
                       break;
                    }
                    ++this.matchedCount;
                    break;
                 }
             }
 
             if (ffi != null) {
                 fontInfo.add(ffi);
             }
         } catch (IOException iOException) {
             logger.error(
                        "Failed to load font file: \"" + uri + "\".",
                    		iOException
                     );
         }
     }

     // The old list object is returned only when the found count equals the old count and every
     // found file was matched. For example, 40 old entries with 40 found and 40 matched returns
     // knownFonts, while 40 found with 39 matched returns the new list.
     if ((this.knownFonts != null) && (fontInfo.size() == this.knownFonts.size()) && (fontInfo
           .size() == this.matchedCount)) {
       return this.knownFonts;
     }
     return fontInfo;
   }

   private static FontFileInfo parseFont(File absFile) throws IOException
   {
          FontFileInfo ffi = null;
          int weight = 0;
          boolean italic = false;
          boolean fixed = false;
          float italicAngle = 0.0f;
          TTFParser parser = new TTFParser(
                false,
                true);
          // try-with-resources closes the parsed font even when reading a table throws, and the
          // IOException then reaches scan, which logs it.
          try(TrueTypeFont font = parser.parse(absFile.getAbsolutePath())) 
          {
              NamingTable fontNamingTable = font.getNaming();
              OS2WindowsMetricsTable fontMetricsTable = font.getOS2Windows();
              PostScriptTable postScriptTable = font.getPostScript();

              if (fontMetricsTable != null) {
                // The OS/2 fsSelection bits 0 (italic) and 9 (oblique) both count as italic.
                italic = ((
                        fontMetricsTable.getFsSelection() &
                        0x201
                      ) != 0);
                weight = fontMetricsTable.getWeightClass();
              } else {
                // Without an OS/2 table, the head table's macStyle is used: bit 1 marks italic,
                // and bit 0 marks bold, which maps to weight 700 instead of 400.
                HeaderTable headerTable = font.getHeader();
                if (headerTable != null) {
                   italic = ((headerTable.getMacStyle() & 0x2) != 0);
                   weight = (headerTable.getMacStyle() & 0x1) != 0 ? 700 : 400;
                } else {
                   // Last fallback: a non-zero italic angle in the post table counts as italic.
                   italic = postScriptTable.getItalicAngle() != 0.0f;
                   weight = 400;
                }
              }

              // A font counts as fixed-pitch when the post table says so, or when the horizontal
              // header lists a single advance width.
              fixed = (
                        postScriptTable.getIsFixedPitch() > 0L ||
                        font.getHorizontalHeader().getNumberOfHMetrics() == 1
                     );

              // No lastModified is set here, so build records the file's current modification
              // time, which later refreshes compare against.
              ffi = new FontFileInfoBuilder()
                      .setFile(absFile)
                      .setName(font.getName())
                      .setFamily(fontNamingTable.getFontFamily())
                      .setSubFamily(fontNamingTable.getFontSubFamily())
                      .setWeight(weight)
                      .setItalicAngle(postScriptTable.getItalicAngle())
                      .setItalic(italic)
                      .setFixedPitch(fixed)
                      .build();
           } 
           return ffi;
   }
}

/*
 * Keeps a process-wide list of TrueType font metadata, indexed by normalised family name, and
 * stores it as a zipped CSV in the application cache directory. The static instance is created on
 * class initialisation: load reads the cache file, or scans the system synchronously when the file
 * is absent or unreadable. After a successful read, a background task rescans and swaps in a new
 * instance only if something changed.
 */
package com.altevik.testgrader.newpdf.font;

import au.com.bytecode.opencsv.CSVWriter;

import com.altevik.testgrader.file.FileHelper;
import com.altevik.testgrader.pdfcontent.FontStyle;
import com.altevik.testgrader.util.AppPaths;
import com.altevik.testgrader.workers.ScheduledThreadPool;
import com.altevik.testgrader.newpdf.score.ExamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemFontCache {
	
  private static final Logger logger = LoggerFactory.getLogger(
                                          SystemFontCache.class
                                       );

  private static final Pattern SEPARATOR_PATTERN = Pattern.compile("[ \\-_]");
  /**
   * Volatile because the background refresh replaces it from another thread while readers use the
   * synchronized accessors.
   */
  private static volatile SystemFontCache instance = load();

  private final List<FontFileInfo> fonts;
  private final Map<String, List<FontFileInfo>> fontsByFamily = new HashMap<String, List<FontFileInfo>>();
 
  public static synchronized List<FontFileInfo> getAllFonts()
  {
     return Collections.unmodifiableList(instance.fonts);
  }
 
  public static synchronized FontFileInfo findFont(String fontName, FontStyle fontStyle) 
  {
    List<FontFileInfo> list;
    // Reads instance once, so the whole lookup uses one snapshot even if a refresh replaces it
    // meanwhile.
    SystemFontCache copyInstance = instance;
    String normalizedFamily = normalizeFamily(fontName);
    // Both the requested name and the stored families pass through normalizeFamily, so "My Font"
    // finds a family stored as "my-font" or "MY_FONT".
    if ((list = copyInstance.fontsByFamily.get(normalizedFamily)) == null || list.isEmpty()) {
      return null;
    }
    // A new FontFamily is built on each call, so the result follows its rules, including null when
    // the list holds several faces and none is recognised.
    return new FontFamily(list).getFace(fontStyle);
  }
 
  private static SystemFontCache load() {
     File cacheFile = new File(
           AppPaths.getCacheDir(), 
           "SystemFontsInfo.zip"
     );

    if (!cacheFile.exists()) {
      return buildCache(cacheFile);
     }
 
      List<FontFileInfo> list;
      try {
        list = ExamUtils.readFontFileInfos(cacheFile);
      } catch (IOException iOException) {
        logger.error(
             "Failed to load system fonts info cache file: \"" +
              cacheFile + "\".", iOException);
            
        return buildCache(cacheFile);
      }
 
      // the cached list is used right away and refreshed in the background
      ScheduledThreadPool.getExecutor().execute(new Runnable()
      {
 
        @Override
        public final void run()
        {
          List<FontFileInfo> list_ = SystemFontScanner.refreshAll(list);
          // refreshAll returns the very list it was given when nothing changed, so this identity
          // check skips rebuilding and rewriting the cache.
          if (list_ != list) {
             instance = new SystemFontCache(list_);
             saveCache(cacheFile, list_);
          }
        }
 
      });
      
      return new SystemFontCache(list);
  }
 
  private SystemFontCache(List<FontFileInfo> ffiList)
  {
     // fonts is a read-only view of the given list, and fontsByFamily groups its entries by
     // normalised family, keeping list order within each group.
     this.fonts = Collections.unmodifiableList(ffiList);
     Iterator<FontFileInfo> ffiIterator = ffiList.iterator();
     FontFileInfo ffiNext;
     String family;
     List<FontFileInfo> fontList;
     while (ffiIterator.hasNext()) {
        ffiNext = ffiIterator.next();
        family = normalizeFamily(ffiNext.getFamily());
        if ((fontList = this.fontsByFamily.get(family)) == null) {
            this.fontsByFamily.put(family, fontList = new ArrayList<FontFileInfo>());
        }
        fontList.add(ffiNext);
     }
  }
 
  private static String normalizeFamily(String family)
  {
     // Lowercases the name and removes spaces, hyphens and underscores, so "Demo Sans-Mono_X"
     // becomes "demosansmonox". family must be non-null.
     family = family.toLowerCase();
     return SEPARATOR_PATTERN
              .matcher(family)
              .replaceAll("");
  }
 
  private static void saveCache(File file, List<FontFileInfo> fontsInfoList)
  {
     try {
        FileHelper.ensureParentDirs(file);
        // Recorded before writing, so makeWritable is applied only to a file this call created.
        boolean createMode = !file.exists();
        ZipOutputStream zip;
        try ( 
         OutputStream out = new FileOutputStream(file);
         ZipOutputStream zipFilter = zip = new ZipOutputStream(out);
        ) {
         String name = "SystemFontsFileInfo.csv";
         ZipEntry zipEntry = new ZipEntry(name);
         // The archive holds a single CSV entry: a header row, then one row of nine fields per
         // font in the header's column order. The writer uses the platform default charset.
         zip.putNextEntry(zipEntry);
         Writer zipWriter = new OutputStreamWriter(zip);
         // initialize CSVWriter
         CSVWriter csvWriter;
         try ( 
           Writer writerFilter = zipWriter;
           CSVWriter csvOut = csvWriter = new CSVWriter(writerFilter);
         ) {
          csvWriter.writeNext(
                new String[] {
                    "File",
                    "LastModified",
                    "Name",
                    "Family",
                    "SubFamily",
                    "Weight",
                    "ItalicAngle",
                    "IsItalic",
                    "IsFixedPitch" 
                 }
            );

             for (FontFileInfo fi : fontsInfoList) {
                csvWriter.writeNext(new String[] {
                   fi.getFile().getAbsolutePath(),
                   Long.toString(fi.getLastModified()),
                   fi.getName(),
                   fi.getFamily(),
                   fi.getSubFamily(),
                   Integer.toString(fi.getWeight()),
                   Float.toString(fi.getItalicAngle()),
                   Boolean.toString(fi.isItalic()),
                   Boolean.toString(fi.isFixedPitch())
               });
             }
        }
       }
       if (createMode != false) {
          FileHelper.makeWritable(file);
       }
    } catch (IOException iOException) {
       logger.error(
              "Failed to save system fonts info cache file: \"" +
                file + "\".", iOException
            );
    }
  }
 
  private static SystemFontCache buildCache(File cacheDir)
  {
     // Runs a full synchronous scan, writes the result, and builds the instance from that result
     // even if saving failed.
     List<FontFileInfo> fontsInfoList = SystemFontScanner.findAll();
     saveCache(cacheDir, fontsInfoList);
     return new SystemFontCache(fontsInfoList);
  }
}

/*
 * Gathers the static helpers the grader shares across several areas. These cover bidirectional
 * reordering of text runs for PDF output, JSON path lookup, and building answer keys and scoring
 * schemes from a test model. They also embed an exam model inside a generated PDF and read it
 * back, walk markup trees, parse spec values, and apply format insets and PDF font metrics.
 * Further groups handle image trimming and region tests for mark reading, license status
 * decisions, file dialogs and spreadsheet cell styling. Apart from a small counts object built by
 * the constructor, every method is static and keeps no state between calls. Some methods are built
 * to be used as pairs or chains: embedModel writes the entry that readEmbeddedModel looks up by
 * name, and getRegisterMode branches on getLicenseStatus.
 */
package com.altevik.testgrader.newpdf.score;

import au.com.bytecode.opencsv.CSVReader;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.primitives.Chars;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.grading.AnswerNormalizer;
import com.altevik.testgrader.grading.ComputedModel;
import com.altevik.testgrader.grading.ScoringMode;
import com.altevik.testgrader.grading.ScoringScheme;
import com.altevik.testgrader.grading.TestResult;
import com.altevik.testgrader.imaging.ImageUtils;
import com.altevik.testgrader.model.AnswerKey2;
import com.altevik.testgrader.model.AnswerKeyBuilder;
import com.altevik.testgrader.model.AnswerKeyList;
import com.altevik.testgrader.model.AnswerSheet;
import com.altevik.testgrader.model.AnswerSheetDefinition;
import com.altevik.testgrader.model.AnswerSheetError;
import com.altevik.testgrader.model.AnswerSheetSource;
import com.altevik.testgrader.model.BonusColumn;
import com.altevik.testgrader.model.CorrectAnswersBuilder;
import com.altevik.testgrader.model.FieldKind;
import com.altevik.testgrader.model.Footer;
import com.altevik.testgrader.model.FormVersion;
import com.altevik.testgrader.model.GradedSheet;
import com.altevik.testgrader.model.GraderSheet;
import com.altevik.testgrader.model.IdBoxes;
import com.altevik.testgrader.model.IdBoxesBuilder;
import com.altevik.testgrader.model.IdNamePair;
import com.altevik.testgrader.model.IdType;
import com.altevik.testgrader.model.ScaledImage;
import com.altevik.testgrader.model.ScorerDefinition;
import com.altevik.testgrader.model.SheetLocation;
import com.altevik.testgrader.model.StudentList;
import com.altevik.testgrader.model.TestModel;
import com.altevik.testgrader.model.inputs.InputDefn;
import com.altevik.testgrader.model.inputs.InputElemType;
import com.altevik.testgrader.model.inputs.InputElement;
import com.altevik.testgrader.model.inputs.InputValue;
import com.altevik.testgrader.model.inputs.MultiChoiceTableInput;
import com.altevik.testgrader.model.inputs.QuestionNumber;
import com.altevik.testgrader.model.inputs.QuestionRef;
import com.altevik.testgrader.model.inputs.TextInputElement;
import com.altevik.testgrader.newpdf.barcode.BarCodeBoxCandidate;
import com.altevik.testgrader.newpdf.barcode.BarCodeTable;
import com.altevik.testgrader.newpdf.barcode.BoxSide;
import com.altevik.testgrader.newpdf.barcode.NumberingSequence;
import com.altevik.testgrader.newpdf.exec.CommandResult;
import com.altevik.testgrader.newpdf.flex.BoxFactory;
import com.altevik.testgrader.newpdf.flex.CompositeBox;
import com.altevik.testgrader.newpdf.flex.LayoutBox;
import com.altevik.testgrader.newpdf.flex.LayoutRunner;
import com.altevik.testgrader.newpdf.flex.choice.BubbleType;
import com.altevik.testgrader.newpdf.flex.choice.ChoiceTableParser;
import com.altevik.testgrader.newpdf.flex.choice.FilledAnswers;
import com.altevik.testgrader.newpdf.flex.options.LayoutOptions;
import com.altevik.testgrader.newpdf.flex.options.TempFileFactory;
import com.altevik.testgrader.newpdf.font.FontFileInfo;
import com.altevik.testgrader.newpdf.font.FontFileInfoBuilder;
import com.altevik.testgrader.newpdf.font.FontSet;
import com.altevik.testgrader.newpdf.font.MissingCharsManager;
import com.altevik.testgrader.newpdf.font.MissingFontsManager;
import com.altevik.testgrader.newpdf.format.Border;
import com.altevik.testgrader.newpdf.format.BorderBuilder;
import com.altevik.testgrader.newpdf.format.BorderStyle2;
import com.altevik.testgrader.newpdf.format.Borders;
import com.altevik.testgrader.newpdf.format.ContentWriter;
import com.altevik.testgrader.newpdf.format.DrawingTarget;
import com.altevik.testgrader.newpdf.format.FontFamily;
import com.altevik.testgrader.newpdf.format.FontFormat;
import com.altevik.testgrader.newpdf.format.FontFormatBuilder;
import com.altevik.testgrader.newpdf.format.FontResolver;
import com.altevik.testgrader.newpdf.format.Format;
import com.altevik.testgrader.newpdf.format.HeaderShadowDrawer;
import com.altevik.testgrader.newpdf.format.Length;
import com.altevik.testgrader.newpdf.format.LengthEm;
import com.altevik.testgrader.newpdf.format.LengthPt;
import com.altevik.testgrader.newpdf.format.LineMeasure;
import com.altevik.testgrader.newpdf.format.Margin;
import com.altevik.testgrader.newpdf.format.MarginBuilder;
import com.altevik.testgrader.newpdf.format.PDFDocumentBuilder;
import com.altevik.testgrader.newpdf.format.PDFGenResult;
import com.altevik.testgrader.newpdf.format.PdfDocumentWrapper;
import com.altevik.testgrader.newpdf.format.Selectable;
import com.altevik.testgrader.newpdf.format.Side;
import com.altevik.testgrader.newpdf.format.StyledText2;
import com.altevik.testgrader.newpdf.format.TextMeasure;
import com.altevik.testgrader.newpdf.format.TextUnit;
import com.altevik.testgrader.newpdf.formats.StretchOption;
import com.altevik.testgrader.newpdf.layout.Box;
import com.altevik.testgrader.newpdf.parse.BorderShorthandParser;
import com.altevik.testgrader.newpdf.parse.ImageLoader;
import com.altevik.testgrader.newpdf.parse.ParseContext;
import com.altevik.testgrader.newpdf.parse.Provider;
import com.altevik.testgrader.newpdf.parse.QualifiedName;
import com.altevik.testgrader.newpdf.parse.PathBuilder;
import com.altevik.testgrader.newpdf.parse.RootNode;
import com.altevik.testgrader.newpdf.parse.SizeParser;
import com.altevik.testgrader.newpdf.parse.SpecException;
import com.altevik.testgrader.newpdf.parse.StringToken;
import com.altevik.testgrader.newpdf.parse.TagNode;
import com.altevik.testgrader.newpdf.parse.TagParser;
import com.altevik.testgrader.newpdf.parse.TextCollector;
import com.altevik.testgrader.newpdf.parse.TextToken;
import com.altevik.testgrader.newpdf.parse.Token;
import com.altevik.testgrader.newpdf.parse.ViewportInfo;
import com.altevik.testgrader.newpdf.viewport.CompositeViewport;
import com.altevik.testgrader.newpdf.viewport.DocLayout;
import com.altevik.testgrader.newpdf.viewport.ParagraphViewport;
import com.altevik.testgrader.newpdf.viewport.ViewportNode;
import com.altevik.testgrader.omr.Candidate;
import com.altevik.testgrader.omr.Dpi;
import com.altevik.testgrader.omr.ImageSource;
import com.altevik.testgrader.omr.Predicate2;
import com.altevik.testgrader.omr.Side2;
import com.altevik.testgrader.omr.SubImage;
import com.altevik.testgrader.omr.ThresholdPredicate;
import com.altevik.testgrader.omr.circle.Circle;
import com.altevik.testgrader.omr.grid.Cell2;
import com.altevik.testgrader.omr.lines.ThickAxisLine;
import com.altevik.testgrader.omr.lines.ThickAxisLineUtils;
import com.altevik.testgrader.omr.region.MinAreaPredicate;
import com.altevik.testgrader.omr.region.MinPointCountPredicate;
import com.altevik.testgrader.omr.region.MinSizePredicate;
import com.altevik.testgrader.omr.region.PointListBuilder;
import com.altevik.testgrader.omr.region.PointRegion;
import com.altevik.testgrader.omr.region.RegionFinder;
import com.altevik.testgrader.pdf.gensheet.FormatFilter;
import com.altevik.testgrader.pdf.tools.ElementFormatter;
import com.altevik.testgrader.persist.ModelFiles;
import com.altevik.testgrader.pdfcontent.TextStyle;
import com.altevik.testgrader.layout.IdBoxesOptions;
import com.altevik.testgrader.drawing.ClipRect;
import com.altevik.testgrader.drawing.Drawable;
import com.altevik.testgrader.drawing.Segment;
import com.altevik.testgrader.similarity.AnswerDistance;
import com.altevik.testgrader.ui.MainWindow;
import com.altevik.testgrader.ui.UiIOException;
import com.altevik.testgrader.ui.app.AppInfo;
import com.altevik.testgrader.ui.app.AppVersion;
import com.altevik.testgrader.ui.app.IdentityProviderHolder;
import com.altevik.testgrader.ui.app.License;
import com.altevik.testgrader.ui.app.License.LicenseType;
import com.altevik.testgrader.ui.app.LicenseBuilder;
import com.altevik.testgrader.ui.app.LicenseKey;
import com.altevik.testgrader.ui.app.LicenseStore;
import com.altevik.testgrader.ui.app.time.ClockCheck;
import com.altevik.testgrader.ui.app.time.ClockValidityMonitor;
import com.altevik.testgrader.ui.dialog.MessageBuilder;
import com.altevik.testgrader.ui.dialog.MessageDialog2;
import com.altevik.testgrader.ui.help.HelpFiles;
import com.altevik.testgrader.ui.help.HelpTopic;
import com.altevik.testgrader.ui.ids.StudentIdError;
import com.altevik.testgrader.ui.loadsheets.edit.SupportedImageFormats;
import com.altevik.testgrader.ui.menu.MRUFileManager;
import com.altevik.testgrader.ui.prepsheet.IdTypeField;
import com.altevik.testgrader.ui.register.ActivationMode;
import com.altevik.testgrader.ui.register.LicenseMessageBuilder;
import com.altevik.testgrader.ui.register.LicenseStatus;
import com.altevik.testgrader.util.BoundingBox;
import com.altevik.testgrader.util.EnumLookup;
import com.altevik.testgrader.util.IntRange;
import com.altevik.testgrader.util.RectBuilder;
import com.altevik.testgrader.i.text.TextUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.text.Bidi;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipInputStream;

import javax.crypto.BadPaddingException;
import javax.imageio.stream.ImageInputStream;

import lombok.SneakyThrows;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.PumpStreamHandler;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.apache.commons.math3.geometry.euclidean.twod.Line;
import org.apache.commons.math3.geometry.euclidean.twod.Vector2D;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.common.PDNameTreeNode;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDFontDescriptor;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;

/**
 * Instances carry a fixed tally of correct, incorrect and unanswered answers plus a points value;
 * every other method in the class is static and needs no instance.
 */
public class ExamUtils {
  /**
   * Counts set once by the constructor; getTotal adds these to the unanswered count.
   */
  private final int correct, incorrect;
  private final  int unanswered;
  /**
   * Points value that getScore scales by the fraction correct and getAverageScore divides by the
   * total.
   */
  private final double points;

  /**
   * Converts a logical-order string to left-to-right display order with java.text.Bidi, using a
   * left-to-right default paragraph level. Blank input and text with no right-to-left content come
   * back as the same instance. Each bidi run is placed in visual order; odd-level runs are
   * reversed with bracket mirroring and even-level runs are copied forward.
   */
  public static String toVisualOrder(String logical) {
    if (StringUtils.isBlank(logical)) return logical;
    if (!Bidi.requiresBidi(logical.toCharArray(), 0, logical.length())) return logical;
    Bidi bidi = new Bidi(logical, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
    // Start from run indices 0..n-1; Bidi.reorderVisually permutes this array in place into
    // display order, driven by the run levels.
    Integer[] visualOrder = identityIndices(bidi.getRunCount());
    // levels[i] must describe visualOrder[i] before reordering, which holds because the array is
    // still the identity permutation at this point.
    byte[] levels = runLevels(bidi, visualOrder);
    Bidi.reorderVisually(levels, 0, visualOrder, 0, visualOrder.length);

    StringBuilder sb = new StringBuilder();
    for (int v : visualOrder) {
      int runStart = bidi.getRunStart(v);
      int runEnd = bidi.getRunLimit(v);
      // The low bit of the level gives the direction: even levels such as 0 or 2 are left-to-right
      // and copied as they are, odd levels such as 1 are right-to-left and reversed with
      // mirroring.
      boolean ltr = (bidi.getRunLevel(v) & 1) == 0;
      if (ltr) sb.append(logical, runStart, runEnd);
      else appendMirrored(logical, runStart, runEnd, sb);
    }
    return sb.toString();
  }

  /**
   * Appends logical[from, to) to sb in reverse order, swapping each listed bracket with its
   * partner so that a reversed "(x)" still reads "(x)" instead of ")x(". The range is half-open,
   * so from == to appends nothing.
   */
  private static void appendMirrored(String logical, int from, int to, StringBuilder sb) {
    for (int i = to - 1; i >= from; i--) {
      char c = logical.charAt(i);
      switch (c) {
        case '(': c = ')'; break;
        case ')': c = '('; break;
        case '[': c = ']'; break;
        case ']': c = '['; break;
        case '{': c = '}'; break;
        case '}': c = '{'; break;
        case '<': c = '>'; break;
        case '>': c = '<'; break;
        // Only the pairs in this switch are swapped; every other character is appended unchanged.
        case '\u00AB': c = '\u00BB'; break;
        case '\u00BB': c = '\u00AB'; break;
      }
      sb.append(c);
    }
  }

  /** Reverses the text, mirroring paired brackets. */
  public static String mirrorText(String s) {
    // Treats the whole string as one right-to-left run: "a(b" is reversed to "b(a" and mirrored to
    // "b)a".
    StringBuilder sb = new StringBuilder();
    appendMirrored(s, 0, s.length(), sb);
    return sb.toString();
  }

  /**
   * Boxed Integer array because Bidi.reorderVisually permutes an Object[]; a[i] = i is the
   * starting logical order of the runs.
   */
  private static Integer[] identityIndices(int n) {
    Integer[] a = new Integer[n];
    for (int i = 0; i < n; i++) a[i] = i;
    return a;
  }

  /**
   * Builds the level array parallel to runs, as Bidi.reorderVisually requires: lv[i] is the
   * embedding level of run runs[i]. Callers pass the identity array, so lv[i] is simply the level
   * of run i.
   */
  private static byte[] runLevels(Bidi bidi, Integer[] runs) {
    byte[] lv = new byte[runs.length];
    for (int i = 0; i < lv.length; i++)
      lv[i] = (byte) bidi.getRunLevel(runs[i]);
    return lv;
  }

  /**
   * The same test toVisualOrder and reorderRuns use for their early return; true only when the
   * text holds characters that need bidi reordering.
   */
  public static boolean requiresBidi(String logical) {
    return Bidi.requiresBidi(logical.toCharArray(), 0, logical.length());
  }

  /**
   * BiDi-reorder TextUnits *across* different fonts but *within* a continuous string.
   * Each TextUnit's TextMeasure is kept; only the word order (and glyph mirroring) changes.
   */
  public static List<TextUnit> reorderRuns(List<TextUnit> runs) {
    // Null or empty input is returned as the same reference, and so is a list whose combined text
    // needs no reordering (early return below); otherwise a new list is built and the input is not
    // modified.
    if (runs == null || runs.isEmpty()) return runs;

    // flat string with per-segment mapping
    List<TextSegment> segments = new ArrayList<>();
    StringBuilder full = new StringBuilder();
    for (TextUnit r : runs) {
      int start = full.length();
      full.append(r.text());
      // Example: units "ab" and "cde" give segments (unit 0, start 0, length 2) and (unit 1, start
      // 2, length 3).
      segments.add(new TextSegment(r, start, full.length() - start));
    }
    String logical = full.toString();
    if (!Bidi.requiresBidi(logical.toCharArray(), 0, logical.length()))
      return runs; // nothing to do

    // BiDi
    Bidi bidi = new Bidi(logical, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
    Integer[] visual = identityIndices(bidi.getRunCount());
    byte[] lv = runLevels(bidi, visual);
    Bidi.reorderVisually(lv, 0, visual, 0, visual.length);

    // build visual sequence
    List<TextUnit> out = new ArrayList<>();
    // acc gathers the pieces of one bidi run, which can come from several units; flushRuns empties
    // it after every run.
    List<TextSegment> acc = new ArrayList<>();

    for (int runIdx : visual) {
      int start = bidi.getRunStart(runIdx);
      int limit = bidi.getRunLimit(runIdx);
      boolean rtl = (bidi.getRunLevel(runIdx) & 1) == 1;

      // The segments were added in increasing offset order, so a binary search can find the
      // segment where this run starts.
      int i = EnumLookup.binarySearch(segments, new SegmentPositionComparator(start));
      // Walks consecutive segments from i, adding the part that intersect returns for [start,
      // limit) to acc; the walk stops at the first null part or after the last segment.
      for (TextSegment part = segments.get(i).intersect(start, limit); part != null; part = segments.get(i).intersect(start, limit)) {
        acc.add(part);
        i++;
        if (i >= segments.size()) break;
      }
      // emit the parts of this run
      flushRuns(out, acc, rtl);
    }

    return out;
  }

  /**
   * Emits the pieces of one bidi run. A left-to-right run keeps their order and uses toUnit. A
   * right-to-left run emits them last to first and uses toNormalizedUnit. Clearing acc at the end
   * lets the caller reuse it for the next run.
   */
  private static void flushRuns(List<TextUnit> out, List<TextSegment> acc, boolean rtl) {
    if (!rtl) {
      for (TextSegment seg : acc) out.add(seg.toUnit());
    } else {
      // Iterator placed after the last element so that previous() walks the pieces from last to
      // first.
      ListIterator<TextSegment> it = acc.listIterator(acc.size());
      while (it.hasPrevious()) out.add(it.previous().toNormalizedUnit());
    }
    acc.clear();
  }

  /* ===== JSON helpers ===== */

  public static JsonElement findJsonElement(JsonElement obj, String path) {
    // Resolves a dot-separated path such as "a.b.c" by descending one object member per stage.
    // Null obj or path, a missing member or a non-object value partway along all give null. Arrays
    // cannot be indexed. The final stage may be any element kind, including Gson's JsonNull for an
    // explicit JSON null.
    if (obj == null || path == null) return null;

    JsonElement el = obj;
    // String.split takes a regular expression, so the dot must be escaped; a path without dots is
    // a single stage.
    String[] stages = path.split("\\.");
    for (String stage : stages) {
      // Checked before each step, so a primitive or array reached before the last stage ends the
      // walk with null.
      if (el == null || !el.isJsonObject()) return null;

      JsonObject jobj = el.getAsJsonObject();
      el = jobj.get(stage);
    }

      return el;
  }

  /**
   * Returns the element at path as a string, or dflt when the path does not resolve or getAsString
   * throws. A JSON object or an explicit JSON null both throw there and so give dflt.
   */
  public static String getJsonString(JsonElement el, String path, String dflt) {
    el = findJsonElement(el, path);
    if (el == null) return dflt;

    try {
      return el.getAsString();
    } catch (Exception e) {
      return dflt;
    }
  }

  /**
   * Same lookup as getJsonString, but converts with getAsInt; a non-numeric string such as "x"
   * makes Gson throw NumberFormatException, which the catch turns into dflt.
   */
  public static int getJsonInt(JsonElement el, String path, int dflt) {
    el = findJsonElement(el, path);
    if (el == null) return dflt;

    try {
      return el.getAsInt();
    } catch (Exception e) {
      return dflt;
    }
  }

  /**
   * Returns the answer keys stored in the grading info when there are any. Otherwise it derives
   * keys from the model's selected answer sheet. It returns null when no sheet is selected or
   * isValidSkips rejects that sheet. Questions are indexed from 0 here, while the multi-circle and
   * bonus sets hold 1-based numbers, hence the index + 1 lookups.
   */
  public static AnswerKeyList buildCorrectAnswers(TestModel model) {
    GraderSheet gradingInfo = model.getGradingInfo();
    AnswerKeyList keys = gradingInfo.getAnswerKeys();
    if (keys != null && !keys.isEmpty()) return keys;

    GradedSheet sel = model.getSelectedAnswerSheet();
    if (sel == null) return null;
    if (!isValidSkips(model, sel)) return null;

    int numQuest = model.getAnswerSheetDefinition().getNumberOfQuestions();
    Set<Integer> multiChoice = model.getAnswerSheetDefinition().getMultiCircleQuestions();
    Set<Integer> ignore = gradingInfo.getBonusQuestions();

    // Extra accepted answers per question, keyed by the same 0-based index; a question without an
    // entry passes null to addAnswers.
    Map<Integer, String[]> choicesByColNumber = gradingInfo.getScoring().getSplitAnswers();
    CorrectAnswersBuilder builder = new CorrectAnswersBuilder();
    for (int index = 0; index < numQuest; index++) {
      AnswerKeyBuilder kb = builder.keyAt(index);
      boolean mc = multiChoice != null && multiChoice.contains(index + 1);
      // A bonus question gets an empty primary answer in place of the sheet's answer and is
      // flagged ignore; with bonus set {3}, index 2 is the one treated this way.
      boolean ign = ignore != null && ignore.contains(index + 1);
      kb.setQuestionNumber(index)
        .addAnswer(ign ? "" : sel.getAnswer(index))
        .addAnswers(choicesByColNumber.get(index))
        .setMultiCircle(mc)
        .setIgnore(ign);
    }

    return builder.build();
  }

  /**
   * Decides whether a sheet can supply the answer key. A fatal error or an unanswered-question
   * error rejects it. Skipped questions are tolerated only when each one is either among the
   * scoring's question numbers or is a bonus question. A null model or sheet counts as valid.
   */
  public static boolean isValidSkips(TestModel model, GradedSheet sel) {
    if (model == null || sel == null) return true;

    List<AnswerSheetError> errors = sel.getErrors();
    if (AnswerKeyBuilder.hasFatalIssue(errors)) return false;

    GraderSheet gradingInfo = model.getGradingInfo();
    Set<Integer> bonusQs = gradingInfo.getBonusQuestions();
    if (AnswerKeyBuilder.hasUnansweredError(errors, bonusQs)) return false;
    if (sel.getNumberOfSkippedQuestions() == 0) return true;

    // Skipped questions are 0-based; the scoring's question numbers are removed first, then the
    // bonus questions converted from 1-based numbers.
    Set<Integer> skippedQs = sel.getSkippedQuesions(); // as 0-based numbers
    skippedQs.removeAll(gradingInfo.getScoring().getQuestionNumbers());
    if (skippedQs.isEmpty()) return true;

    // remove the bonus qustions; any that remain are unanswered questions
    for (Integer integer : bonusQs) skippedQs.remove(integer - 1);
    // Example: skipped {4, 9}, no scoring numbers, bonus {5}: bonus 5 becomes index 4 and is
    // removed, leaving {9}, so the sheet is rejected.
    return skippedQs.isEmpty();
  }

  /**
   * A user-defined scorer uses its own question groups plus the bonus questions; any other scorer
   * type falls through to buildScore's per-item scheme.
   */
  public static ScoringScheme buildScoreInfo(TestModel model) {
    GraderSheet gradingInfo = model.getGradingInfo();
    ScorerDefinition scorer = gradingInfo.getPageLayout();
    if (scorer.getScorerType() == ScoringMode.USER_DEFINED) {
      return new ScoringScheme(scorer.getGroups(), gradingInfo.getBonusQuestions());

    } else return buildScore(model);
  }

  /**
   * Per-item scheme built from the model's item count, its bonus questions and the answer sheet's
   * allowed number of skips.
   */
  public static ScoringScheme buildScore(TestModel model) {
    int numItems = model.getNumItems();
    Set<Integer> bonusQuestions = model.getGradingInfo().getBonusQuestions();
    int maxSkips = model.getAnswerSheetDefinition().getNumberOfSkips();
    return new ScoringScheme(numItems, bonusQuestions, maxSkips);
  }

  /**
   * The ignored count is accepted but not stored, so totals and scores use only the correct,
   * incorrect and unanswered counts.
   */
  public ExamUtils(int correct, int incorrect, int ignored, int unanswered, double points) {
    this.correct = correct;
    this.incorrect = incorrect;
    this.unanswered = unanswered;
    this.points = points;
  }

  public int getCorrect() {
    return correct;
  }

  /**
   * Sum of the three stored counts; ignored answers are not part of it.
   */
  public int getTotal() {
    return correct + incorrect + unanswered;
  }

  public double getPoints() {
    return points;
  }

  /**
   * Points scaled by the fraction answered correctly; 20 points with 8 correct of 10 gives 16.0. A
   * zero total returns 0 instead of dividing, and the arithmetic is in double because getPoints is
   * a double.
   */
  public double getScore() {
    final int tot = getTotal();
    if (tot == 0) return 0;

    return getPoints() * correct / tot;
  }

  /**
   * Points per counted answer, e.g. 20 points over 10 answers gives 2.0; a zero total returns 0
   * instead of dividing.
   */
  public double getAverageScore() {
    final int tot = getTotal();
    if (tot == 0) return 0;

    return getPoints() / tot;
  }

  /**
   * Closes the stream, doing nothing for null and discarding any IOException from close, so a
   * cleanup path does not replace the outcome of the work before it.
   */
  public static void closeQuietly(ImageInputStream iis) {
    if (iis == null) return;

    try {
      iis.close();
    } catch (IOException ignore) {}
  }

  @SneakyThrows
  public static List<String[]> readCsv(String path) {
    try (CSVReader reader = new CSVReader(new FileReader(path))) {
      return reader.readAll();
    }
  }

  /**
   * Same as the String overload, taking a File.
   */
  @SneakyThrows
  public static List<String[]> readCsv(File path) {
    try (CSVReader reader = new CSVReader(new FileReader(path))) {
      return reader.readAll();
    }
  }

  /**
   * Null-tolerant chain from a sheet to its source file: a null sheet or a null source gives null.
   */
  public static File getSourceFile(GradedSheet sel) {
    if (sel == null) return null;
  
    return getSourceFile(sel.getSource());
  }

  public static File getSourceFile(AnswerSheetSource ss) {
    if (ss == null) return null;
  
    return ss.getFile();
  }
  
  /**
   * Snapshot map with one entry for each FieldKind constant holding the sheet's current field
   * value, which may be null; EnumMap accepts null values.
   */
  public static EnumMap<FieldKind, ScaledImage> getFieldValues(GradedSheet sheet) {
    EnumMap<FieldKind, ScaledImage> em = new EnumMap<>(FieldKind.class);
    for (FieldKind f : FieldKind.values())
      em.put(f, sheet.getFieldValue(f));
    
    return em;
  }

  /**
   * Returns the footer's format text, or "" when the footer is null or its format is null, empty
   * or only whitespace.
   */
  public static String formatOrEmpty(Footer footer) {
    if (isFormatBlank(footer)) return "";

    return footer.getFormat();
  }

  /**
   * Reads as footer == null || isBlank(footer.getFormat()) after removing the double negation.
   */
  public static boolean isFormatBlank(Footer footer) {
    return !(footer != null && !StringUtils.isBlank(footer.getFormat()));
  }

  /**
   * Same test as isFormatBlank, applied to the footer's layout text.
   */
  public static boolean isLayoutBlank(Footer footer) {
    return !(footer != null && (!StringUtils.isBlank(footer.getLayout())) );
  }

  /**
   * True when ids is null or holds no id image.
   */
  public static boolean isIdImageMissing(IdBoxes ids) {
    return !(ids != null && ids.getIdImage() != null);
  }

  /**
   * Canonical form for comparing ids: TextUtils.stripSpecialChars cleans the text and the result
   * is upper-cased in the default locale. Null becomes "" so callers never receive null.
   */
  public static String normalizeId(String id) {
    if (id == null) return "";

    return TextUtils.stripSpecialChars(id).toUpperCase();
  }

  /**
   * Compares the normalized forms, so case differences and anything stripSpecialChars removes do
   * not matter; two nulls are equal because both become "".
   */
  public static boolean sameId(String id1, String id2) {
    return normalizeId(id1).equals(normalizeId(id2));
  }

  /**
   * Two null sheets count as the same and exactly one null does not; otherwise sheets match by
   * normalized id, not by object identity.
   */
  public static boolean sameSheet(final GradedSheet sel, final GradedSheet ans) {
    if (sel == null) {
      if (ans == null) return true;
      return false;

    } else if (ans == null) return false;

    return sameId(sel.getId(), ans.getId());
  }

  /**
   * Normalizes the id and throws UiIOException naming the id type when the type rejects it. The
   * label comes from IdTypeField.idTypeLabels by ordinal, so that array must follow IdType's
   * declaration order.
   */
  public static void validateStudentId(String id, IdType tp) throws UiIOException {
    String nid = normalizeId(id);
    boolean valid = tp.isAllowedString(nid);
    if (!valid) {
      String tpLabel = IdTypeField.idTypeLabels[tp.ordinal()];
      String ord = "Student Id cannot be represented by selected id type: \"" + tpLabel + "\".";
      throw new UiIOException(ord);
    }
  }
  
  /**
   * Gives the destination a fresh GraderSheet holding only the source's grading id, so answer
   * keys, bonus questions and scoring settings are not carried over. When the source has no
   * grading info or a blank id, the destination is left as it was.
   */
  public static void copyGradingInfo(TestModel smodel, TestModel dmodel) {
    GraderSheet gr = smodel.getGradingInfo();
    if (gr == null || StringUtils.isBlank(gr.getId())) return;

    GraderSheet dest = new GraderSheet();
    dest.setId(gr.getId());
    dmodel.setGradingInfo(dest);
  }

  /**
   * Disposes the SWT images cached in every sheet's field values, since SWT images hold native
   * resources that need explicit disposal; this method does not remove the ScaledImage entries
   * from the sheets.
   */
  public static void disposeImages(TestModel model) {
    if (model == null || model.getAnswerSheets() == null) return;
  
    for (GradedSheet sel : model.getAnswerSheets().getSheets()) {
      for (FieldKind fk : FieldKind.values()) {
        ScaledImage img = sel.getFieldValue(fk);
        if (img == null) continue;
        Image oimg = img.getImage();
        if (oimg == null) continue;
  
        oimg.dispose();
      }
    }
  }
  
  /**
   * The cast binds before the division, so the value is truncated to a long and then
   * integer-divided by 10: 123.9 becomes 123 and then 12. The shift and xor then fold the 64 bits
   * into an int, as Long.hashCode does.
   */
  public static int hashDouble(double value) {
    long lVal = (long) value / 10;
    return (int) (lVal ^ (lVal >>> 32));
  }

  /**
   * The same constants Boolean.hashCode returns for true and false.
   */
  public static int hashBoolean(boolean flag) {
      return (flag) ? 1231 : 1237;
  }
  
  /**
   * Hash by ordinal, so the value changes if the enum constants are reordered; null gives 0.
   */
  public static int hashEnum(Enum<?> enumVal) {
    if (enumVal == null) return 0;
    
    return enumVal.ordinal();
  }

  /**
   * Combines element hashes the way Arrays.hashCode does but trims each string first, so " a" and
   * "a" hash alike. Null elements add 0 and a null array gives 0.
   */
  public static int hashStrings(String[] strs) {
    if (strs == null) return 0;
    
    int hashCode = 1;
    for (String str : strs) {
      hashCode = 31 * hashCode + (str == null ? 0 : str.trim().hashCode());
    }
    
    return hashCode;
  }
  
  /**
   * Adds the four coordinate hashes with different multipliers (1, 37, 43, 47), so swapping x with
   * y or width with height usually changes the sum; coarse, since hashDouble truncates and divides
   * by 10.
   */
  public static int hashRect(final Rectangle2D rect) {
    if (rect == null) return 0;
    
    int xcode = hashDouble(rect.getX());
    int ycode = 37 * hashDouble(rect.getY());
    int wcode = 43 * hashDouble(rect.getWidth());
    int hcode = 47 * hashDouble(rect.getHeight());
    return xcode + ycode + wcode + hcode;
  }
  
  /** This implementation is based on {@link java.util.Arrays#hashCode(Object[])} */
  public static int hashInputValues(InputValue[] iv) {
    // Each element's contentHash is folded in with the multiplier 31, so the order of the elements
    // affects the result; a null array gives 0.
    if (iv == null) return 0;
    
    int result = 1;
    for (InputValue el : iv)
        result = 31 * result + el.contentHash();
    
    return result;
  }
  
  /**
   * Returns the first TEXT_INPUT element whose getPage().getLast() value contains the lower-case
   * text "name" (the test is case-sensitive), or null. The cast relies on every TEXT_INPUT element
   * being a TextInputElement.
   */
  public static TextInputElement findNameField(InputDefn defn) {
    for (InputElement el : defn.getElems()) {
      if (el.getType() != InputElemType.TEXT_INPUT) continue;
      if (!el.getPage().getLast().contains("name")) continue;
      TextInputElement tif = (TextInputElement) el;
      return tif;
    }
    
    return null;
  }
  
  public static MultiChoiceTableInput findIdTable(InputDefn defn) {
    return findTableOfType(defn, InputElemType.ID_TABLE);
  }
  
  public static MultiChoiceTableInput findAnswerTable(InputDefn defn) {
    return findTableOfType(defn, InputElemType.ANSWER_TABLE);
  }
  
  /**
   * Part count of the first answer table. -1 covers a null definition, no answer table and a table
   * without parts, so callers must tell it apart from a real count.
   */
  public static int countAnswerParts(InputDefn defn) {
    if (defn == null) return -1;
    
    MultiChoiceTableInput table = findTableOfType(defn, InputElemType.ANSWER_TABLE);
    if (table != null && !ArrayUtils.isEmpty(table.getParts())) return table.getParts().length;

    return -1;
  }
  
  /**
   * Returns the first element of the given type, cast to MultiChoiceTableInput; the cast relies on
   * both table types being that class.
   */
  private static MultiChoiceTableInput findTableOfType(InputDefn defn, InputElemType type) {
    for (InputElement el : defn.getElems()) {
      if (el.getType() != type) continue;
      
      MultiChoiceTableInput table = (MultiChoiceTableInput) el;
      return table;
    }
    
    return null;
  }
  
  /**
   * Formats references as compact ranges. Consecutive numbers with the same primary flag collapse
   * into "a-b", so refs 1, 2, 3, 5 (all primary) give "[1-3,5]". A change of primary flag starts a
   * new group even between consecutive numbers. Null or empty input gives "[]".
   */
  public static String describeQuestionRefs(QuestionRef[] refs) {
    if (refs == null || refs.length == 0) return "[]";

    StringBuilder buf = new StringBuilder();
    buf.append('[');
    QuestionRef start = refs[0], end = start;
    for (int i = 1; i < refs.length; i++) {
      QuestionRef qr = refs[i];
      // is part of the same group?
      if ((qr.isPrimary() != end.isPrimary()) || (qr.getNumber().getValue() != end.getNumber().getValue() + 1)) {
        appendRefRange(buf, start, end); // finish previous group
        start = qr; // start a fresh group
      }
      
      end = qr;
    }
    
    appendRefRange(buf, start, end);
    buf.append(']');
    return buf.toString();
  }
  
  /**
   * The comma test works because buf holds only "[" before the first group; a one-element group
   * prints a single number because start and end are then the same object.
   */
  private static void appendRefRange(StringBuilder buf, QuestionRef start, QuestionRef end) {
    if (buf.length() > 1) buf.append(',');
    buf.append(start.getNumber().getValue());
    if (!start.equals(end)) buf.append('-').append(end.getNumber().getValue());
    
    if (!start.isPrimary()) buf.append("");
  }
  
  /**
   * Same range compaction for plain numbers: 2, 3, 4, 7, 8 gives "[2-4,7-8]". Only ascending steps
   * of exactly one join a group, so unsorted input yields more and shorter groups.
   */
  public static String describeQuestionNumbers(QuestionNumber[] ids) {
    if (ids == null || ids.length == 0) return "[]";

    StringBuilder buf = new StringBuilder();
    buf.append('[');
    QuestionNumber start = ids[0], end = start;
    for (int i = 1; i < ids.length; i++) {
      QuestionNumber id = ids[i];
      // is part of the same group?
      if (id.getValue() != end.getValue() + 1) {
        appendNumberRange(buf, start, end); // finish previous group
        start = id; // start a fresh group
      }
      
      end = id;
    }
    
    appendNumberRange(buf, start, end);
    buf.append(']');
    return buf.toString();
  }
  
  /**
   * Appends "n" or "n-m", preceded by a comma when an earlier group has been written.
   */
  private static void appendNumberRange(StringBuilder buf, QuestionNumber start, QuestionNumber end) {
    if (buf.length() > 1) buf.append(',');
    buf.append(start.getValue());
    if (!start.equals(end)) buf.append('-').append(end.getValue());
  }

  /** Encodes a non-negative number as digit codes, most significant first. */
  public static int[] encodeNumber(BigInteger value) {
    // Converts value to base BarCodeTable.VALID_COUNT, least significant digit first, and passes
    // each remainder through BarCodeTable.decode. The array is then trimmed and reversed. The
    // do-while loop still emits one digit for zero. The buffer starts with 200 slots and grows by
    // 200 whenever it fills.
    BigInteger base = BigInteger.valueOf(BarCodeTable.VALID_COUNT);
    int count = 200;
    int[] digits = new int[count];
    int p = 0;
    do {
      BigInteger[] r = value.divideAndRemainder(base);
      int vi = BarCodeTable.decode(r[1].intValue());
      if (digits.length == p) digits = Arrays.copyOf(digits, p + count);
      digits[p++] = vi;
      value = r[0];
    } while (value.signum() > 0);
    
    // Keep only the p digits written, then reverse so that the most significant digit comes first.
    digits = Arrays.copyOf(digits, p);
    ArrayUtils.reverse(digits);
    return digits;
  }
  
  /**
   * Applies BarCodeTable.encode to each element, writing into a new array and leaving the input
   * unchanged.
   */
  public static int[] mapDigits(int[] a) {
    int[] digits = new int[a.length];
    for (int i = 0; i < digits.length; i++)
      digits[i] = BarCodeTable.encode(a[i]);
    
    return digits;
  }
  
  /**
   * Horner evaluation in base VALID_COUNT, most significant digit first. For illustration with a
   * base of 10, digits {1, 2, 3} give ((0*10+1)*10+2)*10+3 = 123. A -1 digit aborts with null, and
   * an empty array gives zero.
   */
  public static BigInteger fromDigits(int[] digits) {
    BigInteger base = BigInteger.valueOf(BarCodeTable.VALID_COUNT);
    BigInteger value = BigInteger.ZERO;
    for (int i : digits) {
      if (i == -1) return null;
      value = BigInteger.valueOf(i).add(value.multiply(base));
    }
    
    return value;
  }
  
  /**
   * Share of entries that are not -1, rounded to the nearest percent: 2 answered and 1 empty gives
   * round(66.67) = 67. An all-empty or empty array gives 0, and an array with no empty entries
   * gives 100 directly.
   */
  public static int percentAnswered(int[] answers) {
    int num = 0, empty = 0;
    for (int i : answers) {
      if (i == -1) empty++;
      else num++;
    }

    if (num == 0) return 0;
    else if (empty == 0) return 100;

    // at least one valid and at least one empty
    int total = num + empty;
    int percent = Math.round(100f * num / total);
    return percent;
  }

  /**
   * Computes a side-flag mask for each arrow candidate's region and pairs the masks with the
   * candidates, in the same order, in a NumberingSequence; a candidate without a region gets -1.
   */
  public static NumberingSequence buildSides(Point expected, List<BarCodeBoxCandidate> arrows) {
    int[] si = new int[arrows.size()];
    for (int i = 0; i < si.length; i++) {
      PointRegion pr = arrows.get(i).getRegion();
      si[i] = getSide(pr, expected);
    }

    return new NumberingSequence(arrows, si);
  }

  /** get zero or one sides but never two opposing */
  private static int getSide(PointRegion pr, Point expected) {
    // -1 marks a missing region, distinct from 0, which means no line was classified.
    if (pr == null) return -1;

    Rectangle bounds = pr.getBounds();
    // The candidate groups the region into thick axis-aligned lines, which are then split into
    // vertical and horizontal lists.
    Candidate c = Candidate.create(SheetLocation.ID_BOXES, pr, expected, new Point2D.Double(3, 3));
    List<ThickAxisLine> vl = new ArrayList<>(), hl = new ArrayList<>();
    ThickAxisLineUtils.partitionByOrientation(c.getGroups(), vl, hl);

    int s = 0;
    for (ThickAxisLine l : vl) {
      // Midpoint of the line's extent, rounded up by the +1: start 10 and end 13 give (10+13+1)/2
      // = 12.
      int c1 = (l.getStart() + l.getEnd()+1) / 2;
      BoxSide side;
      // A vertical line in the left third of the bounds counts as LEFT, in the right third as
      // RIGHT, otherwise VERT; with bounds x from 0 and width 90, a midpoint of 20 is below 0+30,
      // so LEFT.
      if (c1 < bounds.getMinX()+bounds.getWidth()/3) side = BoxSide.LEFT;
      else if (c1 > bounds.getMaxX()-bounds.getWidth()/3) side = BoxSide.RIGHT;
      else side = BoxSide.VERT;
      // Flags are OR-ed together, so several lines on one side set that side's flag only once.
      s |= side.getFlag();
    }
    for (ThickAxisLine l : hl) {
      int c1 = (l.getStart() + l.getEnd()+1) / 2;
      BoxSide side2;
      // The same thirds rule applied vertically for TOP, BOTTOM and HORZ.
      if (c1 < bounds.getMinY()+bounds.getHeight()/3) side2 = BoxSide.TOP;
      else if (c1 > bounds.getMaxY()-bounds.getHeight()/3) side2 = BoxSide.BOTTOM;
      else side2 = BoxSide.HORZ;
      s |= side2.getFlag();
    }
    return s;
  }

  /**
   * Writes a reduced copy of the model into the PDF as an embedded file and saves the PDF over the
   * original. The copy holds the answer sheet definition, grading id, letter grade table, printout
   * options and notes, so sheets and answer keys are not embedded. The model is first serialized
   * to a temporary file, which the finally block deletes in every case.
   */
  @SneakyThrows
  public static void embedModel(final File pdf, TestModel model) {
    TestModel copy = new TestModel(model.getAnswerSheetDefinition());
    copyGradingInfo(model, copy);
    copy.setLetterGradeTable(model.getLetterGradeTable());
    copy.setPrintoutOptions(model.getPrintoutOptions());
    copy.setNotes(model.getNotes());

    // Temporary file with a fixed prefix and suffix; saving the model there lets its size, times
    // and checksum be read back from disk.
    File etmp_model = new TempFileFactory().setPrefix("GYTEmbed-").setSuffix(".gyt").createTempFile();
    try {
      // save the model as a serialized form and embed this into the pdf
      ModelFiles.save(etmp_model, copy);

      try (PDDocument document = PDDocument.load(pdf)) {
        // create embedded file name tree leaf node
        PDEmbeddedFilesNameTreeNode efItem = new PDEmbeddedFilesNameTreeNode ();
        // create specialized file specification
        PDComplexFileSpecification fs = new PDComplexFileSpecification();
        fs.setFile("");
        fs.setFileDescription("Grade Your Test - Exam Definition");

        BasicFileAttributes attrs = Files.readAttributes(etmp_model.toPath(), BasicFileAttributes.class);

        // create file specification for embedded file
        PDEmbeddedFile embeddedFile = new PDEmbeddedFile(document, new FileInputStream(etmp_model));
        embeddedFile.setSubtype("application/octet-stream");
        // The file size is cast to int for the embedded file entry.
        int size = (int) attrs.size();
        embeddedFile.setSize(size);
        embeddedFile.setCreationDate(toCalendar(attrs.creationTime()));
        embeddedFile.setModDate(toCalendar(attrs.lastModifiedTime()));
        // MD5 hex digest of the serialized model, stored as the embedded file checksum.
        embeddedFile.setCheckSum(md5Of(etmp_model));
        fs.setEmbeddedFile(embeddedFile);

        // Two-level name tree: efItem is the root, with a single kid efItem2 whose names map holds
        // the one entry. readEmbeddedModel checks the root's own names first and then the first
        // kid, so it finds the entry at this depth.
        PDEmbeddedFilesNameTreeNode efItem2 = new PDEmbeddedFilesNameTreeNode();
        // This key is the name findEmbeddedModel searches for, so the two strings must stay
        // identical.
        efItem2.setNames(Collections.singletonMap("GYT Exam Definition", fs));

        List<PDNameTreeNode<PDComplexFileSpecification>> efTree = new ArrayList<>();
        efTree.add(efItem2);
        efItem.setKids(efTree);

        // add tree to document catalog
        PDDocumentNameDictionary names = new PDDocumentNameDictionary(document.getDocumentCatalog());
        names.setEmbeddedFiles(efItem);
        document.getDocumentCatalog().setNames(names);

        // write pdf to disk
        document.save(pdf);
      }

    } finally {
      // Runs even when loading or saving the PDF throws, so the temporary model file does not
      // outlive the call.
      if (etmp_model != null && etmp_model.exists()) etmp_model.delete();
    }
  }

  /**
   * Loads the PDF and looks up the embedded exam definition: first in the root node's own names,
   * else in the first kid only. The result is whatever findEmbeddedModel returns, which is null
   * when the key is absent. Only a PDF without an embedded-files tree, or whose root has no names
   * and an empty kid list, reaches the UiIOException.
   */
  @SneakyThrows
  public static TestModel readEmbeddedModel(final File pdf) {
    try (  PDDocument document = PDDocument.load(pdf)) {
      PDDocumentNameDictionary names = new PDDocumentNameDictionary(document.getDocumentCatalog());
      PDEmbeddedFilesNameTreeNode embeddedFiles = names.getEmbeddedFiles();
      if (embeddedFiles != null) {
        Map<String, PDComplexFileSpecification> embeddedFileNames = embeddedFiles.getNames();
        if (embeddedFileNames != null) {
          TestModel testModel = findEmbeddedModel(embeddedFileNames);
          return testModel;

        } else {
          List<PDNameTreeNode<PDComplexFileSpecification>> kids = embeddedFiles.getKids();
          for (PDNameTreeNode<PDComplexFileSpecification> kid : kids) {
            // only the first kid is consulted
            return findEmbeddedModel(kid.getNames());
          }
        }
      }
    }

    throw new UiIOException(new MessageBuilder().append("PDF file: ").append(pdf).append(" contains No embedded exam information.").build());
  }

  /**
   * Calculate the md5sum of a file
   */
  @SneakyThrows
  private static String md5Of(File pdfFile) {
    // The stream is closed by try-with-resources, and @SneakyThrows lets IOException escape
    // undeclared.
    try (InputStream is = new FileInputStream(pdfFile)) {
      return DigestUtils.md5Hex(is);
    }
  }

  /**
   * Converts a file timestamp to a Calendar in the default time zone through its milliseconds, as
   * the PDFBox date setters take a Calendar.
   */
  private static Calendar toCalendar(FileTime d) {
    return DateUtils.toCalendar(new Date(d.toMillis()));
  }

  /**
   * Scans for the entry keyed by the exam-definition name and loads the first one found; entries
   * with other keys are skipped, and null is returned when none matches.
   */
  private static TestModel findEmbeddedModel(Map<String, PDComplexFileSpecification> embeddedFileNames) {
    for (Map.Entry<String, PDComplexFileSpecification> e3 : embeddedFileNames.entrySet()) {
      if (!"GYT Exam Definition".equals(e3.getKey())) continue;
      PDComplexFileSpecification filespec = e3.getValue();
      PDEmbeddedFile embeddedFile = null;
      if (filespec != null) {
        // Tries the Unicode, DOS, Mac and Unix variants in turn, then the generic embedded file,
        // keeping the first non-null one.
        embeddedFile = filespec.getEmbeddedFileUnicode();
        if (embeddedFile == null)
          embeddedFile = filespec.getEmbeddedFileDos();
        if (embeddedFile == null)
          embeddedFile = filespec.getEmbeddedFileMac();
        if (embeddedFile == null)
          embeddedFile = filespec.getEmbeddedFileUnix();
        if (embeddedFile == null)
          embeddedFile = filespec.getEmbeddedFile();
      }

      TestModel testModel = loadModelFromEmbedded(embeddedFile);
      return testModel;
    }

    return null;

  }

  /**
   * Copies the embedded stream to a temporary file because ModelFiles.openFile reads from a File,
   * then deletes that file in finally whether or not opening succeeds.
   */
  @SneakyThrows
  private static TestModel loadModelFromEmbedded(PDEmbeddedFile fs) {
    File efile = new TempFileFactory().setPrefix("GYTEmbedLoad-").setSuffix(".gyt").createTempFile();
    try (InputStream is = fs.createInputStream()) {
      FileUtils.copyToFile(is, efile);
    }

    try {
      return ModelFiles.openFile(efile, false);
    } finally {
      efile.delete();
    }
  }

  /**
   * Reads the whitespace-separated tokens of the node's "choices" child and expands each range
   * token such as "A-D" into its code points in order. "A-D 1-3 X" becomes A, B, C, D, 1, 2, 3, X.
   * The array is rebuilt after every expansion, so the indices of later tokens shift by the range
   * length minus one.
   */
  public static String[] expandChoices(TagNode<ViewportInfo> ctgrNode) {
    String ctgrText = getChildText(ctgrNode, "choices");
    String[] aChoices = TextUtils.split(ctgrText, "\\s+", false);
    // The first search scans the original tokens. Each later search resumes at index +
    // aChoices.length, where aChoices then holds the last expansion. The search therefore starts
    // just past the inserted values and never re-scans them.
    String[] choices = aChoices;
    // search for ranges to expand, specified as A-F, 1-5, etc.
    for (int index = findRangeToken(aChoices, 0); index != -1; index = findRangeToken(choices, index + aChoices.length)) {
      // found one
      String aChoice = choices[index];
      // Range ends are the code points at positions 0 and 2 of the token accepted by
      // findRangeToken.
      int first = aChoice.codePointAt(0), last = aChoice.codePointAt(2);
      // Inclusive range: "A-C" gives last - first + 1 = 3 entries.
      aChoices = new String[last - first + 1];
      for (int i = 0; i < aChoices.length; i++) {
        int coi = first + i;
        aChoices[i] = new String(Character.toChars(coi)); // support supplementary chars
      }

      // must construct a new array and adjust all arrays involved
      String[] nchoices = new String[choices.length + aChoices.length - 1];
      System.arraycopy(choices, 0, nchoices, 0, index);
      System.arraycopy(aChoices, 0, nchoices, index, aChoices.length);
      System.arraycopy(choices, index + 1, nchoices, index + aChoices.length, choices.length - index - 1);
      choices = nchoices;
    }
    return choices;
  }

  /**
   * Searches for a range identifier in the specified choices.
   *
   * @param choices the array of choices
   * @param offset  the position at which to begin searching the array
   * @return the index of the range token; otherwise -1
   */
  private static int findRangeToken(String[] choices, int offset) {
    if (choices == null)
      return -1;

    for (int i = offset; i < choices.length; i++) {
      String choice = choices[i];
      // potential range like A-F
      if (choice.length() == 3 && choice.charAt(1) == '-') {
        int start = choice.codePointAt(0), end = choice.codePointAt(2);
        int diff = end - start;
        // Descending or single-value ranges such as "F-A" or "A-A" stay literal tokens, as do
        // spans wider than 50 code points, which keeps an expansion to at most 51 entries.
        if (diff <= 0) continue; // invalid range
        else if (diff > 50) continue;

        return i; // yes
      }
    }

    return -1; // not found
  }

  /**
   * Collects the node's "filled" text and the text of each direct checkedAnswer child of its
   * checkedAnswers child, in document order, and hands them with the choices to
   * ChoiceTableParser.parse. A missing filled child gives "" through nodeText(null). A missing
   * checkedAnswers child gives an empty answer array.
   */
  public static FilledAnswers buildFilledAnswers(TagNode<ViewportInfo> valuesNode, String[] choices) {
    String filled = getChildText(valuesNode, "filled");
    TagNode<ViewportInfo> checkedAnswers = getChild(valuesNode, "checkedAnswers");
    String tn = "checkedAnswer";
    List<TagNode<ViewportInfo>> nodes = new ArrayList<>();
    if (checkedAnswers != null) {
      // Tag names are compared in normalized form, the same way getChild looks names up.
      String tagNameNorm = TagParser.normalizeTagName(tn);
      for (Provider<ViewportInfo> answer : checkedAnswers.getChildren()) {
        if (!(answer instanceof TagNode)) continue;
        TagNode<ViewportInfo> an = (TagNode) answer;
        if (!tagNameNorm.equals(an.getTag().getName())) continue;
        nodes.add(an);
      }
    }

    String[] chanswers = new String[nodes.size()];
    int ci = 0;
    for (TagNode<ViewportInfo> node : nodes) {
      String ca = nodeText(node);
      chanswers[ci++] = ca;
    }

    return ChoiceTableParser.parse(filled, choices, chanswers);
  }

  /**
   * Builds the layout box tree for a tag. A tag whose flex options supply a box factory gets that
   * factory's box, and its children are not visited here. Any other tag becomes a CompositeBox
   * over boxes built recursively for its tag children; text and other non-tag children are
   * skipped.
   */
  public static LayoutBox buildLayoutBox(TagNode<ViewportInfo> arg) {
    if (arg == null) return null;

    LayoutOptions opts = arg.getTag().getFlexOptions();
    BoxFactory boxFactory = null;
    // The assignment inside the condition keeps the factory for use in the branch body.
    if (opts != null && (boxFactory = opts.getElemBoxBuilder()) != null) {
      return boxFactory.createBox(arg);

    } else {
      List<Provider<ViewportInfo>> children = arg.getChildren();
      List<LayoutBox> cbs = new ArrayList<>();
      for (Provider<ViewportInfo> child : children) {
        if (!(child instanceof TagNode)) continue;

        LayoutBox lb = buildLayoutBox((TagNode<ViewportInfo>) child);
        cbs.add(lb);
      }
      return new CompositeBox(arg, cbs);
    }
  }

  /**
   * Paints a format's decoration into rect: the header shadow, then the background, then the
   * borders. All of it runs between saveGraphicsState and a restore in finally, so color and
   * stroke settings do not carry over to later drawing, even after an exception.
   */
  public static void paintWithFormat(DrawingTarget g, Rectangle2D rect, Format format) {
    g.saveGraphicsState();
    try {
      HeaderShadowDrawer.drawHeaderShadow(g, rect, format);
      if (format != null && format.getBackgroundColor() != null) {
        // the background covers the area inside the margin and the border width
        Rectangle2D bgRect = applyMarginInsets(format.getMargin(), rect);
        bgRect = applyMarginInsets(format.getBorders().toMargin(), bgRect);

        g.addRect(bgRect);
        g.setNonStrokingColor(format.getBackgroundColor());
        g.fill();
      }

      if (format != null) {
        Borders border = format.getBorders();
        if (border != null && !border.isEmpty()) {
          // resolve the border margin
          Rectangle2D borderRect = applyMarginInsets(format.getMargin(), rect);
          // half of the pen width falls on the inner side of the edge and the other half
          // on the outer side; thus, we move the line by half of the width
          borderRect = applyMarginInsets(new MarginBuilder().all(format.getBorders().toMargin()).multiply(0.5).build(), borderRect);
          // With the half-width inset above, a 2-pt border is stroked 1 pt inside the margin box,
          // so its outer edge lies on the margin line. A uniform border strokes one rectangle
          // using the top side's settings. Otherwise each side is stroked on its own, skipping
          // sides with no style or zero thickness.
          if (border.isUniform()) {
            Border ss = border.get(Side.Top);
            g.setBorderStyle(ss.getStyle(), ss.getThickness(), ss.getColor());
            g.strokeRect(borderRect);

          } else for (Side side : Side.values()) {
            Border bside = border.get(side);
            if (bside.getStyle() == BorderStyle2.None || bside.getThickness() == 0) continue;

            g.setBorderStyle(bside.getStyle(), bside.getThickness(), bside.getColor());
            g.strokeSide(borderRect, side);
          }
        }
      }
    } finally {
      g.restoreGraphicsState();
    }
  }

  /**
   * Maps each symbol in the given String argument to corresponding BubbleType enum. If the String argument is null or empty, returns empty array.
   * If a character in the list is not mapped to the corresponding symbol, the NONE value is returned at corresponding entry of the array.
   *
   * @param bubbleTypes a String listing each bubble type of a sequence of bubbles in a row
   * @return the bubble types, one per character
   */
  public static BubbleType[] parseBubbleTypes(String bubbleTypes) {
    // Whitespace-only input also gives an empty array, since isBlank treats it as blank.
    if (StringUtils.isBlank(bubbleTypes)) return new BubbleType[0];
    BubbleType[] values = new BubbleType[bubbleTypes.length()];
    int p = 0;
    for (char sc : bubbleTypes.toCharArray()) {
      BubbleType candidate = BubbleType.NONE;
      // Linear scan of the enum for each character; the first constant whose symbol matches wins.
      for (BubbleType bt : BubbleType.values()) {
        if (bt.getSymbol() == sc) {
          candidate = bt;
          break;
        }
      }

      values[p++] = candidate;
    }

    return values;
  }

  /** Read the font file archive */
  @SneakyThrows
  public static List<FontFileInfo> readFontFileInfos(File gytf) throws IOException {
    // Reads only the first zip entry as CSV, dropping the header row. Each remaining row becomes
    // one FontFileInfo, in file order.
    List<FontFileInfo> finfos = new ArrayList<FontFileInfo>();
    try (ZipInputStream zis = new ZipInputStream(new FileInputStream(gytf))) {
      // The returned entry is not inspected; the call only positions the stream at the first
      // entry's data.
      zis.getNextEntry();
      // CSV settings: comma separator, double-quote quoting and the NUL character as escape, so
      // backslashes in file paths are kept as literal characters.
      try (CSVReader reader = new CSVReader(new InputStreamReader(zis), ',', '"', (char) 0)) {
        String[] tokens = reader.readNext();
        // skip the header containing column names
        while ((tokens = reader.readNext()) != null) {
          // Columns are read by a running index in fixed order: file path, last-modified value,
          // name, family, subfamily, weight, italic angle, italic flag, fixed-pitch flag. A short
          // row or a malformed number throws and ends the whole read.
          int i = 0;
          FontFileInfo info = new FontFileInfoBuilder()
              .setFile(new File(tokens[i++]))
              .setLastModified(Long.parseLong(tokens[i++]))
              .setName(tokens[i++])
              .setFamily(tokens[i++])
              .setSubFamily(tokens[i++])
              .setWeight(Integer.parseInt(tokens[i++]))
              .setItalicAngle(Float.parseFloat(tokens[i++]))
              .setItalic(Boolean.parseBoolean(tokens[i++]))
              .setFixedPitch(Boolean.parseBoolean(tokens[i++]))
              .build();
          finfos.add(info);
        }
      }
    }

    return finfos;
  }

  /**
   * Substitutes Border.DEFAULT for null so callers can read style and thickness without a null
   * check.
   */
  public static Border defaultBorder(Border bnd) {
    if (bnd == null) return Border.DEFAULT;

    return bnd;
  }

  /**
   * Shrinks rect by the margin, then the border widths, then the padding, giving the content area;
   * a null format leaves rect unchanged. Example: width 100 with margin 5, border 1 and padding 4
   * on each side ends at 100 - 10 - 2 - 8 = 80.
   */
  public static Rectangle2D applyFormatInsets(Format format, Rectangle2D rect) {
    if (format == null) return rect;

    rect = applyMarginInsets(format.getMargin(), rect);
    rect = applyMarginInsets(format.getBorders().toMargin(), rect);
    rect = applyMarginInsets(format.getPadding(), rect);
    return rect;
  }

  /**
   * Returns a new rectangle inset by the four sides, or the same rect when the margin is zero. x
   * moves by the left margin and y by the bottom margin, while width and height each shrink by
   * both opposite sides; results are not clamped at zero.
   */
  public static Rectangle2D applyMarginInsets(Margin margin, Rectangle2D rect) {
    if (margin.isZero()) return rect;

    Rectangle2D margined = new RectBuilder()
        .setX(rect.getMinX() + margin.getLeft())
        .setWidth(rect.getWidth() - (margin.getLeft() + margin.getRight()))
        .setY(rect.getMinY() + margin.getBottom())
        .setHeight(rect.getHeight() - (margin.getTop() + margin.getBottom()))
        .build();
    return margined;
  }

  /**
   * Measures the total horizontal inset by applying the format to a fixed probe rectangle and
   * subtracting the widths, reusing applyFormatInsets instead of adding the sides separately;
   * margins 5+5, borders 1+1 and padding 4+4 give 20.
   */
  public static double horizontalInsets(Format format) {
    if (format == null) return 0;

    Rectangle2D rect = new RectBuilder().setWidth(10000).setHeight(1000).build();
    Rectangle2D inrect = applyFormatInsets(format, rect);
    double hins = rect.getWidth() - inrect.getWidth();
    return hins;
  }

  /**
   * Vertical counterpart of horizontalInsets, using the probe's height instead of its width.
   */
  public static double verticalInsets(Format format) {
    if (format == null) return 0;

    Rectangle2D rect = new RectBuilder().setWidth(10000).setHeight(1000).build();
    Rectangle2D inrect = applyFormatInsets(format, rect);
    double vins = rect.getHeight() - inrect.getHeight();
    return vins;
  }

  /**
   * Zero maps to the shared LengthPt.zero so that isZeroLength's identity test recognizes it; any
   * other value gets a new instance.
   */
  public static LengthPt pointsLength(double length) {
    if (length == 0) return LengthPt.zero;
    return new LengthPt(length);
  }

  /**
   * Zero maps to the shared points zero rather than an em instance, so isZeroLength still
   * recognizes it.
   */
  public static Length emLength(double length) {
    if (length == 0) return LengthPt.zero;
    return new LengthEm(length);
  }

  /**
   * Identity test against the shared zero, plus null; a length built with 0 elsewhere than these
   * factories is not detected here.
   */
  public static boolean isZeroLength(Length w) {
    if (w == null || w == LengthPt.zero) return true;
    return false;
  }

  /**
   * Returns a copy bound to format, so the caller's instance is not changed; null stays null and
   * any zero length becomes the shared zero.
   */
  public static Length resolveLength(Length len, Format format) {
    if (len == null) return null;

    if (len.isZero()) return LengthPt.zero; // avoids unresolved lengths cached by length instances

    len = len.copy();
    len.setFormat(format);
    return len;
  }

  /**
   * Converts millimetres to points at 72 points per inch and 25.4 mm per inch: 25.4 mm gives 72 pt
   * and 10 mm about 28.35 pt.
   */
  public static LengthPt mmLength(double length) {
    if (length == 0) return LengthPt.zero;

    length = length * (72 / 25.4);
    return new LengthPt(length);
  }
  
  /*****************************************
   * LineMeasure
   */

  public static String textOf(LineMeasure lineMeasure) {
    List<TextUnit> units = lineMeasure.getLines();
    if (units == null || units.isEmpty()) return "";

    StringBuilder sb = new StringBuilder();
    for (TextUnit tu : units) sb.append(tu.text());

    return sb.toString();
  }

  /**
   * Returns the widest TextMeasure among non-whitespace units. The search starts from the first
   * unit's measure even if that unit is whitespace. Returns null for a null measure or no units.
   */
  public static TextMeasure widestMeasure(LineMeasure lineMeasure) {
    if (lineMeasure == null) return null;
    
    List<TextUnit> units = lineMeasure.getLines();
    if (units.isEmpty()) return null;

    TextMeasure best = units.get(0).measure();

    double widest = best.getWidth();
    TextMeasure lastTM = best;
    for (TextUnit unit : units) {
      if (unit.isWhitespace()) continue;
      TextMeasure tm = unit.measure();
      // Reference comparison: adjacent units that share a single TextMeasure object are compared
      // only once.
      if (tm == best || tm == lastTM) continue; // already processed
      double width = tm.getWidth();
      if (width > widest) {
        best = tm;
        widest = width;
      }

      lastTM = tm;
    }

    return best;
  }

  /*****************************************
   * Runner
   */

  @SneakyThrows
  public static PDFGenResult generatePdf(String[] texts, ParseContext ctx, DocLayout layout, ImageLoader imageLoader, Selectable token, FormatFilter formatFilter, boolean compress, boolean throwOnMissingFonts) {
    if (token.isSelected()) return PDFGenResult.EMPTY;

    try (PdfDocumentWrapper sdoc = new PDFDocumentBuilder().paperSize(layout.getPaperSize()).compressPdf(compress).isThrowOnMissingFonts(throwOnMissingFonts).build()) {
      // Points the parse context's font cache at this document's resource cache before any page is
      // laid out.
      ctx.setFontCache(sdoc.getResourceCache());

      // LinkedHashMap keeps page order; a later page with the same bar-code value replaces the
      // earlier definition but stays in the first one's position.
      Map<Integer, InputDefn> barcodeIds = new LinkedHashMap<>();
      int index = 0;
      for (String iroot : texts) {
        if (token.isSelected()) return PDFGenResult.EMPTY;

        // Each page's writer is closed by try-with-resources before the next page starts.
        try (ContentWriter writer = sdoc.newPage()) {
          if (token != null) token.select(index);
          LayoutRunner runner = new LayoutRunner(iroot, ctx, layout, imageLoader);
          writer.apply(runner);
          InputDefn inputDefn = runner.getResult();
          barcodeIds.put(inputDefn.getBarCodeValue(), inputDefn);
          index++;
        }
      }
      if (token.isSelected()) return PDFGenResult.EMPTY;

      formatFilter.accept(sdoc);
      // A manager is passed on only when it recorded something; null means nothing was missing.
      MissingCharsManager missingChars = sdoc.getFontSupport().hasMissingChars() ? sdoc.getFontSupport() : null;
      MissingFontsManager missingFonts = sdoc.getImageSupport().hasMissingFonts() ? sdoc.getImageSupport() : null;
      return new PDFGenResult(true, missingChars, missingFonts, new ArrayList<>(barcodeIds.values()));
    }
  }

  /**
   * Bar-code value of the first page's input definition, or 0 for a null result or one without
   * definitions.
   */
  public static int firstBarCodeValue(PDFGenResult presult) {
    if (presult == null) return 0;

    List<InputDefn> ids = presult.getInputDefns();
    if (ids == null || ids.isEmpty()) return 0;

    return ids.get(0).getBarCodeValue();
  }


  /**
   * 1 unless both grow values are positive; otherwise 1 plus the cap, so a cap of 0.25 gives 1.25.
   */
  public static double stretchFactor(StretchOption so) {
    if (so == null || so.getHorzGrow() <= 0 || so.getHorzGrowCap() <= 0) return 1;

    return 1 + so.getHorzGrowCap();
  }

  /**
   * Builds three printout strings. The first is the scoring description followed by any bonus
   * terms and "= ". The second is the total as a percentage with at most one decimal, and the
   * third is the letter grade for the total. Example: a total of 0.8567 gives "85.7%", and a bonus
   * of 0.05 for a column named "Quiz" adds "+ 5% (for quiz) ".
   */
  public static String[] scoreLines(TestModel model, ComputedModel computed, GradedSheet sel) {
    TestResult result = computed.getTestResult(sel.getId());
    double total = result.getTotalScore();
    String scorePart1 = computed.getScoringScheme().describe(result);

    List<BonusColumn> bonusColumns = model.getGradingInfo().getBonusColumns();
    String scorePart2;
    if (bonusColumns.isEmpty()) scorePart2 = ""; 
    else {
      StringBuilder bonuses = new StringBuilder();
      // i advances for every column, including skipped ones, so each column stays aligned with its
      // entry in getBonusPoints.
      int i = 0;
      for (BonusColumn bonus : bonusColumns) {
        double bpoints = result.getBonusPoints()[i++];
        // A zero bonus is left out of the line unless its column asks to be shown when zero.
        if (bpoints == 0 && !bonus.isShowInPrintoutIfZero()) continue; // skip if not explicitly specified to be shown
        String bps = new DecimalFormat("#0.#").format(bpoints*100);
        bonuses.append(String.format("+ %s%% (for %s) ", bps, bonus.getName().toLowerCase()));
      }
      scorePart2 = bonuses.toString();
    }

    String[] lines = new String[3];
    // [a] + [c...] = [total.. ]% [grade]
    int p = 0;
    lines[p++] = scorePart1 + scorePart2 + "= ";
    lines[p++] = String.format("%s%%", new DecimalFormat("#0.#").format(total*100));
    lines[p++] = model.getLetterGradeTable().format(total);
    return lines;
  }

  public static int totalSpan(Box box) {
    return answersSpan(box) + footerSpan(box);
  }

  /**
   * Answers content top minus the id table bottom, with both boxes located by dotted path in box's
   * tree.
   */
  public static int answersSpan(Box box) {
    return box.findBox("answers").getContentTop() - box.findBox("studentInfo.idTable").getBottom();

  }

  /**
   * Footer content top minus the bottom of the answer tables, located the same way.
   */
  public static int footerSpan(Box box) {
    return box.findBox("footer").getContentTop() - box.findBox("answers.answerTables").getBottom();
  }

  // border="solid 2mm black"
  public static void applyBorderShorthand(BorderShorthandParser parser, BorderBuilder builder) {
    // Copies only the parts the parser recognized, so an unspecified style, color or width keeps
    // the builder's current value.
    if (parser.getLineStyle() != null) builder.style(parser.getLineStyle());
    if (parser.getColor() != null) builder.color(parser.getColor());
    if (parser.getWidth() != null) builder.thickness(parser.getWidth());
  }

  /**
   * Maps the token to a border style and throws a SpecException quoting the text, with the token
   * for location, when no style matches.
   */
  public static BorderStyle2 parseStyle(StringToken token, String propname) throws SpecException {
    BorderStyle2 borderStyle = BorderStyle2.fromToken(token);
    if (borderStyle == null)
      throw new SpecException("Invalid " + propname + " style specification: \"" + token.getText() + "\".", token);

    return borderStyle;
  }

  /**
   * emessage is a String.format pattern that receives the offending text as its single argument,
   * for example "Bad width: %s".
   */
  public static double parseNumber(String n, StringToken token, String emessage) throws SpecException {
    try {
      return Double.parseDouble(n);
    } catch (NumberFormatException e) {
      throw new SpecException(String.format(emessage, n), token);
    }
  }

  public static double parseNumberAttr(StringToken token, String emessage) throws SpecException {
    return parseNumber(token.getText(), token, emessage);
  }

  @SneakyThrows
  public static double parseNonNegative(String propname, String nn, StringToken token) {
    if (StringUtils.isBlank(nn))
      throw new SpecException(new MessageBuilder("Missing value for ").append(propname).append(".").build(), token);

    nn = nn.trim();
    final double pwidth;
    try {
      pwidth = Double.parseDouble(nn);
      if (pwidth < 0)
        throw new SpecException(new MessageBuilder("Invalid Negative value of ")
            .appendQuoted(nn).append(" is specified for ").append(propname).append(".").build(), token);

    } catch (NumberFormatException e) {
      throw new SpecException(new MessageBuilder("Invalid ").append(propname).append(" value of ").appendQuoted(nn).append(" is specified.").build(), token);
    }
    return pwidth;
  }

  /**
   * Requires a trailing percent sign and returns the value as a fraction: "25%" gives 0.25 and
   * "150 %" gives 1.5. Empty text, a missing sign, non-numeric text or a negative value each throw
   * SpecException carrying the token.
   */
  public static double parsePercent(String propname, StringToken token) throws SpecException {
    String text = token.getText().trim();
    if (text.isEmpty())
      throw new SpecException(new MessageBuilder("Missing value for ")
          .append(propname).append(".").build(), token);

    if (!text.endsWith("%"))
      throw new SpecException(new MessageBuilder("Missing percent sign for ")
          .append(propname).append(".").build(), token);

    // strip percent sign and then parse as double
    String number = text.substring(0, text.length() - 1).trim();
    final double pwidth;
    try {
      pwidth = Double.parseDouble(number);
      if (pwidth < 0)
        throw new SpecException(new MessageBuilder("Invalid negative percent value of ")
            .appendQuoted(text).append(" is specified for ").append(propname).append(".").build(), token);

    } catch (NumberFormatException e) {
      throw new SpecException(new MessageBuilder("Invalid ").append(propname).append(" value of ").appendQuoted(text)
          .append(" is specified.").build(), token);
    }

    return pwidth/100; // convert percent to a fraction
  }

  /**
   * Blank text throws SpecException before any parsing; other text goes to SizeParser.parseSize,
   * whose result is set on one side of the margin builder and whose errors propagate.
   */
  @SneakyThrows
  public static  void applySide(String propname, StringToken token, MarginBuilder builder, Side side) {
    // margin-left = 5mm
    String ml = token.getText();
    if (StringUtils.isBlank(ml))
      throw new SpecException("Missing " + propname + " format definition.", token);

    builder.side(side, SizeParser.parseSize(token));
  }

  /** Concatenates the node and all its descendants text content */
  public static <T> String nodeText(Provider<T> node) {
    // Null gives "" so getChildText can pass a missing child straight through.
    if (node == null) return "";

    return new TextCollector<T>().visit(node).toString();
  }

  /**
   * Follows getResult links from node until it reaches a RootNode; a chain that ends in null gives
   * null.
   */
  public static RootNode<?> findRootNode(Provider<?> node) {
    while (node != null) {
      if (node instanceof RootNode) return (RootNode) node;

      node = node.getResult();
    }

    return null;
  }

  /**
   * Format of the enclosing root, or null when there is no root.
   */
  public static DocLayout findDocLayout(Provider<?> node) {
    RootNode<?> root = findRootNode(node);
    if (root != null) return root.getFormat();

    return null;
  }

  /**
   * First direct TagNode child whose tag name equals the normalized form of child; deeper
   * descendants are not searched, and a null node gives null.
   */
  public static <T> TagNode<T> getChild(TagNode<T> node, String child) {
    if (node == null) return  null;

    String adjName = TagParser.normalizeTagName(child);
    for (Provider<T> e : node.getChildren()) {
      if (!(e instanceof TagNode)) continue;

      TagNode<T> el = (TagNode) e;
      if (adjName.equals(el.getTag().getName())) return el;
    }

    return null;
  }

  public static String getChildText(TagNode<?> node, String child) {
    TagNode<?> cnode = getChild(node, child);
    return nodeText(cnode);
  }

  /**
   * Builds the tag path from the outermost ancestor down to node by prepending each TagNode's name
   * while following getResult; non-tag nodes on the chain add nothing.
   */
  public static QualifiedName qualifiedNameOf(Provider<?> node) {
    PathBuilder l = new PathBuilder();
    while (node != null) {
      if (node instanceof TagNode) l.prepend(((TagNode) node).getTag().getName());
      node = node.getResult();
    }
    return l.build();
  }

  @SneakyThrows
  public static String propertyName(StringToken token) {
    if (token == null || StringUtils.isBlank(token.getText()))
      throw new SpecException("Property name is missing.", token);

    return token.getText().trim().toLowerCase();
  }

  /**
   * True only for text tokens whose text is blank; tag and other tokens never count as blank.
   */
  public static boolean isBlankText(Token el) {
    if (!el.isText()) return false;

    String text = ((TextToken) el).getText();
    if (!StringUtils.isBlank(text)) return false;

    return true;
  }

  /**
   * Index of the first token after index that is not blank text, or -1. An index of -1 starts at
   * 0, which firstNonBlank relies on; anything below -1 returns -1.
   */
  public static int nextNonBlank(List<Token> tokens, int index) {
    if (tokens == null || index + 1 < 0) return -1;

    for (int i = index + 1; i < tokens.size(); i++) {
      Token token = tokens.get(i);
      if (!isBlankText(token)) return i;
    }

    return -1;
  }

  /**
   * Index of the last non-blank token before index, or -1; index may equal tokens.size() to search
   * from the end, as lastNonBlank does, but not exceed it.
   */
  public static int prevNonBlank(List<Token> tokens, int index) {
    if (tokens == null || index > tokens.size()) return -1;

    for (int i = index - 1; i >= 0; i--) {
      Token token = tokens.get(i);
      if (!isBlankText(token)) return i;
    }

    return -1;
  }

  public static int firstNonBlank(List<Token> tokens) {
    return nextNonBlank(tokens, -1);
  }

  public static int lastNonBlank(List<Token> tokens) {
    if (tokens == null) return -1;
    return prevNonBlank(tokens, tokens.size());
  }


  /**
   * Runs an external command and captures stdout and stderr together in memory, since a
   * PumpStreamHandler given one stream sends both to it. It returns the exit code with the trimmed
   * output. setExitValues(null) makes the executor accept any exit code instead of throwing on a
   * non-zero one. Only launch and I/O failures reach the catch, which wraps the exception in the
   * result.
   */
  public static CommandResult runCommand(CommandLine cmdLine) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DefaultExecutor executor = new DefaultExecutor();
    executor.setStreamHandler(new PumpStreamHandler(baos));
    executor.setExitValues(null);
    try {
      int exitValue = executor.execute(cmdLine);
      String output = baos.toString().trim();
      return new CommandResult(exitValue, output);

    } catch (Exception e) {
      return new CommandResult(e);
    }
  }

  /**
   * Text dump of the viewport tree: composites print their tag name and a colon, paragraphs print
   * PARA: followed by their run texts, and each level is indented two more spaces. Other node
   * kinds print only their indentation.
   */
  public static String describeTree(ViewportNode root) {
    StringBuilder result = new StringBuilder();
    appendTree(root, result, "");
    return result.toString();
  }

  private static void appendTree(ViewportNode root, StringBuilder result, String indent) {
    result.append(indent);
    if (root instanceof CompositeViewport) {
      result.append(root.getTag().getName()).append(":\n");
      for (ViewportNode node : ((CompositeViewport) root).getChildren())
        appendTree(node, result, indent + "  ");

    } else if (root instanceof ParagraphViewport) {
      result.append("PARA:");
      for (StyledText2 text : ((ParagraphViewport) root).getParagraph().getRuns()) result.append(text.text());
      result.append('\n');
    }
  }

  /**
   * Mean of getGray over every pixel; for a zero-sized source the division is 0.0 / 0, which gives
   * NaN.
   */
  public static double averageGray(ImageSource iis) {
    int width = iis.getWidth(), height = iis.getHeight();
    double sum = 0;
    for (int x = 0; x < width; x++)
      for (int y = 0; y < height; y++)
        sum += iis.getGray(x, y);

    return sum / (width*height);
  }

  /**
   * Trims blank rows and columns from the requested edges and returns a SubImage over the
   * original. A row or column is blank when its average gray passes the threshold predicate.
   * Trimming on each edge stops at the first one that does not pass. Bottom never passes top and
   * right never passes left, so the result can be empty but never negative. Columns are averaged
   * over the full image height, not just the rows kept.
   */
  public static ImageSource trimBlankEdges(ImageSource iis, EnumSet<Side2> edges, double blanknessThreshold) {
    // probe each requested edge until a dark row/column is found
    Predicate2 dp = new ThresholdPredicate(blanknessThreshold);
    int top = 0;
    if (edges.contains(Side2.TOP)) for (; top < iis.getHeight(); top++) {
      ImageSource slice = SubImage.rowOf(iis, top);
      double average = averageGray(slice);
      if (!dp.test(average)) break;
    }

    int bottom = iis.getHeight();
    // bottom is an exclusive limit, so row bottom - 1 is the one probed.
    if (edges.contains(Side2.BOTTOM)) for (bottom = iis.getHeight(); bottom > top; bottom--) {
      ImageSource slice = SubImage.rowOf(iis, bottom-1);
      double average = averageGray(slice);
      if (!dp.test(average)) break;
    }

    int left = 0;
    if (edges.contains(Side2.LEFT)) for (; left < iis.getWidth(); left++) {
      ImageSource slice = SubImage.columnOf(iis, left);
      double average = averageGray(slice);
      if (!dp.test(average)) break;
    }

    int right = iis.getWidth();
    if (edges.contains(Side2.RIGHT)) for (right = iis.getWidth(); right > left; right--) {
      ImageSource slice = SubImage.columnOf(iis, right-1);
      double average = averageGray(slice);
      if (!dp.test(average)) break;
    }

    SubImage result = new SubImage(iis, left, right-left, top, bottom-top);
    return result;
  }

  /**
   * Outlines each cell with a box sized by the trimmed mean circle radii of the cells, rounded up,
   * and links each cell to its left and top neighbors.
   */
  public static void addDrawables(List<Drawable> drawables, Iterable<Cell2> cells) {
    Point2D.Double radius = meanRadius(cells);
    addDrawables(drawables, cells, (int) Math.ceil(radius.getX()), (int) Math.ceil(radius.getY()));
  }

  public static void addDrawables(List<Drawable> drawables, Iterable<Cell2> cells, int dx, int dy) {
    for (Cell2 cell : cells) {
      if (cell == null) continue;

      // A zero-size rectangle at the cell position grown by dx and dy on each side, giving a box
      // 2dx wide and 2dy high centred on the cell.
      Rectangle rect = new Rectangle(cell.getX(), cell.getY(), 0, 0);
      rect.grow(dx, dy);
      drawables.add(new ClipRect(rect));
      addNeighborLink(drawables, cell, com.altevik.testgrader.omr.Side.LEFT);
      addNeighborLink(drawables, cell, com.altevik.testgrader.omr.Side.TOP);
    }
  }

  /**
   * Adds a segment from the neighbor's location to the cell's only when the neighbor exists; right
   * and bottom links come from those cells' own left and top links.
   */
  private static void addNeighborLink(List<Drawable> drawables, Cell2 cell, com.altevik.testgrader.omr.Side side) {
    Cell2 neighbor = cell.getNeighbor(side);
    if (neighbor == null) return;
    Segment seg = new Segment(neighbor.getLocation(), cell.getLocation());
    drawables.add(seg);
  }

  /**
   * Averages the circle radii of non-empty cells after trimming outliers. cells is iterated twice,
   * first to size the arrays, so it must give the same cells both times. With no non-empty cells,
   * trimmedMean throws IllegalArgumentException.
   */
  public static Point2D.Double meanRadius(Iterable<Cell2> cells) {
    int count = 0;
    // count non empty cells
    for (Cell2 cell : cells) {
      if (cell == null || cell.isEmpty()) continue;
      count++;
    }

    int[] dx = new int[count], vy = new int[count];
    int p = 0;
    for (Cell2 cell : cells) {
      if (cell == null || cell.isEmpty()) continue;
      Circle circle = cell.getCircle();
      // Radii are scaled by 1000 and rounded to ints so the int arithmetic in trimmedMean keeps
      // three decimals: 4.2376 becomes 4238 and is divided back by 1000 afterwards.
      dx[p] = (int) (circle.getRadiusX() * 1000 + 0.5);
      vy[p] = (int) (circle.getRadiusY() * 1000 + 0.5);
      p++;
    }

    double xr = trimmedMean(dx, 0.15) / 1000.;
    double yr = trimmedMean(vy, 0.15) / 1000.;
    return new Point2D.Double(xr, yr);
  }

  /**
   * Bounding box of the positions of non-empty cells; null input gives BoundingBox.EMPTY.
   */
  public static Rectangle boundsOf(Iterable<Cell2> cells) {
    if (cells == null) return BoundingBox.EMPTY;

    BoundingBox box = new BoundingBox();
    for (Cell2 cell : cells) {
      if (cell == null || cell.isEmpty()) continue;
      box.include(cell.getX(), cell.getY());
    }

    return box.bounds();
  }

  /**
   * Combines three tests with a logical AND: at least 12 points, MinAreaPredicate with
   * expectedCenter and 0.03, and MinSizePredicate with expectedCenter and 2.1 by 2.1.
   * Predicates.and stops at the first test that fails.
   */
  public static Predicate<PointRegion> regionFilter(Point expectedCenter) {
    List<Predicate<PointRegion>> preds = new ArrayList<>();
    preds.add(new MinPointCountPredicate(12));
    preds.add(new MinAreaPredicate(expectedCenter, 0.03));
    preds.add(new MinSizePredicate(expectedCenter, 2.1, 2.1));
    return Predicates.and(preds);
  }

  /**
   * Collects every dark pixel inside valueRect, column by column, into a new region; the
   * rectangle's right and bottom limits are exclusive.
   */
  public static PointRegion regionInRect(ImageSource iis, Rectangle valueRect) {
    PointListBuilder plb = new PointListBuilder();
    int maxx = valueRect.x + valueRect.width, maxy = valueRect.y + valueRect.height;
    for (int x = valueRect.x; x < maxx; x++)
      for (int y = valueRect.y; y < maxy; y++) {

        if (RegionFinder.isDarkAt(iis, x, y))
          plb.add(x, y);
      }

    PointRegion pr = new PointRegion(plb);
    return pr;
  }

  /**
   * Keeps the points of available that a fresh RegionFinder on image, set to threshold, reports as
   * dark; the input region is not modified.
   */
  public static PointRegion refineRegion(ImageSource image, PointRegion available, double threshold) {
    PointListBuilder builder = new PointListBuilder();
    RegionFinder finder = new RegionFinder(image);
    finder.setThreshold(threshold);
    for (Point point : available.getPoints())
      if (finder.isDark(point.x, point.y))
        builder.add(point);

    return new PointRegion(builder);
  }

  /**
   * Work-directory file named prefix + "-Name.jpg".
   */
  public static File nameImageFile(File workDir, String prefix) {
    return new File(workDir, prefix + "-Name.jpg");
  }
  
  /**
   * Work-directory file named prefix + "-IdBoxes.jpg".
   */
  public static File idBoxesImageFile(File workDir, String prefix) {
    return new File(workDir, prefix + "-IdBoxes.jpg");
  }
  
  public static boolean isWrongAnswer(AnswerKey2 key, GradedSheet sel, int qindex) {
    if (key == null) return false; // an unknown value
    if (!key.isIgnore()) return false;
    if (key.getAnswerTexts().isEmpty()) return false;

    String stext = sel.getAnswer(qindex);
    String answer = AnswerNormalizer.normalize(stext);
    if (key.accepts(answer)) return false; // we have a full match;

    // From here on the answer is not accepted by the key; an empty answer, or a key with several
    // alternatives, counts as wrong outright.
    if (answer.isEmpty()) return true;
    if (key.getAnswerTexts().size() > 1) return true;
    String altern = key.getAnswerTexts().get(0);
    // With a single alternative, the answer counts as wrong only when
    // AnswerNormalizer.countCommonLetters finds at least one letter in common with it; otherwise
    // false.
    int ncenter = AnswerNormalizer.countCommonLetters(altern, answer);
    if (ncenter > 0) return true; // the right letter appears somewhere though not in full
    return false;
  }

  /**
   * True when the key accepts the normalized sheet answer; a missing key counts as not correct.
   */
  public static boolean isCorrectAnswer(AnswerKey2 key, GradedSheet sel, int qindex) throws UiIOException {
    if (key == null) return false;

    return key.accepts(AnswerNormalizer.normalize(sel.getAnswer(qindex)));
  }

  /**
   * Builds one sentence listing, for each question isWrongAnswer flags, the 1-based number, the
   * formatted key and the sheet's answer, with entries separated by semicolons. Returns "" when
   * nothing is flagged. Multi-letter sheet answers are shown letter by letter joined with "&", and
   * a blank answer shows as "-".
   */
  public static String correctAnswersHint(AnswerSheetDefinition ad, AnswerKeyList keys, GradedSheet sel) throws UiIOException {
    StringBuilder mismatches = new StringBuilder();
    int numQuest = ad.getNumberOfQuestions();
    for (int qindex = 0; qindex < numQuest; qindex++) {
      AnswerKey2 key = keys.get(qindex);
      boolean wrongAnswer = isWrongAnswer(key, sel, qindex);
      if (!wrongAnswer) continue;

      if (mismatches.length() > 0) mismatches.append(";  ");
      mismatches.append(qindex+1).append(": ");
      String correctAnswer = formatCorrectAnswer(key);
      mismatches.append(correctAnswer);

      mismatches.append(", your answer is ");
      String sstext = sel.getAnswer(qindex);
      if (sstext == null) sstext = "";
      else if (sstext.length() < 2) sstext = sstext;
      else sstext = StringUtils.join(Chars.asList(sstext.toCharArray()).iterator(), "&");

      // Lower-casing happens after joining, so a sheet answer "AC" is shown as "a&c".
      String stext = sstext.toLowerCase();
      mismatches.append(StringUtils.isBlank(stext) ? "-" : stext);
    }

    if (mismatches.length() == 0) return "";

    mismatches.insert(0, "Correct answers: ");
    mismatches.append('.');
    return mismatches.toString();
  }

  /**
   * A single alternative goes through joinLetters alone; with several, alternatives longer than
   * one character are wrapped in parentheses and all are concatenated in order.
   */
  private static String formatCorrectAnswer(AnswerKey2 key) {
    List<String> answerTexts = key.getAnswerTexts();
    if (answerTexts.size() == 1) return AnswerNormalizer.joinLetters(answerTexts.get(0));

    StringBuilder cans = new StringBuilder();
    for (String alt : answerTexts) {
      if (cans.length() > 0) cans.append("");
      if (alt.length() > 1) cans.append('(');
      cans.append(AnswerNormalizer.joinLetters(alt));
      if (alt.length() > 1) cans.append(')');
    }
    return cans.toString();
  }

  /**
   * Box width plus right margin; 0 without options.
   */
  public static double totalBoxWidth(IdBoxesOptions options) {
    if (options == null) return 0;

    return options.getBoxWidth() + options.getRightMargin();
  }

  /**
   * Resolves a PDF font for style. It tries style's own names first, then walks the parent chain
   * with each parent's names set on a builder started from style. As a last resort it uses the
   * fixed family in the final call. When style has a font cache, names that fail are recorded in
   * its document's missing-fonts manager, so the PDF result can report them.
   */
  public static PDFont fontOf(FontFormat style) {
    PDFont currentFont = FontResolver.resolve(style);
    if (currentFont != null) return currentFont;

    MissingFontsManager missingFonts = null;
    FontSet context = style.getFontCache();
    if (context != null) { // we have a document context
      missingFonts = context.getContext().getImageSupport();
      missingFonts.addFonts(style.getFontNames());
    }

    FontFormatBuilder fb = new FontFormatBuilder(style);
    FontFormat pformat = style.getParent();
    while (pformat != null) {
      fb.fontNames(pformat.getFontNames());
      currentFont = FontResolver.resolve(fb.build());
      if (currentFont != null) return currentFont;

      if (missingFonts != null)
        missingFonts.addFonts(pformat.getFontNames());

      pformat = pformat.getParent();
    }

    currentFont = FontResolver.resolve(fb.fontName(FontFamily.Helvetica).build()); // helv as a last resort
    return currentFont;
  }

  /**
   * Font bounding-box height scaled to the font size, with glyph space at 1000 units per em: a box
   * 1200 units tall at 10 pt gives 12 pt.
   */
  public static double fontHeight(FontFormat style) throws IOException {
    PDFont pdFont = fontOf(style);
    PDFontDescriptor fd = pdFont.getFontDescriptor();
    PDRectangle r = fd.getFontBoundingBox();
    // size in points = fontSize * (1/1000 em)
    double fontHeight /*in pts*/ = style.getFontSize() * r.getHeight() / 1000;
    return fontHeight;
  }
  
  /**
   * " " when the font can encode a space, and "" when encoding throws, so callers insert a space
   * only where the font has one.
   */
  public static String spaceString(PDFont font) {
    try {
      font.encode(" ");
      return " ";

    } catch (IOException | IllegalArgumentException e) {
      return "";
    }
  }
  
  /**
   * Width of a space in glyph units (1/1000 em, not scaled to a size); when the font cannot encode
   * one, PDFBox's getSpaceWidth value is used.
   */
  public static float spaceWidth(PDFont font) {
    try {
      return font.getStringWidth(" ");

    } catch (IOException | IllegalArgumentException e) {
      return font.getSpaceWidth();
    }
  }
  
  /**
   * Width of the text in 1/1000-em glyph units. Blank text is counted as spaces, skipping ISO
   * control characters, so "\t\n" measures 0 and three spaces measure three space widths. Other
   * text is measured directly; if the font cannot encode it, missing characters are replaced and
   * it is measured again. As a last resort the average glyph width times the length is used.
   */
  public static float measureText(PDFont font, String blanks) {
    if (StringUtils.isBlank(blanks)) {
      int nspc = 0;
      for (int i = 0; i < blanks.length(); i++) { // control chars are not spaces
        char ch = blanks.charAt(i);
        if (Character.isISOControl(ch)) continue;
        nspc++;
      }
      if (nspc == 0) return 0;
      return nspc * spaceWidth(font);
    }
    
    try {
      return font.getStringWidth(blanks);
      
    } catch (IllegalArgumentException | IOException e) {
      MissingCharsManager m = new MissingCharsManager(false);
      try {
        return font.getStringWidth(m.replaceMissingChars(font, blanks));
      } catch (IllegalArgumentException | IOException e2) {
        return font.getAverageFontWidth() * blanks.length();
      }
    }
  }
  
  /**
   * Size of one character at the style's font size. The character is encoded, its code read back,
   * and the 1/1000-em advance width scaled, so a width of 500 at 12 pt gives 6 pt. Height is the
   * glyph's own height for standard 14 fonts and the descriptor's cap height otherwise.
   */
  public static Point2D glyphSize(TextStyle style, char c) throws IOException {
    PDFont font = style.getFont();
    float fontSize = style.getFontSize();
    byte[] encoded = font.encode(String.valueOf(c));
    int code = font.readCode(new ByteArrayInputStream(encoded));
    float width = font.getWidth(code)/1000*fontSize;
  
    float height = font.isStandard14() ? font.getHeight(code) : font.getFontDescriptor().getCapHeight();
    return new Point2D.Float(width, (float) height/1000*fontSize);
  }
  
  /**
   * Returns the font cached in the set under info's name, otherwise loads the file as a Type 0
   * font into the set's document and caches it. A file that does not exist gives null and nothing
   * is cached. A NullPointerException during loading is rethrown as an IOException naming the
   * font.
   */
  @SneakyThrows
  public static PDFont loadFont(FontFileInfo info, FontSet set) {
    PDFont font = set.getFont(info.getName());
    if (font == null) {
      if (!info.getFile().exists()) return null;

      try {
        font = PDType0Font.load(set.getContext().getDocument(), info.getFile());
        set.putFont(info.getName(), font);
      } catch (NullPointerException e) {
        throw new IOException("Failed to load font: " + info.getName() + ".");
      }
    }

    return font;
  }
  
  /**
   * Sets fontSet as the context's font cache; a null argument leaves the context unchanged.
   */
  public static void attachFontSet(ParseContext ctx, FontSet fontSet) {
    if (ctx == null || fontSet == null) return;

    ctx.setFontCache(fontSet);
  }
  
  /**
   * Indent value, or 0 when the format or its first-line indent is missing.
   */
  public static double firstLineIndentOf(Format format) {
    if (!hasFirstLineIndent(format)) return 0;

    return format.getFirstLineIndent().getValue();
  }
  
  public static boolean hasFirstLineIndent(Format format) {
    return !(format == null || format.getFirstLineIndent() == null);
  }
  
  /**
   * Binds the format's font format to fontSet; a null format, font format or set leaves things
   * unchanged.
   */
  public static void attachFontOf(Format format, FontSet fontSet) {
    if (format == null || fontSet == null) return;

    FontFormat font = format.getFontFormat();
    if (font == null) return;

    font.setFontCache(fontSet);
  }

  /**
   * Runs an ElementFormatter built with ctx over the whole tree.
   */
  public static void applyFormats(RootNode<ViewportInfo> root, ParseContext ctx) throws UiIOException {
    new ElementFormatter<ViewportInfo>(ctx).applyFormats(root);
  }

  /**
   * Draws the image scaled to fit targetRect without distortion, taking the aspect ratio from the
   * image's pixel size, and returns the rectangle actually covered.
   */
  public static Rectangle2D drawImageFit(DrawingTarget g, BufferedImage image, Rectangle2D targetRect) {
    return drawImageFit(g, image, targetRect.getX(), targetRect.getWidth(), targetRect.getY(), targetRect.getHeight(), image.getWidth(), image.getHeight());
  }

  /** Image should be scaled to best fit the boundary without distortion */
  private static Rectangle2D drawImageFit(DrawingTarget g, BufferedImage image, double pageX, double pageWidth, double pageY, double pageHeight, int widthHint, int heightHint) {
    // letterbox the image into the space while preserving the aspect ratio
    double widthPts = pageWidth, heightPts = pageHeight;

    double outrx = widthHint / (double) heightHint; // image aspect ration
    // Example: a 200x100 image (ratio 2) in a 100x100 space (ratio 1) takes the second branch:
    // height becomes 50 and y increases by 25. A 100x200 image narrows the width to 50 but keeps
    // x, so it sits at the left edge.
    double pageRatio = widthPts / heightPts;
    if (outrx < pageRatio) { // space is vertically stretched; use all vertical
      widthPts = heightPts * outrx; // narrow the width to maintain ratio

    } else if (outrx > pageRatio) { // space is horizontally stretched; use all horizontal
      heightPts = widthPts / outrx; // shrink the height to maintain ratio
      // center the image vertically
      pageY += (pageHeight - heightPts) /2;
    }

    g.saveGraphicsState();
    g.drawImage(image, pageX, pageY, widthPts, heightPts);
    g.restoreGraphicsState();
    return new Rectangle2D.Double(pageX, pageY, widthPts, heightPts);
  }

  /** Matches the specified name to a name listed in the class list using the answer distance.
   *
   * @param name the name to match
   * @return the best match, or null when no match is significant
   */
  public static IdNamePair findClosestStudent(TestModel model, String name) {
    // Candidates are class-list students whose ids do not yet have an answer sheet.
    Set<String> ids = model.getAnswerSheets().getKeys();
    StudentList slist = model.getClassList().withoutIds(ids);
    int dmin = 1000; // one thousand or larger implies insignificant match
    int sdmin = dmin;
    IdNamePair best = null;
    for (Map.Entry<String, String> e : slist.getStudents().entrySet()) {
      String id = e.getKey();
      String sname = e.getValue();
      // The given name is compared with each candidate's id, not its listed name; the name is kept
      // only for the returned pair.
      int distance = AnswerDistance.distance(id, name);
      // Tracks the smallest distance and the runner-up; a new best moves the previous best into
      // second place.
      if (distance < dmin) {
        sdmin = dmin;
        dmin = distance;
        best = new IdNamePair(id, sname); // keep both the id and the name
      } else if (distance < sdmin) {
        sdmin = distance;
      }
    }
    // A match needs a best distance under 12 and less than half the runner-up: best 4 with
    // runner-up 9 matches (8 < 9), best 5 with 9 does not (10 >= 9). With one candidate the
    // runner-up stays 1000.
    boolean match = dmin < 12 && (dmin << 1) < sdmin;
    return match ? best : null;
  }
  
  /**
   * True only when every bit of flag is set in flags1; a zero flag is always reported as present.
   */
  public static boolean hasFlag(int flags1, int flag) {
    boolean hasFlag = ((flags1 & flag) == flag);
    return hasFlag;
  }
  
  /**
   * Sum of count elements starting at offset, in int arithmetic.
   */
  public static int sumRange(int[] pixels, int offset, int count) {
    int sum = 0;
    for (int i = offset, n = offset + count; i < n; i++)
      sum += pixels[i];
    
    return sum;
  }
  
  /**
   * Sums of each window of hw consecutive values, updated by adding the value that enters and
   * subtracting the one that leaves. {1,2,3,4} with hw 2 gives {3,5}, because the result has
   * length - hw entries. Input no longer than hw gives its single total. Null, empty or hw <= 0
   * give an empty array.
   */
  public static int[] slidingSums(int[] pixels, int hw) {
    if (pixels == null || pixels.length == 0 || hw <= 0) return new int[0];
  
    if (pixels.length <= hw) return new int[] {sumRange(pixels, 0, pixels.length)};
    
    int[] rs = new int[pixels.length - hw];
    
    // rs[i] = sum of pixels[i..i+hw-1]
    int sum = sumRange(pixels, 0, hw);
    for (int i = 0; i < rs.length; i++) {
      rs[i] = sum;
      sum += pixels[i + hw] - pixels[i];
    }
    return rs;
  }

  /**
   * Sorts a in place, so the caller's array is reordered. It then drops n = round(0.15 * length)
   * values from each end and averages the rest. Ten values drop 2 from each end (round of 1.5 is
   * 2) and average the middle 6. When at most one value would remain, the middle value or the mean
   * of the two middle values is returned.
   */
  public static double trimmedMean(int[] a, double trim) {
    if (a.length == 0) throw new IllegalArgumentException("Array cannot be null or zero length.");
    Arrays.sort(a);
    int n = (int) Math.round(0.15d*a.length);
    // ignore n numbers at each end
    int length = a.length-n-n;
    if (length <= 1)
      if (a.length %2==1) return a[n];
      else return (a[n-1]+a[n])/2.;
    else return sumRange(a, n, length)/(double)length;
  }

  /**
   * Takes the first argument as a file path; when it is missing or the file does not exist, usage
   * is printed and the process exits.
   */
  public static File fileFromArgs(String[] args) {
    if (args == null || args.length == 0) printUsageAndExit();
    
    File gytFile = new File(args[0]);
    if (!gytFile.exists()) printUsageAndExit();

    return gytFile;
  }

  private static void printUsageAndExit() {
    System.err.println("Usage: <gyt-file>");
    System.exit(-1);
  }
  /**
   * Exact, case-sensitive lookup by constant name through EnumUtils.getEnum, which gives null for
   * an unknown or null name; defval is returned then.
   */
  public static <E extends Enum<E>> E enumOrDefault(Class<E> enumClass, String typeName, E defval) {
    E result = EnumUtils.getEnum(enumClass, typeName);
    if (result == null) return defval;
    return result;
  }

  /**
   * Overlap of two inclusive integer ranges divided by their combined extent: [0,10] and [5,15]
   * overlap in 6 of 16 values, giving 0.375. Either range empty, or ranges sharing at most an
   * endpoint, give 0.
   */
  public static double overlapRatio(IntRange f1, IntRange f2) {
    if (f1.isEmpty() || f2.isEmpty()) return 0;
    if (f1.getMin() >= f2.getMax()) return 0;
    if (f2.getMin() >= f1.getMax()) return 0;

    int extent = Math.max(f1.getMax(), f2.getMax()) - Math.min(f1.getMin(), f2.getMin()) + 1;
    int overlap = Math.min(f1.getMax(), f2.getMax()) - Math.max(f1.getMin(), f2.getMin()) + 1;
    double vratio = (double) overlap / extent;
    return vratio;
  }

  /**
   * commons-math Line through the given point at angle 0, parallel to the x axis, with a 1e-6
   * tolerance.
   */
  public static Line lineFrom(Vector2D uvector) {
    return new Line(uvector, 0, 1e-6);
  }

  /**
   * Horizontal line through (0, y).
   */
  public static Line horizontalLineAt(double y) {
    Vector2D uvector = new Vector2D(0, y);
    Line hline = lineFrom(uvector);
    return hline;
  }

  /**
   * Line through both points with the same 1e-6 tolerance.
   */
  public static Line lineBetween(Vector2D p1, Vector2D p2) {
    return new Line(p1, p2, 1e-6);
  }

  /**
   * Absolute difference relative to the first value: 100 and 90 give 0.1; a first value of 0
   * divides in double and gives infinity or NaN.
   */
  public static double relativeDiff(int avalue1, int avalue2) {
    return Math.abs((double) (avalue1 - avalue2) / avalue1);
  }

  /**
   * The product is taken in int arithmetic and only then widened to long.
   */
  public static long areaOf(Rectangle rect) {
    return rect.height * rect.width;
  }

  /**
   * Line height times numLines, plus 5 extra pixels when AppInfo.isMac() is true.
   */
  public static int textHeight(Text textBox, int numLines) {
    return textBox.getLineHeight()*numLines + (AppInfo.isMac() ? 5 : 0);
  }

  /**
   * Removes the current extension and adds the new one with a single dot: ("scan.jpg", "png") and
   * ("scan.jpg", ".png") both give "scan.png". A blank extension just strips the old one. A path
   * without a file-name part throws IllegalArgumentException.
   */
  public static String replaceExtension(String filename, String extension) {
    if (StringUtils.isBlank(FilenameUtils.getName(filename)))
      throw new IllegalArgumentException("Invalid filename of \"" + filename + "\" is specified.");

    filename = FilenameUtils.removeExtension(filename);
    if (StringUtils.isBlank(extension)) return filename;

    filename = filename + (extension.trim().startsWith(".") ? "" : ".") + extension.trim();
    return filename;
  }

  /**
   * Name part of the file without directories; null gives "".
   */
  public static String fileName(File f) {
    if (f == null) return "";

    return FilenameUtils.getName(f.getName());
  }

  /**
   * Lower-cased extension without the dot; "" for null or when there is none.
   */
  public static String fileExtension(File f) {
    if (f == null) return "";

    String ext = FilenameUtils.getExtension(f.getName());
    ext = ext.toLowerCase().trim();
    return ext;
  }

  /**
   * Compares case-insensitively against the extension without its dot, so callers pass "pdf", not
   * ".pdf".
   */
  public static boolean hasExtension(File f, String ext) {
    String fext = fileExtension(f);
    return fext.equalsIgnoreCase(ext);
  }

  /**
   * Filter names and extension patterns are parallel arrays and must stay in matching order.
   */
  public static void setExamFileFilters(FileDialog dialog) {
    dialog.setFilterNames(new String[]{"Grade Your Test Files (*.gyt)", "All Files (*.*)"});
    dialog.setFilterExtensions(new String[]{"*.gyt", "*.*"});
  }

  /**
   * The first filter joins every scan pattern with semicolons so all supported scan types show at
   * once.
   */
  public static void setScanFileFilters(FileDialog dialog) {
    dialog.setFilterNames(new String[]{"All Scanned Files", "Image files (*.jpg;*.jpeg;*.png)", "PDF Files (*.pdf)", "All Files (*.*)"});
    dialog.setFilterExtensions(new String[]{"*.jpg;*.jpeg;*.png;*.pdf", "*.jpg;*.jpeg;*.png", "*.pdf", "*.*"});
  }

  /**
   * Text of 95 characters or fewer, or null, is returned unchanged. Longer text is split into
   * pieces that are appended to the current line while it stays under 95 characters. A piece that
   * would reach the limit starts a new line. The exception is a one-character piece, which is
   * appended and then ends the line.
   */
  public static String wrapLines(String stext, final int width) {
    if (stext == null || stext.length() <= 95) return stext;

    // stext.length > 95
    String[] words = TextUtils.split(stext, "", true);
    StringBuilder sb = new StringBuilder();
    int ncc = 0, mpc = 95;
    for (String word : words) {
      if (ncc+word.length()<mpc) {
        sb.append(word);
        ncc += word.length();

      } else if (word.length() == 1) {
        sb.append(word).append("\n");
        ncc = 0;

      } else {
        if (sb.length() > 0 && sb.charAt(sb.length()-1) != '\n') sb.append("\n");
        sb.append(word);
        ncc = word.length();
      }
    }

    return sb.toString();
  }

  /**
   * Last second of the given day: ceiling to the next midnight, then one second back, so 10:15
   * gives 23:59:59 of the same day.
   */
  public static Date roundUpTime(Date time) {
    Date dtime = DateUtils.ceiling(time, Calendar.DATE);
    Date edtime = DateUtils.addSeconds(dtime, -1);
    return edtime;
  }

  /**
   * Measures the control's current font through a temporary GC, which is disposed right away
   * because SWT GCs hold native resources.
   */
  public static int getAverageCharWidth2(Control control) {
    GC gc = new GC(control);
    int avgCharWidth = gc.getFontMetrics().getAverageCharWidth();
    gc.dispose();
    return avgCharWidth;
  }

  /**
   * Opens the file through loadPdf and reports failures in a dialog, returning whether loading
   * succeeded. The UiIOException catch comes first so its message is shown as is rather than as a
   * generic file error.
   */
  public static boolean openExamFile(File selFile) {
    // load the test model
    try {
      loadPdf(selFile);
      return true;

    } catch (UiIOException e) {
      new MessageDialog2().setTitle("Unable to Use Specified File").setMessage(e.getMessage()).show();
      return false;

    } catch (IOException e) {
      new MessageDialog2().fileError("Unable to open exam file", selFile, e).show();
      return false;
    }
  }

  /**
   * Starts a new exam from the exam of a .gyt file or of a generated answer sheet PDF. A PDF
   * without an embedded exam throws UiIOException.
   */
  public static void loadPdf(File selFile) throws IOException {
    TestModel loaded = ModelFiles.openFile(selFile, false);
    // The new model takes only the loaded definition, letter grades, printout options and grading
    // id; it is then switched to id boxes and the latest form version.
    TestModel model = new TestModel(loaded.getAnswerSheetDefinition());
    model.getAnswerSheetDefinition().setUseIdBoxes(true);
    model.getAnswerSheetDefinition().setLmVersion(FormVersion.latest());
    model.setLetterGradeTable(loaded.getLetterGradeTable());
    model.setPrintoutOptions(loaded.getPrintoutOptions());
    ExamUtils.copyGradingInfo(loaded, model);
    // The model is replaced before the file is added to the recent-files list, and an exception
    // from opening the file stops before either step.
    ModelController.replaceModel(model, null);
    MRUFileManager.getInstance().addRecentFile(selFile, MRUFileManager.FileType.TestGrader);
  }

  /**
   * True when the given file is not the current document, so the window title must be updated.
   */
  public static boolean needsRefresh(File file) {
    return !file.equals(ModelController.getFile());
  }

  /**
   * Trims the id, turning null into "".
   */
  public static String toSheetId(String id) {
    return StringUtils.trimToEmpty(id);
  }

  /**
   * Usable means present, non-empty and carrying a version id other than -1.
   */
  public static boolean isKeyUsable(final LicenseKey key) {
    boolean empty = key == null || key.isEmpty();
    return !empty && key.getVersionId() != -1;
  }

  /**
   * Invalid means no license at all, or no non-empty computer id hash.
   */
  public static boolean isInvalidLicense(License license) {
    return !(license != null && license.getComputerIdHash() != null && !license.getComputerIdHash().isEmpty());
  }

  /**
   * True when a license exists and its type reports itself as a subscription.
   */
  public static boolean isSubscription(License license) {
    return !(license == null || !license.getType().isSubscription());
  }

  /**
   * For a subscription with both dates, computes issuedOn minus expiresAfter in seconds and
   * returns true when that difference is under 60.
   */
  public static boolean isJustIssued(License license) {
    if (!ExamUtils.isSubscription(license)) return false;
    else if (license.getIssuedOn() == null || license.getExpiresAfter() == null) return false;

    Date issuedOn = license.getIssuedOn(), expiresAfter = license.getExpiresAfter();
    long diff = (issuedOn.getTime()-expiresAfter.getTime())/1000;
    if (diff < 60) return true;

    return false;
  }

  /**
   * Trial, extended trial and demo licenses that report themselves expired.
   */
  public static boolean isExpiredTrial(License license) {
    if (license == null) return false;

    LicenseType type = license.getType();
    boolean istrial = (type == LicenseType.Trial || type == LicenseType.ExtendedTrial || type == LicenseType.Demo);
    if (istrial && license.isExpired()) return true;

    return false;
  }

  /**
   * Only subscriptions can be due for a refresh here; every other type gives false.
   */
  public static boolean isRefreshDue(License license) {
    if (!ExamUtils.isSubscription(license)) return false;
    else if (!license.isRefreshDue()) return false;
    else return true;
  }

  /**
   * The same three trial types, while not expired.
   */
  public static boolean isTrialActive(License license) {
    if (license == null) return false;

    LicenseType type = license.getType();
    boolean istrial = (type == LicenseType.Trial || type == LicenseType.ExtendedTrial || type == LicenseType.Demo);
    return istrial && !license.isExpired();
  }

  /**
   * A missing license never counts as expired.
   */
  public static boolean isExpired(License license) {
    return license != null && license.isExpired();
  }

  /**
   * A subscription gets program updates as well as upgrades.
   */
  public static boolean needsUpdate(License license) {
    return ExamUtils.isSubscription(license);
  }

  /**
   * Without a license the key field starts empty, so it is given a width of its own.
   */
  public static boolean needsWideKeyField(License license) {
    return license == null;
  }

  /**
   * Midnight at the start of the day in the default time zone; null passes through.
   */
  public static Date startOfDay(Date date) {
    return date == null ? null : DateUtils.truncate(date, Calendar.DATE);
  }

  /**
   * Answers true if the program can activate a new copy.
   *
   * @param license the current license
   * @return true if the license is not expired, needs no refresh and matches this computer
   */
  public static boolean isActivatable(License license) {
    // matchesThisComputer runs last, so it is reached only for an unexpired license without a due
    // refresh.
    return license != null && !license.isExpired() && !isRefreshDue(license) && ExamUtils.matchesThisComputer(license);
  }

  /**
   * Compares the license with the identity from the globally held identity provider.
   */
  public static boolean matchesThisComputer(License license) {
    boolean match = license.matchesComputer(IdentityProviderHolder.getProvider().getIdentity());
    return match;
  }

  /**
   * Chooses the status text in priority order: no key, wrong computer, expired, then the
   * subscription refresh state, then the plain expiry date for other types. An expired
   * subscription is asked to renew and any other expired type to subscribe.
   */
  public static String licenseMessage(License license) {
    if (ExamUtils.isInvalidLicense(license)) {
      return "Please enter license key.";
    } else if (!ExamUtils.matchesThisComputer(license)) {
      return "Invalid license key: the key does not match this computer id.";
    } else if (license.isExpired()) {
      final String abort = ExamUtils.isSubscription(license) ? "renew" : "subscribe";
      return new LicenseMessageBuilder()
          .append("Your ").append(license.getType().getLabel())
          .append(" license has expired on ").appendExpiryDate(license)
          .append(".  Please ").append(abort).append(".")
          .build();
    } else if (ExamUtils.isSubscription(license)) {
      if (license.isRefreshDue()) {
        return new LicenseMessageBuilder()
            .append("Your ").append(license.getType().getLabel())
            .append(" license key token has expired on ").appendRenewalDate(license)
            .append(".  Please refresh.")
            .build();
      } else {
        return new LicenseMessageBuilder()
            .append("Your ").append(license.getType().getLabel())
            .append(" license key token is to be refreshed by ").appendRenewalDate(license).append(".")
            .build();
      }
    } else {
      return new LicenseMessageBuilder()
          .append("Your ").append(license.getType().getLabel())
          .append(" license expires on ").appendExpiryDate(license).append(".")
          .build();
    }
  }

  /**
   * Creates the cell at column and stores the int value; POI keeps numeric cell values as doubles.
   */
  public static Cell setCellNumber(Row infoRow, int column, int value) {
    Cell numberCell = infoRow.createCell(column);
    numberCell.setCellValue(value);
    return numberCell;
  }

  public static Cell setCellText(Row infoRow, int column, String text) {
    Cell textCell = infoRow.createCell(column);
    textCell.setCellValue(text);
    return textCell;
  }

  public static Cell setCellNumber(Row infoRow, int column, int value, CellStyle style) {
    Cell numberCell = infoRow.createCell(column);
    numberCell.setCellValue(value);
    numberCell.setCellStyle(style);
    return numberCell;
  }

  public static Cell setCellNumber(Row infoRow, int column, double value, CellStyle style) {
    Cell numberCell = infoRow.createCell(column);
    numberCell.setCellValue(value);
    numberCell.setCellStyle(style);
    return numberCell;
  }

  public static Cell setCellText(Row infoRow, int column, String text, CellStyle style) {
    Cell textCell = infoRow.createCell(column);
    textCell.setCellValue(text);
    textCell.setCellStyle(style);
    return textCell;
  }

  /**
   * Manually entered sheets get a plain note. Scanned ones show the short name as a file hyperlink
   * to the absolute path, styled with linkStyle.
   */
  public static Cell setSourceCell(Row fileRow, int column, AnswerSheetSource source, CellStyle linkStyle) {
    if (source.isManual()) return setCellText(fileRow, column, "Answer sheet is entered manually.");

    Cell scell = setCellText(fileRow, column, source.getShortName());
    Workbook workbook = fileRow.getSheet().getWorkbook();
    CreationHelper ch = workbook.getCreationHelper();
    Hyperlink link = ch.createHyperlink(HyperlinkType.FILE);
    link.setAddress(source.getFile().getAbsolutePath());
    scell.setHyperlink(link);
    scell.setCellStyle(linkStyle);
    return scell;
  }

  /**
   * Sets 80% zoom, then for the first size columns autosizes each one, caps the width at 240*80
   * units and adds 12% with rounding. An autosized width of 5000 becomes (5000*112 + 50) / 100 =
   * 5600.
   */
  public static void autoSizeSheet(Sheet sheet, int size) {
    sheet.setZoom(80);
    for (int i = 0; i < size; i++) {
      sheet.autoSizeColumn(i);
      int columnWidth = sheet.getColumnWidth(i);
      columnWidth = Math.min(columnWidth, 240 * 80);  // avoid large columns
      columnWidth = (columnWidth * 112 + 50) / 100; // padding
      sheet.setColumnWidth(i, columnWidth);
    }
  }

  /**
   * Centred style with a solid blue-grey fill and a bold white font.
   */
  public static CellStyle createHeaderStyle(Workbook workbook) {
    CellStyle style = createCenteredStyle(workbook);
    setFillColor(style, IndexedColors.BLUE_GREY);
    Font whiteHeaderFont = workbook.createFont();
    whiteHeaderFont.setBold(true);
    whiteHeaderFont.setColor(IndexedColors.WHITE.getIndex());
    style.setFont(whiteHeaderFont);
    return style;
  }

  public static CellStyle createCenteredStyle(Workbook workbook) {
    CellStyle style = workbook.createCellStyle();
    style.setAlignment(HorizontalAlignment.CENTER);
    return style;
  }

  /**
   * Copies centeredStyle when one is given, then overrides the fill with solid coral.
   */
  public static CellStyle createCoralStyle(Workbook workbook, CellStyle centeredStyle) {
    CellStyle coralStyle = workbook.createCellStyle();
    if (centeredStyle != null) coralStyle.cloneStyleFrom(centeredStyle);
    setFillColor(coralStyle, IndexedColors.CORAL);
    return coralStyle;
  }

  /**
   * Centred style with a blue, single-underlined font for hyperlink cells.
   */
  public static CellStyle createLinkStyle(Workbook workbook) {
    CellStyle linkStyle = workbook.createCellStyle();
    Font linkFont = workbook.createFont();
    linkFont.setUnderline(Font.U_SINGLE);
    linkFont.setColor(IndexedColors.BLUE.getIndex());
    linkStyle.setFont(linkFont);
    linkStyle.setAlignment(HorizontalAlignment.CENTER);
    return linkStyle;
  }

  /**
   * Solid plum fill with a white font.
   */
  public static CellStyle createPlumStyle(Workbook workbook) {
    CellStyle errorStyle = workbook.createCellStyle();
    setFillColor(errorStyle, IndexedColors.PLUM);
    Font errorFont = workbook.createFont();
    errorFont.setColor(IndexedColors.WHITE.getIndex());
    errorStyle.setFont(errorFont);
    return errorStyle;
  }

  /**
   * Sets the fill color together with the SOLID_FOREGROUND pattern, since POI shows the foreground
   * color only when a fill pattern is set.
   */
  public static void setFillColor(CellStyle style, IndexedColors indexedColor) {
    style.setFillForegroundColor(indexedColor.getIndex());
    style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
  }

  /**
   * Help topic file resolved inside the help directory.
   */
  public static File helpFile(HelpTopic hl) {
    final String name = hl.getFileName();
    File dfile = new File(HelpFiles.getDirectory(), name);
    return dfile;
  }

  /**
   * Checks the id in this order: empty, containing whitespace, longer than the definition's id
   * rows, then characters the id type disallows. It returns the first error, or null when none
   * applies. With 6 id rows, "1234567" is reported as too long before any character check.
   */
  public static StudentIdError studentIdError(AnswerSheetDefinition ad, IdNamePair idNamePair) {
    String id = idNamePair.getIdText();
    if (id.isEmpty()) return StudentIdError.ofEmpty(idNamePair);

    if (StringUtils.containsWhitespace(id)) return StudentIdError.ofContainsWhitespace(idNamePair);

    if (id.length() > ad.getNumberOfIdRows()) return StudentIdError.ofTooLong(ad.getNumberOfIdRows(), idNamePair);

    if (!ad.getIdType().isAllowedString(id)) return StudentIdError.ofInvalidChars(ad.getIdType(), idNamePair);

    return null;
  }

  /**
   * Compares the question count with the definition, appending a fatal NumQuestions error to the
   * sheet when they differ. It then requires no fatal Id or AnswerTables error. The sheet's error
   * list is changed: the count error is added, and the list is sorted when the sheet fails.
   */
  public static boolean isSheetValid(TestModel model, AnswerSheet sel) {
    // check the number of questions
    boolean result = true;
    int numQuestions = model.getAnswerSheetDefinition().getNumberOfQuestions();
    if (sel.getQuestionCount() != numQuestions) {
      String message = new MessageBuilder()
        .append("IMPORTANT! Expecting ")
        .append(numQuestions).append(" questions, but found ")
        .append(sel.getQuestionCount()).append(" questions.")
        .build();
      AnswerSheetError error = new ClockCheck()
        .setType(AnswerSheetError.ErrorType.NumQuestions)
        .setSeverity(AnswerSheetError.ErrorSeverity.Fatal)
        .setMessage(message)
        .build();
      sel.getErrors().add(error);
      result = false;
    }

    // check fatal errors
    result &= hasNoFatalError(sel, AnswerSheetError.ErrorType.Id) && hasNoFatalError(sel, AnswerSheetError.ErrorType.AnswerTables);
    // sort the errors
    if (!result) AnswerKeyBuilder.sortIssues(sel.getErrors());
    return result;
  }

  /**
   * False when any error of the given type is fatal; errors of other types or severities are
   * ignored.
   */
  private static boolean hasNoFatalError(AnswerSheet sel, AnswerSheetError.ErrorType type) {
    for (AnswerSheetError error : sel.getErrors()) {
      if (error.getType() != type) continue;
      if (error.getSeverity() != AnswerSheetError.ErrorSeverity.Fatal) continue;
      return false;
    }

    return true;
  }

  /**
   * Returns the sheet's cached scaled image for the field, or builds one. The field image is
   * fitted into a band sized from the device DPI, placed on a white background with a left margin
   * and centred vertically. It is then converted to an SWT Image and cached on the sheet. Null
   * when there is no sheet or no field image.
   */
  public static ScaledImage getFieldImageScaled(GradedSheet sel, FieldKind fkind, int dpi, Device device) {
    if (sel == null) return null;

    ScaledImage svalue = sel.getFieldValue(fkind);
    if (svalue != null) return svalue;

    // cache the image
    java.awt.image.BufferedImage img = sel.getFieldImage(fkind);
    if (img == null) return null;

    org.eclipse.swt.graphics.Point edpip = device.getDPI();
    int idNamePixWidth = new Dpi(edpip.x).toPixels(95.0), idNamePixHeight = new Dpi(edpip.y).toPixels(4.5);
    int rmarginPixels = new Dpi(edpip.x).toPixels(1.0);

    int paddedWidth = idNamePixWidth - 2 * rmarginPixels;
    Dimension imageSize = sizeOf(img);
    // Fits the height first, to the band height minus 2 * dpi; if the result is wider than the
    // padded width, it fits that width instead, keeping the aspect ratio either way.
    Dimension size = widthForHeight(imageSize, idNamePixHeight - 2 * dpi);
    if (size.getWidth() > paddedWidth) size = heightForWidth(imageSize, paddedWidth);
    // The remaining vertical space is split evenly above and below the image.
    int tbMarginPixels = (idNamePixHeight-size.height)/2;
    ImageData olid = ImageUtils.toImageData(ImageUtils.drawOnBackground(img, rmarginPixels, tbMarginPixels, size.width, size.height, idNamePixWidth, idNamePixHeight, Color.WHITE));
    // This SWT Image stays cached on the sheet and is released by disposeImages.
    Image ooseid = new Image(device, olid);

    svalue = new ScaledImage(ooseid, new Dimension(idNamePixWidth, idNamePixHeight), new Rectangle(rmarginPixels, tbMarginPixels, size.width, size.height));
    sel.setFieldValue(fkind, svalue);
    return svalue;
  }

  /**
   * Number of skipped questions that are not bonus questions; bonus numbers are 1-based and
   * skipped ones 0-based, hence bq - 1.
   */
  public static int remainingSkips(TestModel model, GradedSheet sel) {
    Set<Integer> skqn = sel.getSkippedQuesions();
    // determine if there are bonus questions
    Set<Integer> bonusQs = model.getGradingInfo().getBonusQuestions();
    for (Integer bq : bonusQs) skqn.remove(bq-1); // the test sheet states the question number 1-based
    final int nskips = skqn.size();
    return nskips;
  }

  /**
   * The selected sheet is allowed no skips; every other sheet gets the definition's skip count.
   */
  public static int allowedSkips(TestModel model, GradedSheet sel) {
    if (model.isSelected(sel)) return 0;

    return model.getAnswerSheetDefinition().getNumberOfSkips();
  }

  /**
   * First NumSkips error in the list, or null for a null or empty list or when there is none.
   */
  public static AnswerSheetError findNumSkipsError(List<AnswerSheetError> errors) {
    if (CollectionUtils.isEmpty(errors)) return null;

    for (AnswerSheetError err : errors)
      if (err.getType() == AnswerSheetError.ErrorType.NumSkips)
       return err;

    return null;
  }

  /**
   * Null when the non-bonus skip count equals the allowance; otherwise a warning-level NumSkips
   * error with the skip message, so 3 skips where 2 are allowed gives a warning.
   */
  public static AnswerSheetError checkSkipCount(TestModel model, GradedSheet sel) {
    final int nskips = remainingSkips(model, sel); // there may be bonus questions
    final int allowedSkips = allowedSkips(model, sel);
    if (nskips == allowedSkips) return null;
    String smsg = skipMessage(nskips, allowedSkips);
    return new ClockCheck().setType(AnswerSheetError.ErrorType.NumSkips)
        .setSeverity(AnswerSheetError.ErrorSeverity.Warning)
        .setMessage(smsg)
        .build();
  }

  /**
   * Builds the message, inserting "not " when the two counts differ.
   */
  public static String skipMessage(int nskips, int numSkips) {
    final String equals = nskips == numSkips ? "" : "not ";
    String emsg = new StringBuilder("The number of skips (")
        .append(nskips).append("")
        .append(equals).append("equal to the number of skips allowed (")
        .append(numSkips).append(").")
        .toString();
    return emsg;
  }

  /**
   * Lists "id=name" choices for class-list students without a sheet, ordered by ascending distance
   * from name, with students at the same distance in iteration order. The given name itself is
   * stored under -1, ahead of any non-negative distance. Returns an empty array when no students
   * remain.
   */
  public static String[] skipChoices(String name) {
    TestModel model = ModelController.getModel();
    Set<String> ids = model.getAnswerSheets().getKeys();
    StudentList slist = model.getClassList().withoutIds(ids);
    if (slist.isEmpty2()) return new String[0]; // no choices
    // student entries sorted by their distance from name; students at the same distance are all kept
    com.google.common.collect.ListMultimap<Integer, String> distances = com.google.common.collect.MultimapBuilder.treeKeys().arrayListValues().build();
    for (Map.Entry<String, String> e : slist.getStudents().entrySet()) {
      String id = e.getKey();
      String sname = e.getValue();
      int distance = AnswerDistance.distance(id, name);
      distances.put(distance, keyValue(id, sname));
    }
    // add the specified name as the first option
    distances.put(-1, keyValue(name, "\"as currently specified\""));
    // values() flattens the lists in key order.
    return distances.values().toArray(new String[distances.size()]);
  }

  private static String keyValue(String id, String name) {
    return id + '=' + name;
  }

  /**
   * Asks for a save path, proposing a name from the sheet id and student name, then validates the
   * choice. Cancel or an empty file name gives null. A missing extension becomes png. An existing
   * file needs overwrite confirmation, and an unsupported extension is rejected with a dialog.
   * Returns the file without writing anything.
   */
  public static File chooseImageFile(GradedSheet sel) {
    FileDialog saveAs = new FileDialog(MainWindow.getShell(), SWT.SAVE);
    saveAs.setFilterNames(new String[] {"PNG files (*.png)", "JPEG files (*.jpg;*.jpeg)", "All Files (*.*)"});
    saveAs.setFilterExtensions(new String[] {"*.png", "*.jpg;*.jpeg", "*.*"});
    StringBuilder dname = new StringBuilder();
    dname.append(sel.getId());
    String studentName = sel.getStudentName();
    if (!studentName.isEmpty()) {
      dname.append('-');
      String sname = studentName.trim().replaceAll("", "_");
      String placeholder = sname == null ? "" : (AppInfo.isMac() ? sname.replaceAll("", "").trim() : sname.replaceAll("", "").trim());
      dname.append(placeholder);
    }
    saveAs.setFileName(dname.toString());

    String setFname = saveAs.open();
    if (setFname == null) return null;
    if (StringUtils.isBlank(FilenameUtils.getName(setFname))) {
      String message = new MessageBuilder("Invalid filename of ").appendQuoted(setFname).append(" is specified.").build();
      new MessageDialog2().setTitle("Invalid Filename Specified").setMessage(message).show();
      return null;
    }

    String ext = FilenameUtils.getExtension(setFname);
    // Without an extension, png is added and also used for the format check below.
    if (StringUtils.isBlank(ext)) {
      setFname = ExamUtils.replaceExtension(setFname, "png");
      ext = "png";
    }
    File outputFile = new File(setFname);
    // Overwrite is confirmed before the format check, so a confirmed file can still be refused for
    // its extension.
    if (outputFile.exists()) {
      String smessage = new MessageBuilder("File ").append(outputFile).append(" already exists.\n\nOverwrite?").build();
      int answer = new MessageDialog2().setTitle("Confirm Save As").yesNoMessage(smessage).show();
      if (answer != SWT.YES) return null;
    }

    if (!SupportedImageFormats.isSupportedFormat(ext)) {
      String message = new MessageBuilder("Unable to save image as: ")
        .appendQuoted(ext).append(".\n\n")
        .append(SupportedImageFormats.getSupportedFormatsMessage())
        .build();
      new MessageDialog2().setTitle("Invalid Filename Specified").setMessage(message).show();
      return null;
    }

    return outputFile;
  }

  /**
   * Renders the text in a bold italic font at size 44 and wraps the image in an IdBoxes; blank
   * text gives null.
   */
  public static IdBoxes buildTextBox(String ostext) {
    if (StringUtils.isBlank(ostext)) return null;

    java.awt.Font italicBlueFont = new java.awt.Font("Times New Roman", java.awt.Font.BOLD | java.awt.Font.ITALIC, 44);
    BufferedImage im = renderTextWith(italicBlueFont, ostext);
    return new IdBoxesBuilder().setImage(im).build();
  }
  
  /**
   * Same rendering at size 50, returning the bare image.
   */
  public static BufferedImage renderTextImage(String ostext) {
    if (StringUtils.isBlank(ostext)) return null;

    java.awt.Font italicBlueFont = new java.awt.Font("Times New Roman", java.awt.Font.BOLD | java.awt.Font.ITALIC, 50);
    BufferedImage im = renderTextWith(italicBlueFont, ostext);
    return im;
  }

  /**
   * Renders the text in a fixed color on white into an image sized to its pixel bounds plus 3
   * pixels on each side horizontally and 2 vertically. Drawing at y = -bounds.y + 2 lowers the
   * baseline so the glyph tops, which lie above it (negative bounds.y), start 2 pixels from the
   * top.
   */
  private static BufferedImage renderTextWith(java.awt.Font font, String text) {
    // Identity transform with antialiasing and fractional metrics, used both to measure the bounds
    // and to draw.
    FontRenderContext frc = new FontRenderContext(null, true, true);
    TextLayout layout = new TextLayout(text, font, frc);
    Rectangle bounds = layout.getPixelBounds(null, 0, 0);
    BufferedImage im = new BufferedImage(bounds.width+6, bounds.height+4, BufferedImage.TYPE_3BYTE_BGR);
    Graphics2D graphics = (Graphics2D) im.getGraphics();
    graphics.setColor(Color.white);
    graphics.fillRect(0, 0, im.getWidth(), im.getHeight());
    graphics.setColor(new Color(44, 83, 158)); // navy blue
    layout.draw(graphics, 3, -bounds.y+2);
    graphics.dispose();
    return im;
  }

  /**
   * Adds a push item with text and a selection listener; a non-zero character becomes an
   * accelerator combined with SWT.MOD1, the platform's primary modifier key.
   */
  public static MenuItem createMenuItem(Menu menu, String text, char mod1acc, Listener listener) {
    MenuItem mi = new MenuItem(menu, SWT.NONE);
    mi.setText(text);
    mi.addListener(SWT.Selection, listener);
    if (mod1acc != 0) mi.setAccelerator(SWT.MOD1+mod1acc);
    return mi;
  }

  /**
   * Valid here means activatable: present, not expired, no refresh due and bound to this computer.
   */
  public static boolean isLicenseValid() {
    License license = AppInfo.getInstance().getLicense();
    boolean result = isActivatable(license);
    return result;
  }

  /**
   * Returns true when no license is loaded.
   */
  public static boolean isNotLoggedIn() {
    AppInfo appInfo = AppInfo.getInstance();
    if (appInfo.getLicense() == null) return true;
    else return false;
  }

  /**
   * Without a loaded license it checks the stored key. No key gives NO_KEY. A key that fails with
   * bad padding, is usable and has a version id below the current build id gives
   * KEY_VERSION_MISMATCH. Anything else gives NOT_LOGGED_IN. With a license, it checks computer
   * match, expiry, refresh due and then clock validity, and the first failing check decides.
   */
  public static int getLicenseStatus() {
    if (isNotLoggedIn()) { // tries to use the content of a saved key when necessary
      LicenseKey key = LicenseStore.getInstance().loadKey();
      if (key == null) return LicenseStatus.NO_KEY;
      
      try {
        // Decoding only probes the key; its result is not kept.
        LicenseBuilder.decode(key);
      } catch (BadPaddingException e) {
        // a key that cannot be decoded may belong to another version
        boolean isFutureMajor = (ExamUtils.isKeyUsable(key) && key.getVersionId() < AppVersion.getCurrent().getBuildId());
        if (isFutureMajor) return LicenseStatus.KEY_VERSION_MISMATCH;

      } catch (Exception e) {
      }
      return LicenseStatus.NOT_LOGGED_IN;
    }
    // isNotLoggedIn was false above, so this reduces to the computer-match test.
    boolean loggedIn = !isNotLoggedIn() && AppInfo.getInstance().getLicense().matchesComputer(IdentityProviderHolder.getProvider().getIdentity());
    if (!loggedIn) return LicenseStatus.WRONG_COMPUTER;
    
    // now valid by only the computer id
    if (AppInfo.getInstance().getLicense().isExpired()) return LicenseStatus.EXPIRED;
    
    else if (AppInfo.getInstance().getLicense().isRefreshDue()) return LicenseStatus.REFRESH_DUE;
   
    else if (ClockValidityMonitor.getValidity() == ClockValidityMonitor.Validity.INVALID) return LicenseStatus.CLOCK_INVALID;

    return LicenseStatus.VALID;
  }

  /**
   * The register dialog's mode for the stored license. SUBSCRIPTION, the mode that starts
   * without the dialog, is given only for a valid license.
   */
  public static int getRegisterMode() {
    // Order matters: a version mismatch wins even without a license. Types other than subscription
    // and full always get CHECK_TRIAL. Only subscription and full licenses reach the computer,
    // expiry and refresh checks.
    int status = getLicenseStatus();
    License license = AppInfo.getInstance().getLicense();
    if (status == LicenseStatus.KEY_VERSION_MISMATCH) return ActivationMode.ACTIVATE_SUBSCRIPTION;
    else if (license == null) return ActivationMode.ACTIVATE_TRIAL;
    else if (license.getType() != LicenseType.Subscription && license.getType() != LicenseType.Full) return ActivationMode.CHECK_TRIAL;
    else if (status == LicenseStatus.WRONG_COMPUTER) return ActivationMode.ACTIVATE_SUBSCRIPTION;
    else if (status == LicenseStatus.EXPIRED) return ActivationMode.UPDATE_SUBSCRIPTION;
    else if (isRefreshDue(license)) return ActivationMode.REFRESH_TOKEN;

    return ActivationMode.SUBSCRIPTION;
  }

  /**
   * Pixel width and height of the image.
   */
  public static Dimension sizeOf(BufferedImage image) {
    return new Dimension(image.getWidth(), image.getHeight());
  }
  
  /**
   * Width that keeps the aspect ratio at the given height, rounded: 400x200 scaled to height 50
   * gives 100x50. A null size or zero source height throws NullPointerException, and a target
   * height of 0 throws IllegalArgumentException.
   */
  public static Dimension widthForHeight(Dimension size, int height) {
    if (size == null || size.height == 0) throw new NullPointerException("Dimension cannot be null.");
    else if (height == 0) throw new IllegalArgumentException("Height cannot be 0");

    final int iw = size.width, ih = size.height;
    double dwidth = (double) height * iw; // new width = scale * iw;
    dwidth /= ih; // scale = height/ih
    int width = (int) Math.round(dwidth);
    return new Dimension(width, height);
  }

  /**
   * Height that keeps the aspect ratio at the given width, rounded: 400x200 scaled to width 100
   * gives 100x50. A null size or zero source width throws NullPointerException, and a target width
   * of 0 throws IllegalArgumentException.
   */
  public static Dimension heightForWidth(Dimension size, int width) {
    if (size == null || size.width == 0) throw new NullPointerException("Dimension cannot be null.");
    else if (width == 0) throw new IllegalArgumentException("Width cannot be 0");

    final int iw = size.width, ih = size.height;
    double dheight = (double) width * ih;
    dheight /= iw; // scale = width/iw
    int height = (int) Math.round(dheight);
    return new Dimension(width, height);
  }
}

/*
 * Collects the fields of an answer sheet through chained setters and turns them into an
 * AnswerSheet in build(), starting either empty (after initialize) or copied from a graded sheet.
 * Errors accumulate in one list, so addError, addErrors, setTime and fromSource all append rather
 * than replace. The static helpers work on their own: parsePageNumbers turns text such as "1-3, 5"
 * into a sorted set, formatRanges turns such a set back into text, and countInRange counts set
 * members in a half-open window. startBackgroundWork starts a preload thread and runs a clock
 * check.
 */
package com.altevik.testgrader.ui;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.collect.Range;
import com.altevik.testgrader.i.text.TextUtils;
import com.altevik.testgrader.model.AnswerSheet;
import com.altevik.testgrader.model.AnswerSheetError;
import com.altevik.testgrader.model.AnswerSheetSource;
import com.altevik.testgrader.model.FieldKind;
import com.altevik.testgrader.model.GradedSheet;
import com.altevik.testgrader.model.IdBoxes;
import com.altevik.testgrader.model.ScaledImage;
import com.altevik.testgrader.newpdf.font.SystemFontCache;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.pdfcontent.FontStyle;
import com.altevik.testgrader.ui.app.IdentityProviderHolder;
import com.altevik.testgrader.ui.app.time.ClockCheck;
import com.altevik.testgrader.ui.app.time.ClockValidityMonitor;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;

public class AnswerSheetBuilder {

  private String                    id;
  /**
   * Starts as an empty array until setAnswers or initialize replaces it.
   */
  private String[]                  answers      = new String[]{};
  private String                    studentName  = "";
  private BufferedImage             nameImage;
  private IdBoxes                   idBoxes;
  private AnswerSheetSource         source;
  private List<AnswerSheetError>    errors       = new ArrayList<AnswerSheetError>();
  private int                       formBarCode  = 0;
  /**
   * Stays null unless the builder is made from a GradedSheet; build substitutes an empty map.
   */
  private EnumMap<FieldKind, ScaledImage> scores;

  
  /**
   * Starts a low-priority thread that preloads the identity provider and the
   * Arial font, then checks the system clock.
   * @return  true 
   */
  public static boolean startBackgroundWork() {

    // The two lookups run on a separate thread so this method returns without waiting for them,
    // while the clock check below runs on the calling thread.
    Thread t = new Thread(new Runnable() {
      
      public final void run() {
        IdentityProviderHolder.getProvider(); 
        SystemFontCache.findFont("Arial", FontStyle.REGULAR);
      }
    });
    // Minimum priority lets the preload yield the CPU to the other threads of the application.
    t.setPriority(Thread.MIN_PRIORITY);
    t.start();
    
    // Check the system clock validity
    ClockValidityMonitor.runCheck();
    
    return true;
  }

  
  public AnswerSheetBuilder() {
    
  }
  
  
  /**
   * Copies each field of a graded sheet so it can be edited and rebuilt; its errors are appended
   * to this builder's own list, and scores come from ExamUtils.getFieldValues.
   */
  public AnswerSheetBuilder(GradedSheet sheet) {
    
    id          = sheet.getId();
    answers     = sheet.getAnswers();
    studentName = sheet.getStudentName();

    nameImage   = sheet.getImageOfWrittenName();
    
    idBoxes     = sheet.getIdBoxes();
    source      = sheet.getSource();
    
    errors.addAll(sheet.getErrors());      
    
    scores      = ExamUtils.getFieldValues(sheet);

    formBarCode = sheet.getFormBarCodeValue();
  }

  
  public AnswerSheetBuilder setId(String id) {
    this.id = id; 
    return this;
  }


  public AnswerSheetBuilder setAnswers(String[] answers) {
    this.answers = answers; 
    return this;
  }

  
  public AnswerSheetBuilder setStudentName(String studentName) {
    this.studentName = studentName; 
    return this;
  }

  
  public AnswerSheetBuilder setNameImage(BufferedImage nameImage) {
    this.nameImage = nameImage; 
    return this;
  }
  

  
  public AnswerSheetBuilder setIdBoxes(IdBoxes idBoxes) {
    this.idBoxes = idBoxes; 
    return this;
  }

  
  public AnswerSheetBuilder setSource(AnswerSheetSource source) {
    this.source = source; 
    return this;
  }

  
  public AnswerSheetBuilder addError(AnswerSheetError error) {
    errors.add(error);
    return this;
  }

  public AnswerSheetBuilder setTime(String timeStamp) {
    // Records the time stamp as an error entry built by ClockCheck, not as a plain field.
    return addError(new ClockCheck().setMessage(timeStamp).build());
  }
  
  public AnswerSheetBuilder addErrors(List<AnswerSheetError> error) {
    errors.addAll(error);
    return this;
  }
  

  /** 
   * Call this before using the builder to fill an empty sheet.
   * @param questionCount
   * @return this builder
   */
  public AnswerSheetBuilder initialize(int questionCount) {
    this.id       = "";
    // Each answer slot starts null, one per question; for example, initialize(3) gives three null
    // entries.
    this.answers  = new String[questionCount];
    this.source   = new AnswerSheetSource();
    return this;
  }

  
  public AnswerSheetBuilder setFormBarCode(int id) {
    formBarCode = id;
    return this;
  }
  
  public AnswerSheetBuilder setFormBarCodeIfPresent(Integer id) {
    // A null id leaves the current form bar code, which defaults to 0, unchanged.
    if (id != null) {
      formBarCode = id;
    }
    return this;
  }
  
  
  public AnswerSheetBuilder fromSource(AnswerSheetSource source, String time) {
    // The short name of the source becomes the sheet id, and the time is appended as a ClockCheck
    // error.
    setId(source.getShortName());
    setSource(source);
    setTime(time);
    return this;
  }
  
  
  public AnswerSheet build() {
    
    // The id passes through ExamUtils.toSheetId, a null or padded student name becomes a trimmed
    // or empty string, and a missing score map becomes an empty one keyed by FieldKind.
    return new AnswerSheet(
        ExamUtils.toSheetId(id),
        answers, 
        StringUtils.trimToEmpty(studentName),
        nameImage,
        idBoxes, 
        source,
        errors,
        formBarCode,
        scores != null ? scores : new EnumMap<FieldKind, ScaledImage>(FieldKind.class)
    );
  }
  
  
  /**
   * Turns data like the following into a Set of Integer page numbers:
   * 
   * 1-3, 5, 7-15
   * 
   * @param text
   * @param range         -- the number range the page numbers should fall in
   * @return
   */
  @SneakyThrows
  public static Set<Integer> parsePageNumbers(String text, Range<Integer> range) throws UiIOException {
    try {
      // Dashes lose their surrounding spaces first, so " 1 - 3, 5 " splits on commas, semicolons
      // and whitespace into "1-3" and "5", giving {1, 2, 3, 5}. The TreeSet keeps the result
      // sorted and drops duplicates.
      text = text.replaceAll("\\s*-\\s*", "-");
      String[] pageNumbers = TextUtils.split(text, "[;,\\s]+", false);
      
      Set<Integer> result = new TreeSet<Integer>();
      
      for (String s : pageNumbers) {
        if (StringUtils.isBlank(s)) {
          continue;
        }
        
        if (!s.contains("-")) {
          if (!StringUtils.isNumeric(s.trim())) {
            throw new UiIOException(String.format("Unable to parse number \"%s\".", s));
          }

          int i = Integer.parseInt(s);
          checkInRange(range, i);        
          result.add(i);
          
        } else {
        
          // A token like "2-4-6" splits into three parts and is rejected.
          String[] pair = TextUtils.split(s, "-", false);
          if (pair.length != 2) {
            throw new UiIOException("Unable to parse number range: \"" + s + '"');
          }
          
          if (Strings.isNullOrEmpty(pair[0]) || Strings.isNullOrEmpty(pair[1])) {
            throw new UiIOException("Incomplete range specified in: \"" + s + '"');
          }
          
          int a = Integer.parseInt(pair[0]);
          int b = Integer.parseInt(pair[1]);
          
          // A reversed range such as "7-3" is rejected rather than swapped.
          if (a > b) {
            throw new UiIOException(String.format("Invalid range specifed \"%s\";  The first number should be no larger than the second.", s));
          }
          
          // Both ends are checked before the loop, so the loop never adds pages outside the
          // allowed range.
          checkInRange(range, a);
          checkInRange(range, b);
          
          for (int j = a; j <= b; j++) {
            result.add(j);
          }
        }
      }
      
      return result;  
      
    } catch (NumberFormatException e) {
      // Parse failures, for example digits too large for an int, surface as UiIOException.
      throw new UiIOException("Failed to parse integer value.", e);
    }
    
  }
  
  
  /**
   * Range.contains respects open and closed ends, so with Range.closed(1, 10) the value 10 passes
   * and 11 fails.
   */
  @SneakyThrows
  private static void checkInRange(Range<Integer> range, int i) {
    if (!range.contains(i)) {
      throw new UiIOException(String.format("\"%d\" is not within acceptable range of %s.", i, range));
    }
    
  }
  
  
  /**
   * @param pages
   * @return  a string showing a number of ranges, like:  1-3, 5, 7-15
   */
  public static String formatRanges(Set<Integer> pages) {
    
    if (pages == null || pages.isEmpty()) {
      return "";
    }
    
    // Sorting a copy means any Set implementation is accepted and the caller's set is left as it
    // is.
    LinkedList<Integer> l = Lists.newLinkedList(pages);
    Collections.sort(l);
    
    int first = l.pop();
    int last = first;    
    
    StringBuilder sb = new StringBuilder();
    
    for (;;) {
      
      if (l.isEmpty()) {
        appendRange(sb, first, last);
        break;
      }
      
      // For {1, 2, 3, 5}: 1 starts a streak, 2 and 3 extend it, and 5 breaks it, so "1-3" is
      // written. The empty list then writes "5", giving "1-3, 5".
      int i = l.pop();
      
      // The next number continues the streak?
      if (i == last + 1) {
        last = i;
      
      } else {
        // The next number breaks the streak;  Store the old streak
        // then start a new streak.
        appendRange(sb, first, last);
        first = last = i;
      }
    }
    return sb.toString();
  }
  
  private static void appendRange(StringBuilder sb, int first, int last) {
    if (sb.length() > 0) {
      sb.append(", ");
    } 
    
    // Two consecutive pages are written as a pair, so 5 and 6 give "5, 6" rather than "5-6"; three
    // or more use a dash.
    if (first == last) {
      sb.append("" + first);
    } else if (first + 1 == last) {
      sb.append(first + ", " + last);
    } else {
      sb.append(first + "-" + last);
    }
  }
  
  /**
   * Counts pages in the half-open interval from firstPage up to, but not including,
   * pageAfterTheLastPage; for example, {1, 2, 5} with 1 and 5 gives 2.
   */
  public static int countInRange(Set<Integer> pages, int firstPage, int pageAfterTheLastPage) {
    int count = 0;
    for (int i : pages) {
      if (i >= firstPage && i < pageAfterTheLastPage) {
        count++;
      }
    }
    return count;
  }

  
}

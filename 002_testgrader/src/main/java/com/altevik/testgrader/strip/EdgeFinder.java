/*
 * Finds the column where the first heavy enough run of non-white columns begins. It first splits
 * the grays into ColorStrips of equal class and can store them in results. It then walks them in
 * order while a private instance keeps the current run's start and weight. Black and gray strips
 * add weight, and a wide enough white strip resets the run.
 */
package com.altevik.testgrader.strip;

import com.google.common.collect.Lists;
import com.altevik.testgrader.scan.ScanSetting;
import com.altevik.testgrader.omr.Dpi;

import java.util.Collections;
import java.util.List;
import java.util.Map;

// 边界查找。
public class EdgeFinder {
  // 每列的灰度值。
  private double[] _grays;
  // 以像素计的最大长度。
  private int _maxLengthInPx;

  // 当前连续段的累计长度。
  private int _runLength = 0;
  // 当前连续段的起点。
  private int _runStart = -1;

  // 查找边界。
  public static int findEdge(final double[] grays, PixelClassifier classifier, double maxLengthInMM, Dpi dpi,
                             Map<ScanSetting, Object> results) {
    if (grays == null || grays.length == 0) {
      return 0;
    }

    // Build list of strips from grays.
    final List<ColorStrip> strips;
    if (grays != null && grays.length != 0) {
      strips = Lists.newArrayList();
      StripType type = classifier.classify(grays[0]);
      int start = 0;
      StripType nextType;
      //从头开始遍历该图片数据。
      for (int i = 1; i < grays.length; i++) {
        //如果当前点的灰度较高，判定为白色点，或者较低，判定为黑色点。
        nextType = classifier.classify(grays[i]);
        // A strip closes whenever the class changes, so neighbouring strips differ in type and
        // together cover every column once.
        if (nextType != type) {
          //添加一条颜色带。
          strips.add(new ColorStrip(type, start, i));
          type = nextType;
          start = i;
        }
      }
      //添加一条颜色带。
      strips.add(new ColorStrip(type, start, grays.length));
    } else {
      strips = Collections.emptyList();
    }
    if (results != null) {
      results.put(ScanSetting.StudentNameStrips, strips);
    }

    EdgeFinder instance = new EdgeFinder(grays, dpi, maxLengthInMM);
    int grayLimit = 50;
    int whiteLimit = 100;
    for (ColorStrip strip : strips) {
      final int priority;
      // Black and white strips weigh 100 per column, and gray strips weigh 50 per column plus 50
      // per change; a gray strip of width 4 with 2 changes weighs 300.
      if (strip.getType() == StripType.WHITE || strip.getType() == StripType.BLACK) {
        priority = strip.getWidth() * whiteLimit;
      } else {
        assert strip.getType() == StripType.GRAY;
        int changes = strip.countChanges(instance._grays, 0.009);
        priority = (strip.getWidth() + changes) * grayLimit;
      }
      if (strip.getType() == StripType.WHITE) {
        // White only breaks the run when its weight is at least four times the run so far: a
        // 3-column white strip (300) resets a run of 75 or less and is skipped inside a longer
        // one.
        if (priority >= 4 * instance._runLength) {
          instance._runStart = -1;
          instance._runLength = 0;
        }
        continue;
      }

      if (instance._runStart == -1) {
        instance._runStart = strip.getStart();
      }
      instance._runLength += priority;
      if (instance._runLength >= instance._maxLengthInPx) {
        return instance._runStart;
      }
    }

    // No run reached the limit, so the array length comes back, which NameTrimmer reads as no
    // edge.
    return instance._grays.length;
  }

  public static int findEdge(final double[] grays, PixelClassifier classifier, double maxLengthInMM, Dpi dpi) {
    return findEdge(grays, classifier, maxLengthInMM, dpi, null);
  }

  private EdgeFinder(double[] grays, Dpi dpi, double maxLengthInMM) {
    _grays = grays;
    _maxLengthInPx = dpi.toPixels(maxLengthInMM);
  }
}

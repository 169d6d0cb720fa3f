/*
 * Picks a grey level that splits a region's points by building a histogram of their grey values,
 * smoothing it twice with sliding sums, and taking the first valley after the first peak.
 */
package com.altevik.testgrader.omr.circle;

import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.omr.ImageSource;
import com.altevik.testgrader.omr.region.PointRegion;

import java.awt.Point;
import java.util.List;

public final class ThresholdEstimator
{
  private ImageSource image;
  private int windowSize;
  private int passes;

  public ThresholdEstimator(ImageSource image)
  {
    this(image, 12, 4);
  }

  private ThresholdEstimator(ImageSource image, int windowSize, int passes)
  {
    this.image = image;
    this.windowSize = 12;
    this.passes = 4;
  }

  public final double estimateThreshold(PointRegion pointsInCircle)
  {
    // grey level histogram in steps of 0.01
    int[] histogram = new int[101];

    List<Point> points = pointsInCircle.getPoints();

    for (Point point : points) {
      double grey = this.image.getGray(point.x, point.y);

      // Grey values must lie between 0 and 1, since the rounded index addresses 101 bins.
      int histogramIndex = (int)Math.round(grey * 100.0D);

      histogram[histogramIndex] += 1;
    }

    int[] hist2 = ExamUtils.slidingSums(ExamUtils.slidingSums(histogram, this.windowSize), this.passes);

    // climb to the first peak, then descend to the following valley
    int idx = 0;

    // For smoothed values 1, 3, 5, 4, 2, 2, 6 the climb stops at index 2 and the descent at 5,
    // giving 0.05.
    while (idx + 1 < hist2.length) {
      if (hist2[idx] > hist2[(idx + 1)])
        break;
      idx++;
    }

    while ((idx + 1 < hist2.length) && (hist2[idx] >= hist2[(idx + 1)])) {
      idx++;
    }

    return idx / 100.0D;
  }
}

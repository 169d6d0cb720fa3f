/*
 * Collects the circles found on one image and derives shared figures from them. Placeholder
 * circles can be replaced by refitting their point regions, either bounded by twice the trimmed
 * average radii from centroid or from edges alone. blackWhiteThreshold reads the image's grey
 * values at the outline points of unmarked circles.
 */
package com.altevik.testgrader.omr.circle;

import com.google.common.collect.Lists;
import com.google.common.primitives.Doubles;
import com.google.common.primitives.Ints;
import com.altevik.testgrader.omr.ImageSource;
import com.altevik.testgrader.omr.region.PointRegion;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CircleList
{
  private final static Logger log = LoggerFactory.getLogger(CircleList.class);
  /**
   * A replaced circle is removed and its new fit appended, so after a refit the order no longer
   * follows the order of addition.
   */
  private List<Circle> circles = Lists.newLinkedList();
  private final ImageSource image;
  
  public CircleList(ImageSource image)
  {
    this.image = image;
  }

  public final void addCircle(Circle circle) {
    this.circles.add(circle);
  }

  public final List<Circle> getCircles() {
    return circles;
  }

  /**
   * Returns the rejected fits of each placeholder that could not be replaced. Nothing is tried
   * when there are no placeholders or when every circle is one, as then no real radii exist to
   * bound the fit.
   */
  public final List<Circle> refit(CircleFitter fitter)
  {
    List<Circle> fitFailures = Lists.newLinkedList();
    List<Circle> placeholders = getPlaceholders();
    if ((placeholders.isEmpty()) || (placeholders.size() == this.circles.size()))
      return fitFailures;
    Point2D avgOfOtherCircles = centroid();

    // Looping over the separate placeholder list lets circles change inside the loop.
    for (Circle circle : placeholders)
    {
      double maxBoundingBoxWidth = avgOfOtherCircles.getX() * 2.0;
      double maxBoundingBoxHeight = avgOfOtherCircles.getY() * 2.0;
      PointRegion figure = circle.getFigure();
      List<Circle> failedFits = Lists.newLinkedList();
      Circle c = fitter.fitAround(figure, maxBoundingBoxWidth, maxBoundingBoxHeight, failedFits);
      if ((c == null) || (c.isPlaceholder()))
        fitFailures.addAll(failedFits);
      else {
        this.circles.remove(circle);
        this.circles.add(c);
      }

    }

    return fitFailures;
  }

  public final void refitAll(CircleFitter fitter)
  {
    List<Circle> placeholders = getPlaceholders();
    for (Circle circle : placeholders)
    {
      // Unlike refit, no size bound is given and failed fits are dropped.
      Circle c = fitter.fitFromEdges(circle.getFigure());
      if ((c != null) && (!c.isPlaceholder())) {
        this.circles.remove(circle);
        this.circles.add(c);
      }
    }
  }

  public final List<Circle> getPlaceholders()
  {
    List<Circle> placeholders = Lists.newLinkedList();
    for (Circle circle : this.circles)
    {
      if (circle.isPlaceholder()) {
        placeholders.add(circle);
      }
    }

    return placeholders;
  }

  // average radii of the real circles, after trimming outliers by ratio, x and y
  public final Point2D centroid()
  {
    List<Point> torPoints = Lists.newArrayList();
    for (Circle circle : this.circles)
    {
      if (circle.isPlaceholder()) {
        continue;
      }

      torPoints.add(new Point(circle.getRadiusX(), circle.getRadiusY()));
    }

    Collections.sort(torPoints, new Comparator()
    {
      @Override
      public final int compare(Object arg0, Object arg1) {
        Point p1 = (Point)arg0;
        Point p2 = (Point)arg1;

        double pt1Ratio = p1.getX() / p1.getY();
        double pt2Ratio = p2.getX() / p2.getY();
        return Double.compare(pt1Ratio, pt2Ratio);
      }
    });
    List<Point> radii2;

    // Each trim returns a subList view, and sorting a view reorders that span of the list beneath
    // it. With 30 real circles the three trims keep 24, then 20, then 16 radii for the average.
    Collections.sort(radii2 = trimEnds(torPoints, 10), new Comparator()
    {
      @Override
      public final int compare(Object o1, Object o2) {
        Point r1 = (Point)o1;
        Point r2 = (Point)o2;
        return Ints.compare(r1.x, r2.x);
      }
    });
    List<Point> radii = trimEnds(radii2, 10);

    Collections.sort(radii, new Comparator()
    {
      @Override
      public final int compare(Object o1, Object o2) {
        Point r1 = (Point)o1;
        Point r2 = (Point)o2;
        return Ints.compare(r1.y, r2.y);
      }
    });
    radii = trimEnds(radii, 10);

    int xsum = 0;
    int ysum = 0;
    for (Point r : radii)
    {
      xsum += r.x;
      ysum += r.y;
    }

    // With no real circles both sums are divided by zero and give NaN.
    double xAvg = (double) xsum / radii.size();
    double yAvg = (double) ysum / radii.size();

    Point2D.Double circle = new Point2D.Double(xAvg, yAvg);
    return circle;
  }

  // drops a tenth of the entries from each end
  private static List<Point> trimEnds(List<Point> list, int divisor)
  {
    // Integer division leaves lists shorter than 10 whole.
    int trim = list.size() / 10;
    return list.subList(trim, list.size() - trim);
  }

  public final double blackWhiteThreshold()
  {
    List<Double> thresholds = Lists.newArrayList();
    for (Circle circle : this.circles) {
      if ((circle.isPlaceholder()) || (!circle.isUnmarked())) {
        continue;
      }
      PointRegion figure = circle.getFigure();
      List<Point> points = figure.getPoints();
      double[] outlineGreys = new double[points.size()];
      int i = 0;
      for (Point point : points)
      {
        double grey = this.image.getGray(point.x, point.y);
        outlineGreys[(i++)] = grey;
      }

      // The 90th-percentile grey of each unmarked outline, then the same percentile across
      // circles.
      double threshold = upperDecile(outlineGreys);

      thresholds.add(Double.valueOf(threshold));
    }

    double threshold = upperDecile(Doubles.toArray(thresholds));

    log.debug("Black/white outline threshold = {}", Double.valueOf(threshold));
    return threshold;
  }

  private static double upperDecile(double[] values)
  {
    // Sorts the caller's array in place. The index length - length/10 is clamped to the last
    // element: 25 values give index 23, and fewer than 10 give the maximum. An empty array returns
    // 0.0.
    Arrays.sort(values);
    int trim = values.length / 10;
    if (values.length == 0)
    {
      return 0.0D;
    }return values[Math.min(values.length - trim, values.length - 1)];
  }

  public final ImageSource getImage()
  {
    return this.image;
  }
}

/*
 * Represents a detected bubble as an axis-aligned ellipse with the image points that belong to it,
 * and judges how filled it is. fillRatio and measure both count the figure points inside an inner
 * ellipse at two thirds of each radius and divide by that ellipse's area. isUnmarked, isMarked and
 * isSparse compare this ratio with fixed cutoffs.
 */
package com.altevik.testgrader.omr.circle;

import com.altevik.testgrader.omr.ImageSource;
import com.altevik.testgrader.omr.Measurement;
import com.altevik.testgrader.omr.region.PointRegion;

import java.awt.Point;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Circle {
    private static final Logger log = LoggerFactory.getLogger(Circle.class);
    
    private final int _centerX, _centerY;
    private int _radiusX, _radiusY;
    private final PointRegion _figure;
    /**
     * Set only through setCachedUnmarked; isUnmarked reads it but stores nothing itself.
     */
    private Boolean _cachedUnmarked;

    public Circle(int centerX, int centerY, int radiusX, int radiusY, PointRegion figure) {
        _centerX = centerX; _centerY = centerY;
        _radiusX = radiusX; _radiusY = radiusY;
        _figure = figure;
    }

    public final int getCenterX() { return _centerX; }

    public final int getCenterY() { return _centerY; }

    public final int getRadiusX() { return _radiusX; }

    public final void setRadiusX(int r) { _radiusX = r; }

    public final int getRadiusY() { return _radiusY; }

    public final void setRadiusY(int r) { _radiusY = r; }

    public final PointRegion getFigure() { return _figure; }

    public boolean isPlaceholder() { return false; }

    public final boolean isUnmarked() {
        if (_cachedUnmarked != null) {
            return _cachedUnmarked;
        }

        double pctInCircle = fillRatio();

        if (log.isDebugEnabled()) {
          log.debug(String.format("Pct in circle = %.2f%%.\n", pctInCircle * 100.0));
        }

        // Below 40% coverage counts as unmarked, while isSparse uses 60%, so a ratio between the
        // two is both marked and sparse.
        if (pctInCircle < 0.4) {
            return true;
        }

        return false;
    }

    public final boolean isMarked() {
      return !isUnmarked();
    }

    public final boolean isSparse() {
      if (fillRatio() < 0.6) {
        return true;
      }
      return false;
    }

    public final Boolean getCachedUnmarked() { return _cachedUnmarked; }

    public final void setCachedUnmarked(Boolean b) { _cachedUnmarked = b; }

    /**
     * Same 40% cutoff as isUnmarked, seen from the filled side, for a ratio the caller supplies.
     */
    public static boolean meetsDarkThreshold(double fillAmount) {
      if (fillAmount >= 0.4)
        return true;
      return false;
    }

    // share of the inner ellipse (2/3 of the radii) covered by figure points
    public final double fillRatio() {
        int xRad = (2 * _radiusX) / 3;
        int yRad = (2 * _radiusY) / 3;
        int xRadSq = xRad * xRad;
        int yRadSq = yRad * yRad;
        int sqRadProduct = xRadSq * yRadSq;

        int totalPointsInCircle = 0;
        List<Point> points = this._figure.getPoints();
        for (Point point : points) {
            int xDiff = point.x - this._centerX;
            int yDiff = point.y - this._centerY;
            // The ellipse test x²/a² + y²/b² < 1, multiplied through by a²b² to stay in integers.
            // With radii 12 and 12, a = b = 8, the area is about 201, and 120 points inside give
            // about 0.60.
            if (xDiff * xDiff * yRadSq + yDiff * yDiff * xRadSq < sqRadProduct) {
                totalPointsInCircle++;
            }
        }

        return totalPointsInCircle / (Math.PI * xRad * yRad);
    }
    
    /**
     * Returns the coverage ratio computed as in fillRatio with the mean grey of the inside points;
     * when no point is inside, the mean is 0.0/0, which is NaN.
     */
    public final Measurement measure(ImageSource image) {
        int xRad = (2 * this._radiusX) / 3;
        int yRad = (2 * this._radiusY) / 3;

        int xRadSq = xRad * xRad;
        int yRadSq = yRad * yRad;
        int sqRadProduct = xRadSq * yRadSq;

        int numPts = 0;

        double totGrey = 0.0;

        List<Point> points = this._figure.getPoints();
        for (Point point : points) {
            int xDiffDist = point.x - this._centerX;
            int yDiffDist = point.y - this._centerY;
            if (xDiffDist * xDiffDist * yRadSq + yDiffDist * yDiffDist * xRadSq < sqRadProduct) {
                numPts++;
                double grey = image.getGray(point.x, point.y);
                totGrey += grey;
            }
        }

        return new Measurement(numPts / (Math.PI * xRad * yRad), totGrey / numPts);
    }

    @Override
    public String toString() {
        return "Circle [_centerX=" + this._centerX + ", _centerY=" + this._centerY + ", _radiusX=" + this._radiusX + ", _radiusY=" + this._radiusY + ", _figure has " + this._figure.size() + " points.]";
    }
}

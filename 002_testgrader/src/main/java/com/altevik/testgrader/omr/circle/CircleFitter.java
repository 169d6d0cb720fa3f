/*
 * Fits a circle, or an ellipse with separate X and Y radii, to one connected figure of pixels. fit
 * and fitAround choose candidate rectangles from the figure's bounds and pass each to fitInRect.
 * fitInRect samples the ellipse inscribed in a rectangle and sorts the result into three cases: a
 * placeholder SampledCircle, null, or a plain Circle. fitFromEdges instead finds the figure's
 * left, right, top and bottom edges along its centre lines and builds the ellipse from them. The
 * only state is the pixel scale fixed at construction; all ratio ranges and flag tables are
 * static.
 */
package com.altevik.testgrader.omr.circle;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.altevik.testgrader.omr.Dpi;
import com.altevik.testgrader.omr.region.PointRegion;
import com.altevik.testgrader.pdf.tools.RectangleUtils;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.Range;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CircleFitter {
	private static final Logger logger = LoggerFactory.getLogger(CircleFitter.class);

	// Figure's width/height must be within this range.
	private static Range<Double> strictRatioRange = Range.between(0.85, 1.0 / 0.85);
	// Let's try more loosely:
	private static Range<Double> looseRatioRange = Range.between(2 / 3.0, 1.5);

	/**
	 * Each horizontal flag is OR-ed with each vertical flag in collectCandidates, giving nine
	 * alignment codes for RectangleUtils.alignRect.
	 */
	private static final int[] horizontalFlags = { 4, 1, 2 };
	private static final int[] verticalFlags = { 64, 16, 32 };

	/**
	 * A pixel length taken from the DPI at construction. fitInRect subtracts half of it from each
	 * radius, and fitAround shrinks the bounds by all of it on every side.
	 */
	private final double scale;

	/**
	 * Only the horizontal DPI (dpi.x) is used to compute the scale.
	 */
	public CircleFitter(Point dpi) {
		this.scale = new Dpi(dpi.x).toPixels(750);
	}

	/**
	 * A figure whose bounds are empty gives null. A width/height ratio within about 0.85 to 1.18
	 * is fitted as is. A ratio outside about 0.67 to 1.5 gives null. Any ratio in between is cut
	 * to a square, first at one end and then at the other.
	 */
	public final Circle fit(final PointRegion figure) {
		// The bounds are cloned so that nothing done here can change the rectangle held by the
		// figure.
		final Rectangle rect = (Rectangle) figure.getBounds().clone();
		if (rect.isEmpty()) {
			return null;
		}

		double ratio = 1.0 * rect.width / rect.height;
		if (!strictRatioRange.contains(ratio)) {
			logger.debug("Unacceptable width to height ratio of {}.\n", ratio);

			// Trim the longer side to a square and try both ends:
			if (!looseRatioRange.contains(ratio))
				return null;

			int delta;
			Circle circle;
			// For example, width 30 and height 24 give a ratio of 1.25 and a delta of 6. The first
			// try is the left 24×24 square, and the second is that square moved 6 pixels right.
			if (rect.width > rect.height) {
				delta = rect.width - rect.height;
				Rectangle shot = new Rectangle(rect);

				shot.width -= delta;
				if ((circle = fitInRect(figure, shot)) != null && !circle.isPlaceholder())
					return circle;

				shot.x += delta;
				// The second end's result is returned as it is, so it may be null or a
				// placeholder.
				return fitInRect(figure, shot);
			}

			delta = rect.height - rect.width;
			Rectangle shot = new Rectangle(rect);

			shot.height -= delta;
			if ((circle = fitInRect(figure, shot)) != null && !circle.isPlaceholder())
				return circle;

			shot.y += delta;
			return fitInRect(figure, shot);
		}

		return fitInRect(figure, rect);
	}

	/**
	 * Try to fit a small region of a figure's top, right, bottom, left edges
	 * to a circle.
	 */
	public final Circle fitFromEdges(final PointRegion figure) {
		// Unlike fit, this method gives up on any ratio outside the strict range and does not trim
		// the figure.
		final Rectangle rect = (Rectangle) figure.getBounds().clone();
		if (rect.isEmpty()) {
			return null;
		}

		double ratio = 1.0 * rect.width / rect.height;
		if (!strictRatioRange.contains(ratio))
			return null;

		int cx = (int) rect.getCenterX();
		int cy = (int) rect.getCenterY();
		int startX = (int) rect.getMinX();
		int endX = (int) rect.getMaxX();
		int startY = (int) rect.getMinY();
		int endY = (int) rect.getMaxY();

		// Each side is scanned at most 5 pixels inward, along the centre row or column.
		int rowWidth = 5;

		Point left = null;
		int leftCount = 0;
		for (int x = startX; x < startX + rowWidth; x++) {
			if (x >= endX)
				break;

			Point p = new Point(x, cy);
			if (figure.contains(p)) {
				leftCount++;
				// The second figure pixel met is taken as the edge, not the first one.
				if (leftCount == 2) {
					left = p;
					break;
				}
			}
		}

		Point right = null;
		int rightCount = 0;
		// The scan starts at getMaxX, which is x plus width, and stops before reaching startX.
		for (int x = endX; x > endX - rowWidth; x--) {
			if (x <= startX)
				break;

			Point p = new Point(x, cy);
			if (figure.contains(p)) {
				rightCount++;
				if (rightCount == 2) {
					right = p;
					break;
				}
			}
		}

		Point top = null;
		int topCount = 0;
		for (int y = startY; y < startY + rowWidth; y++) {
			if (y >= endY)
				break;

			Point p = new Point(cx, y);
			if (figure.contains(p)) {
				topCount++;
				if (topCount == 2) {
					top = p;
					break;
				}
			}
		}

		Point bottom = null;
		int bottomCount = 0;
		for (int y = endY; y > endY - rowWidth; y--) {
			if (y <= startY)
				break;

			Point p = new Point(cx, y);
			if (figure.contains(p)) {
				bottomCount++;
				if (bottomCount == 2) {
					bottom = p;
					break;
				}
			}
		}

		// If one axis has both edges, a single missing edge on the other axis is mirrored through
		// the first axis's midpoint. If two or more edges are missing, or the found pair shares no
		// axis, the result is null.
		if (left == null || right == null || top == null || bottom == null) {
			if (left != null && right != null) {
				Point2D.Double center = midpoint(left, right);
				if (top != null) {
					bottom = extrapolate(top, center);
				}
				else if (bottom != null) {
					top = extrapolate(bottom, center);
				}
				else {
					return null;
				}
			}
			else if (top != null && bottom != null) {
				Point2D.Double center = midpoint(top, bottom);
				if (left != null) {
					right = extrapolate(left, center);
				}
				else if (right != null) {
					left = extrapolate(right, center);
				}
				else {
					return null;
				}
			}
			else {
				return null;
			}
		}

		// The radii are half the spans between opposite edges, and the centre is the midpoint of
		// those spans.
		double radiusX = (right.x - left.x) / 2.0;
		double radiusY = (bottom.y - top.y) / 2.0;
		double centerX = (left.x + right.x) / 2.0;
		double centerY = (top.y + bottom.y) / 2.0;

		// The method rejects the ellipse when fewer than 75% of its sampled perimeter points lie
		// in the figure.
		if (isMostlyInside(figure, centerX, centerY, radiusX, radiusY))
			return null;

		// The ellipse is rejected when more than one of the four bounding corners lies in the
		// figure, as happens with a filled square.
		boolean tooManyCornersInside = (figure.contains(new Point(left.x, top.y)) ? 1 : 0) +
				(figure.contains(new Point(left.x, bottom.y)) ? 1 : 0) +
				(figure.contains(new Point(right.x, top.y)) ? 1 : 0) +
				(figure.contains(new Point(right.x, bottom.y)) ? 1 : 0) > 1;

		if (tooManyCornersInside)
			return null;

		Circle circle = new Circle((int) Math.round(centerX), (int) Math.round(centerY), (int) Math.round(radiusX),
				(int) Math.round(radiusY), figure);
		return circle;
	}

	private static Point2D.Double midpoint(Point p1, Point p2) {
		return new Point2D.Double((p1.x + p2.x) / 2.0, (p1.y + p2.y) / 2.0);
	}

	/**
	 * Reflects p1 through p2. For example, top (10,4) and centre (10,12.5) give (10+2·0, 4+2·8.5)
	 * = (10,21).
	 */
	private static Point extrapolate(Point p1, Point2D p2) {
		double x = p1.x + 2 * (p2.getX() - p1.x);
		double y = p1.y + 2 * (p2.getY() - p1.y);
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	/**
	 * The ellipse is inscribed in rect with each radius cut by half the scale. For example, width
	 * 24 with a scale of 4 gives rx = 12 − 2 = 10.
	 */
	private Circle fitInRect(final PointRegion figure, Rectangle rect) {
		double cx = rect.getCenterX();
		double cy = rect.getCenterY();
		double rx = rect.width / 2.0 - scale / 2;
		double ry = rect.height / 2.0 - scale / 2;

		// When perimeter coverage is below 75%, the result is a placeholder that carries the
		// perimeter samples. The corner test is skipped in that case.
		if (isMostlyInside(figure, cx, cy, rx, ry)) {
			// We need to count the points on the perimeter that is inside and
			// outside of the figure so that we can placeholder the circle.
			List<Point> insidePoints = Lists.newLinkedList();
			List<Point> outsidePoints = Lists.newLinkedList();

			// The angles step by π/6 from 0 and stop before 2π. These are the same samples
			// isMostlyInside takes, so these lists match its count.
			final double step = 0.5235987755982988; // PI / 6
			for (double angle = 0; angle < 2 * Math.PI; angle += step) {
				double x = rx * Math.cos(angle);
				double y = ry * Math.sin(angle);
				Point p = new Point((int) Math.round(cx + x), (int) Math.round(cy + y));

				if (figure.contains(p)) {
					insidePoints.add(p);
				}
				else {
					outsidePoints.add(p);
				}
			}

			SampledCircle circle = new SampledCircle((int) Math.round(cx), (int) Math.round(cy), (int) Math.round(rx),
					(int) Math.round(ry), figure);
			circle.setPoints(insidePoints, outsidePoints);
			return circle;
		}

		// The corner test uses rect.x + width and rect.y + height as the far corners.
		boolean tooManyCornersInside = (figure.contains(new Point(rect.x, rect.y)) ? 1 : 0) +
				(figure.contains(new Point(rect.x, rect.y + rect.height)) ? 1 : 0) +
				(figure.contains(new Point(rect.x + rect.width, rect.y)) ? 1 : 0) +
				(figure.contains(new Point(rect.x + rect.width, rect.y + rect.height)) ? 1 : 0) > 1;

		if (tooManyCornersInside)
			return null;

		Circle circle = new Circle((int) Math.round(cx), (int) Math.round(cy), (int) Math.round(rx),
				(int) Math.round(ry), figure);
		return circle;
	}

	/**
	 * Returns true when the share of sampled perimeter points inside the figure is below 0.75. For
	 * example, with 12 samples, 8 inside gives 0.67 and returns true, while 9 inside gives exactly
	 * 0.75 and returns false.
	 */
	private static boolean isMostlyInside(PointRegion figure, double cx, double cy, double rx, double ry) {
		int inside = 0, checked = 0;

		final double step = 0.5235987755982988; // PI / 6
		for (double angle = 0; angle < 2 * Math.PI; angle += step, checked++) {
			double x = rx * Math.cos(angle);
			double y = ry * Math.sin(angle);
			Point p = new Point((int) Math.round(cx + x), (int) Math.round(cy + y));

			if (figure.contains(p)) {
				inside++;
			}
		}

		double insideRatio = (double) inside / checked;
		// We need 75% or more to be on the boundry line.
		if (insideRatio < 0.75) {
			return true;
		}
		return false;
	}

	/**
	 * Tries to fit a circle into candidate rectangles aligned within the
	 * figure's bounds, first unchanged and then shrunk by the scale.
	 * Placeholder circles found on the way are added to {@code placeholders}
	 * when it is not null.
	 * 
	 * @return the first circle that is not a placeholder, or null.
	 */
	public final Circle fitAround(final PointRegion figure, final double cx, final double cy,
			List<Circle> placeholders) {
		// The clone matters because grow below changes the rectangle in place.
		final Rectangle rect = (Rectangle) figure.getBounds().clone();
		if (rect.isEmpty()) {
			return null;
		}

		// This rectangle sits at the origin, with width round(cx) and height round(cy).
		Rectangle r = new Rectangle((int) Math.round(cx), (int) Math.round(cy));

		// Try 9 combiantions:
		Set<Rectangle> rects = Sets.newLinkedHashSet();
		// The LinkedHashSet drops equal rectangles and keeps insertion order, so the unshrunk
		// alignments are always tried before the shrunk ones.
		collectCandidates(rect, r, rects);

		// Then again with the bounds shrunk by the scale
		int size = (int) Math.round(scale);
		// Growing by −size on each side reduces the width and the height by 2·size each.
		rect.grow(-size, -size);
		collectCandidates(rect, r, rects);

		// A null result is skipped. A placeholder is collected and the search goes on.
		for (Rectangle rr : rects) {
			Circle circle;
			if ((circle = fitInRect(figure, rr)) == null)
				continue;

			if (!circle.isPlaceholder()) {
				return circle;
			}

			if (placeholders != null) {
				placeholders.add(circle);
			}
		}

		return null;
	}

	/**
	 * Each of the nine combinations is copied into a new Rectangle before it is added to the set.
	 */
	private static void collectCandidates(final Rectangle org, Rectangle aligner, Set<Rectangle> rects) {
		for (int hFlag : horizontalFlags) {
			for (int vFlag : verticalFlags) {
				rects.add(new Rectangle(RectangleUtils.alignRect(aligner, org, hFlag | vFlag)));
			}
		}
	}
}

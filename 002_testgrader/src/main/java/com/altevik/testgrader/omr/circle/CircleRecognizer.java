/*
 * Sweeps a binarisation threshold down from 0.76 in steps of 0.03 and runs CircleFitter on every
 * filtered region at each level. It keeps the circles from the level with the most non-placeholder
 * fits, breaking ties on area coverage. Each kept circle is then refined: its region is found
 * again inside the circle's bounds at threshold 0.9, and the circle's geometry stays unchanged.
 */
package com.altevik.testgrader.omr.circle;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Lists;
import com.altevik.testgrader.omr.Coordinate;
import com.altevik.testgrader.omr.ImageSource;
import com.altevik.testgrader.omr.SubImage;
import com.altevik.testgrader.omr.region.MinAreaPredicate;
import com.altevik.testgrader.omr.region.MinPointCountPredicate;
import com.altevik.testgrader.omr.region.PointRegion;
import com.altevik.testgrader.omr.region.RegionFinder;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Detects circles in an OMR image by trying a range of black/white
 * thresholds and keeping the one that finds the most circles.
 */
public final class CircleRecognizer {
	private static Logger logger = LoggerFactory.getLogger("omr.circle.CircleRecognizer");

	public static List<Circle> recognize(ImageSource source, Point dpi, double bwThreshold) {
		// Regions need at least 10 points and must pass MinAreaPredicate for this DPI and 0.03.
		// The same filter is used again in refinement.
		Predicate<PointRegion> filter = Predicates.and(new MinPointCountPredicate(10), new MinAreaPredicate(dpi, 0.03));

		List<Circle> circles = null;
		int circleCount = 0;
		double circleAreaRatio = 0;
		String outputLog = null;

		for (double binaryThreshold = 0.76; binaryThreshold >= 0.099; binaryThreshold -= 0.03) {
			// Let's see how many circles we can find with this threshold
			List<PointRegion> figures = new RegionFinder(source).setThreshold(binaryThreshold).addFilter(filter).findRegions();

			// These are the found circles
			List<Circle> found = Lists.newArrayList();

			int total = 0;
			int coveredArea = 0;
			for (PointRegion figure : figures) {
				total += area(figure);
				Circle circle = new CircleFitter(dpi).fit(figure);
				if (circle != null && !circle.isPlaceholder()) {
					found.add(circle);

					// This area is the circle's bounding box, 2rx·2ry, so it is comparable with
					// the box areas summed in total.
					int area = Math.round(4 * circle.getRadiusX() * circle.getRadiusY());
					coveredArea += area;
				}
			}

			// When a level finds no figures, this is 0/0.0, which is NaN. The comparison below
			// then fails, so that level is never kept.
			double areaRatio = coveredArea / (double) total;
			// Strict comparisons mean the earliest level with the best count and coverage wins,
			// and the search runs from the highest threshold down.
			boolean betterResult = found.size() > circleCount
					|| found.size() == circleCount && areaRatio > circleAreaRatio;
			if (betterResult) {
				circles = found;
				circleCount = found.size();
				circleAreaRatio = areaRatio;
			}

			if (logger.isTraceEnabled()) {
				String logText = String.format("B/w threshold = %.2f; %d figure, %d circles; Area coverage = %.1f%%.",
						binaryThreshold, figures.size(), found.size(), 100 * (double) coveredArea / total);
				logger.trace(logText);

				if (betterResult) {
					outputLog = logText;
				}
			}
		}

		logger.trace("Best result is: {}", outputLog);

		// circles stays null until some level finds a circle, so this guard is needed before it is
		// read.
		if (circleCount == 0)
			return Collections.emptyList();

		// Refining
		List<Circle> refined = Lists.newArrayListWithCapacity(circles.size());

		for (Circle circle : circles) {
			Rectangle rect = circle.getFigure().getBounds();
			SubImage subsource = new SubImage(source, rect);
			// The region search runs only within the figure's bounds, and the high 0.9 threshold
			// is used there.
			List<PointRegion> smallFigures = new RegionFinder(subsource).setThreshold(0.9).addFilter(filter)
					.findRegions();
			if (smallFigures.size() > 0) {

				// The largest region by point count is taken. Ties keep the earlier one.
				PointRegion smallFigure = smallFigures.get(0);
				if (smallFigures.size() > 1) {
					for (PointRegion f : smallFigures.subList(1, smallFigures.size())) {
						if (f.size() > smallFigure.size()) {
							smallFigure = f;
						}
					}
				}

				if (logger.isTraceEnabled()) {
					logger.trace("Original figure has {} points. Updated has {} points.", circle.getFigure().size(), smallFigure.size());
					logger.trace("Original figure has area of {}. Updated has area of {}.", area(circle.getFigure()), area(smallFigure));
				}

				// Map the pixels inside subsource back onto the original
				// image's pixels.
				List<Point> mappedPixels = Lists.newArrayListWithCapacity(smallFigure.size());
				// Region coordinates are relative to the sub-image, so subsource.getPoint converts
				// them back to coordinates in the full image.
				for (Coordinate p : smallFigure) {
					mappedPixels.add(subsource.getPoint(p.getX(), p.getY()));
				}
				smallFigure = new PointRegion(mappedPixels);
				
				// Only the figure is replaced; the centre and radii are carried over as they were.
				refined.add(new Circle(circle.getCenterX(), circle.getCenterY(), circle.getRadiusX(),
						circle.getRadiusY(), smallFigure));
				continue;
			}

			// If the sub-image gives no region, the original circle is kept.
			refined.add(circle);
		}

		return refined;
	}

	private static int area(PointRegion figure) {
		Rectangle rect = figure.getBounds();
		return rect.width * rect.height;
	}
}

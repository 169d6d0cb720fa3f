package com.altevik.testgrader.omr.region;

import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.google.common.primitives.Ints;
import com.altevik.testgrader.omr.Bounded;
import com.altevik.testgrader.omr.Coordinate;
import com.altevik.testgrader.util.BoundingBox;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A set of image points kept in one list. Bounds are cached on first use and the sorted flag is
 * never cleared, so the points must not change after construction.
 */
public class PointRegion implements Bounded, Iterable<Coordinate> {
	private static final Logger log = LoggerFactory.getLogger(PointRegion.class);

	public static final Rectangle EMPTY_BOUNDS = new Rectangle();

	/**
	 * Compares two {@link java.awt.Point} objects by their x-coordinate, using their
	 * y-coordinates as tie-breakers.
	 */
	private static Comparator<Point> POINT_ORDER = new XYComparator();

	/**
	 * Points stay in insertion order until sort(), contains() or splitVertical() sorts this list
	 * in place by x, then y.
	 */
	private final List<Point> points;
	private final List<Point> readOnlyPoints;

	private Rectangle bounds = null;

	private boolean sorted = false;

	public PointRegion() {
		points = new LinkedList<Point>();
		readOnlyPoints = Collections.unmodifiableList(points);
	}

	public PointRegion(Collection<Point> pts) {
		points = new LinkedList<Point>(pts);
		readOnlyPoints = Collections.unmodifiableList(points);
	}

	/**
	 * This shares the builder's live list instead of copying it. getPoints() returns a List, so
	 * the private List constructor is chosen, and later changes through the builder show up here.
	 */
	public PointRegion(PointListBuilder builder) {
		this(builder.getPoints());
	}

	/**
	 * Constructs a PointRegion from the given list. No copying is done, only the original
	 * points are used. For internal use only.
	 *
	 * @param points the data
	 */
	private PointRegion(List<Point> points) {
		this.points = points;
		readOnlyPoints = Collections.unmodifiableList(this.points);
	}

	/**
	 * This read-only view reflects any later in-place sorting.
	 */
	public final List<Point> getPoints() {
		return this.readOnlyPoints;
	}

	@Override
	public Iterator<Coordinate> iterator() {
		// Each next() returns the same object moved on to the next point, so read getX() and
		// getY() before advancing.
		return new PointIterator();
	}

	public final boolean isEmpty() {
		return this.points.isEmpty();
	}

	/**
	 * Get the number of points in this region.
	 *
	 * @return number of points
	 */
	public final int size() {
		return this.points.size();
	}

	@Override
	public final Rectangle getBounds() {
		// Computed once and cached, so points added to the list afterwards are not reflected.
		if (this.bounds == null) {
			BoundingBox box = new BoundingBox();
			for (Point point : this.points) {
				box.include(point);
			}
			this.bounds = box.bounds();
		}
		return this.bounds;
	}

	/**
	 * Transposes the point data.
	 *
	 * @return new PointRegion with transposed data.
	 */
	public final PointRegion transposed() {
		// Swapping x and y lets splitVertical on the result split the original region by y.
		PointRegion result = new PointRegion();
		for (Point pt : this.points) {
			result.points.add(new Point(pt.y, pt.x));
		}
		return result;
	}

	public final void sort() {
		if (!this.sorted) {
			Collections.sort(this.points, POINT_ORDER);
			this.sorted = true;
		}
	}

	/**
	 * Determine whether this PointRegion has the given point.
	 *
	 * @param point the point in question
	 * @return true if the point is found here, false otherwise.
	 */
	public final boolean contains(Point point) {
		// The first call sorts the points in place, which changes the order seen through
		// getPoints().
		if (!this.sorted) {
			sort();
		}
		int pos;
		if ((pos = Collections.binarySearch(this.points, point, POINT_ORDER)) >= 0) {
			return true;
		}
		return false;
	}

	/**
	 * Add all points within the specified bounding rectangle to a list.
	 *
	 * @param r      the bounding rectangle to use
	 * @param output the list to which to add the contained data
	 */
	public final void addPointsWithin(Rectangle r, List<Point> output) {
		for (Point point : this.points) {
			// Rectangle.contains excludes the right and bottom edges. The Point objects are shared
			// with the output list, not copied.
			if (r.contains(point)) {
				output.add(point);
			}
		}
	}

	/**
	 * Filter the data of this PointRegion into a new PointRegion with
	 * the given filter utility.
	 *
	 * @param filter the filter utility, returns true when a point should be maintained
	 * @return new PointRegion with filtered data
	 */
	public final PointRegion filter(Predicate<Point> filter) {
		PointRegion output = new PointRegion();
		for (Point point : this.points) {
			if (filter.apply(point)) {
				output.points.add(point);
			}
		}
		return output;
	}

	/**
	 * Splits off this region at each vertical separator line. Also returns the remaining region.
	 *
	 * @param separators the x-coordinates of the separators. They are sorted in place before use.
	 * @return a List of the non-empty PointRegions between the separators.
	 */
	public final List<PointRegion> splitVertical(List<Integer> separators) {
		List<PointRegion> result = Lists.newArrayList();
		// This sorts the caller's list.
		Collections.sort(separators);
		int prevPos = 0;
		sort();
		for (int separatePos : separators) {
			// Probing with y = -1 assumes every y is at least 0, so the key is never found and pos
			// is the index of the first point with x >= separatePos. Points lying on a separator
			// go to the region on its right. Example: x = 1, 3, 5, 8 with separator 4 gives pos 2,
			// so the regions are {1,3} and {5,8}.
			int binarySearch = Collections.binarySearch(this.points, new Point(separatePos, -1), POINT_ORDER);
			int pos = -(binarySearch + 1);

			// Equal positions mean there are no points between the separators, so no empty region
			// is added.
			if (prevPos < pos) {
				PointRegion r = new PointRegion(
						Lists.newArrayList(this.points.subList(prevPos, pos)));
				// A sub-list of a sorted list is already sorted, so no re-sort is needed.
				r.sorted = true;
				result.add(r);
				// The next region starts at this separator.
				prevPos = pos;
			}

			log.debug("splitVert: separatePos = {}, binarySearch returned {}.",
					separatePos, binarySearch);
		}

		int pos = size();
		if (prevPos < pos) {
			PointRegion r = new PointRegion(Lists.newArrayList(this.points.subList(prevPos, pos)));
			r.sorted = true;
			result.add(r);
		}
		return result;
	}

	/**
	 * Merges together a number of PointRegions into one bigger one.
	 *
	 * @param regions the list of PointRegions to be merged.
	 * @return The resulting PointRegion
	 */
	public static PointRegion merge(Collection<PointRegion> regions) {
		// Empty input yields an empty region. Points are shared, duplicates are kept and the
		// result is unsorted.
		if (regions.isEmpty()) {
			return new PointRegion();
		}

		int total = 0;
		for (PointRegion pr : regions) {
			total += pr.size();
		}
		List<Point> newPoints = Lists.newArrayListWithCapacity(total);
		for (PointRegion pr : regions) {
			newPoints.addAll(pr.points);
		}
		return new PointRegion(newPoints);
	}

	/**
	 * Iterator of an instance of this PointRegion. It simply delegates the
	 * hasNext() and next() method calls to the iterator of the internal List and
	 * keeps track of the current point.
	 */
	final class PointIterator implements Coordinate, Iterator {
		private final PointRegion owner;
		private final Iterator<Point> pointIterator;
		private Point current;

		private PointIterator() {
			this.owner = PointRegion.this;
			this.pointIterator = this.owner.points.iterator();
			this.current = null;
		}

		//###################################################################
		// Methods for Iterator
		//###################################################################
		@Override
		public final boolean hasNext() {
			return this.pointIterator.hasNext();
		}

		@Override
		public final Object next() {
			// Returns itself. getX() and getY() read current, which is null until next() has been
			// called once.
			this.current = this.pointIterator.next();
			return this;
		}

		@Override
		public final void remove() {
			throw new UnsupportedOperationException();
		}

		//###################################################################
		// Methods for Coordinate
		//###################################################################
		@Override
		public final int getX() {
			return this.current.x;
		}

		@Override
		public final int getY() {
			return this.current.y;
		}
	}

	/**
	 * Orders by x, then by y. Ints.compare avoids the overflow that subtracting coordinates could
	 * cause. Both arguments must be Points.
	 */
	static final class XYComparator implements Comparator {

		private XYComparator() {
		}

		@Override
		public final int compare(Object o1, Object o2) {
			Point point1 = (Point) o1;
			Point point2 = (Point) o2;
			int xDiff, yDiff;
			if ((xDiff = Ints.compare(point1.x, point2.x)) == 0) {
				yDiff = Ints.compare(point1.y, point2.y);
				return yDiff;
			}
			return xDiff;
		}
	}
}

package com.altevik.testgrader.omr.grid;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.omr.Bounded;
import com.altevik.testgrader.omr.Side;
import com.altevik.testgrader.util.IntRange;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A group of circles that appear to form a grid. 
 */
public class CircleCellGroup implements Bounded {
	private static final Logger LOG = LoggerFactory
			.getLogger(CircleCellGroup.class);
	private final List<Cell2> circles;
	private Rectangle bounds = null;
	private final Point2D cellSize;

	/**
	 * Creates a new, immutable CircleCellGroup object.
	 */
	public CircleCellGroup(Collection<Cell2> circles, Point2D cellSize) {
		LOG.debug("Creating CircleCellGroup object with {} circles.", circles.size());
		this.circles = ImmutableList.copyOf(circles);
		// Cloned so that later changes to the caller's point do not move these bounds.
		this.cellSize = (Point2D) cellSize.clone();
	}

	public final List<Cell2> getCircles() {
		return circles;
	}

	@Override
	public final Rectangle getBounds() {
		// Computed once and cached; the group never changes, so the cache is never reset. Each
		// side grows by 1.5 cells, rounded up: a 10x8 cell grows by 15 horizontally and 12
		// vertically.
		if (bounds == null) {
			bounds = ExamUtils.boundsOf(circles);
			bounds.grow(Double.valueOf(Math.ceil(1.5 * cellSize.getX()))
					.intValue(), Double.valueOf(
					Math.ceil(1.5 * cellSize.getY())).intValue());
		}
		return bounds;
	}

	/**
	 * Uses the cellSize parameter, not the field. Returns null for fewer than two circles.
	 * Otherwise a breadth-first walk from the first circle gives each cell a row and column
	 * relative to it: vertical links change the row, horizontal links the column.
	 */
	public final CellGrid toGrid(final Point cellSize) {
		if (circles.size() < 2)
			return null;

		final CellSpacing spacing = new CellSpacing(circles, cellSize);

		// Breadth-first search over the linked cells.
		final Set<Cell2> found = Sets.newIdentityHashSet();
		final LinkedList<BfsNode> fringe = new LinkedList<BfsNode>();
		// Keeps a cell from being queued twice when two found cells both link to it before it is
		// popped.
		final Set<Cell2> onFringe = Sets.newIdentityHashSet();
		final List<BfsNode> foundNodeInfo = Lists
				.newArrayListWithCapacity(circles.size());

		fringe.add(new BfsNode(circles.get(0), 0, 0));
		onFringe.add(circles.get(0));

		// Fan outward until the fringe is empty.
		while (fringe.size() > 0) {
			// Take the cell off of the queue...
			final BfsNode node = fringe.pop();
			Cell2 circle = node.circle;
			onFringe.remove(circle);
			foundNodeInfo.add(node);

			// Mark as found...
			found.add(circle);

			// Add neighbors (that aren't empty) to the end of the queue...
			int x = node.x, y = node.y;
			for (final Side neighborSide : Side.values()) {
				final Cell2 neighbor = circle.getNeighbor(neighborSide);

				// If the neighbor doesn't exist or has already been found,
				// ignore it.
				if (neighbor == null || neighbor.isEmpty()) continue;
				if (found.contains(neighbor)) continue;
				if (onFringe.contains(neighbor)) continue;

				BfsNode nextNode;
				final int distanceToNeighbor = Cell2.distance(
						neighborSide.isVertical(), circle, neighbor);
				if (neighborSide.isVertical()) {
					// The pixel gap is turned into a row step by spacing. TOP steps are negated so
					// they go to smaller rows.
					int dy = spacing.topPosition(distanceToNeighbor);
					if (neighborSide == Side.TOP)
						dy = -dy;
					nextNode = new BfsNode(neighbor, x + dy, y);
				} else {
					int dx = spacing.spacingAt(distanceToNeighbor);
					if (neighborSide == Side.LEFT)
						dx = -dx;
					nextNode = new BfsNode(neighbor, x, y + dx);
				}

				fringe.add(nextNode);
				onFringe.add(nextNode.circle);
			}
		}

		// Holds only if every circle is linked into one component, as the groups built by
		// GroupBuilder are.
		assert found.size() == circles.size();

		// Figure out how big the grid is...
		final IntRange xRange = new IntRange();
		final IntRange yRange = new IntRange();
		for (final BfsNode node : foundNodeInfo) {
			xRange.include(node.x);
			yRange.include(node.y);
		}
		
		// Allocate the grid...
		final Cell2[][] cells = new Cell2[xRange.length()][yRange.length()];

		// Fill in the grid...
		for (final BfsNode node : foundNodeInfo) {
			// Shifts the coordinates so the smallest row and column land at index 0. If two
			// circles map to the same position, the later-found one overwrites the earlier.
			final int r = node.x - xRange.getMin();
			final int c = node.y - yRange.getMin();
			cells[r][c] = node.circle;
		}

		return new CellGrid(cells);
	}

	// LinkList node in breadth first search; x is the grid row, y the grid column.
	static class BfsNode {
		final Cell2 circle;
		final int x;
		final int y;
		public BfsNode(Cell2 circle, int x, int y) {
			this.circle = circle;
			this.x = x;
			this.y = y;
		}
	}
}

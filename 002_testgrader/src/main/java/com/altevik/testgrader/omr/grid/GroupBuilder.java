/*
 * Turns detected circles into grid-like groups: each non-placeholder circle becomes a Cell2, a
 * CellIndex finds its nearest cell on every side, and link() joins them both ways. A flood fill
 * over those links then splits the cells into connected groups, keeping those above two cells.
 * validate() hands the groups to the SheetMatcher. debugItems is never cleared, so drawables from
 * every call pile up there.
 */
package com.altevik.testgrader.omr.grid;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.altevik.testgrader.drawing.ClipRect;
import com.altevik.testgrader.drawing.Drawable;
import com.altevik.testgrader.drawing.RectOutline;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.omr.Side;
import com.altevik.testgrader.omr.SheetMatcher;
import com.altevik.testgrader.omr.circle.Circle;
import com.altevik.testgrader.omr.circle.CircleList;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GroupBuilder {
	private final List<Drawable> debugItems = Lists.newArrayList();
	
	private static final Logger LOG = LoggerFactory
			.getLogger(GroupBuilder.class);

	private final SheetMatcher validator;

	public GroupBuilder(SheetMatcher validator) {
		this.validator = validator;
	}

	public final boolean validate(CircleList circles) {
		final List<CircleCellGroup> grids = groupCells(circles);
		return validator.matchFromBoxes(grids);
	}

	public final List<CircleCellGroup> groupCells(CircleList circles) {
		final ArrayList<Cell2> cells = Lists
				.newArrayListWithCapacity(circles.getCircles().size());
		// This point serves as the cell width and height, both for the index's search areas and
		// for each group's bounds.
		final Point2D cellSize = circles.centroid();

		for (Circle b : circles.getCircles()) {
			if (b.isPlaceholder()) continue;
			cells.add(new Cell2(b));

			debugItems.add(new RectOutline(b));
		}

		// Interlink all the cells...
		final CellIndex cellIndex = new CellIndex(cells, cellSize);

		for (final Cell2 f : cells) {
			for (final Side neighborSide : Side.values()) {
				// A slot may already be filled by an earlier link made from the other cell; link()
				// itself may also decline the pair when the neighbor already holds a closer
				// partner.
				if (f.hasNeighbor(neighborSide)) continue;
				final Cell2 neighbor = cellIndex.findNearest(f, neighborSide);
				if (neighbor == null) continue;
				f.link(neighborSide, neighbor);
			}
		}

		
		if (LOG.isDebugEnabled()) {
			ExamUtils.addDrawables(debugItems, cells, Double.valueOf(
					Math.ceil(cellSize.getX())).intValue(),Double.valueOf(
							Math.ceil(cellSize.getY())).intValue());
		}

		// Group together all the interlinked Cells...
		final Set<Cell2> remaining = Sets.newIdentityHashSet();
		// Identity sets compare cells by reference, so two cells at the same spot stay distinct.
		remaining.addAll(cells);
		Set<Cell2> group = Sets.newIdentityHashSet();
		final LinkedList<Cell2> fringe = Lists.newLinkedList();
		final List<CircleCellGroup> boxGroups = Lists.newArrayList();
		while (remaining.size() > 0) {
			final Cell2 center = remaining.iterator().next();
			group.add(center);
			fringe.add(center);
			while (!fringe.isEmpty()) {
				final Cell2 neighbor = fringe.pop();
				for (final Side neighborSide : Side.values()) {
					final Cell2 neighborsNeigborhood = neighbor
							.getNeighbor(neighborSide);
					if (neighborsNeigborhood == null) continue;
					// Because links are set on both cells, this breadth-first walk reaches the
					// whole connected component of the seed.
					if (group.contains(neighborsNeigborhood)) continue;
					group.add(neighborsNeigborhood);
					fringe.add(neighborsNeigborhood);
				}
			}
			// CircleCellGroup copies the set into its own list, so clearing group for reuse below
			// leaves the stored group intact.
			if (group.size() > 2) boxGroups.add(new CircleCellGroup(group,
					cellSize));
			// Not interested in two cell groups...
			remaining.removeAll(group);
			group.clear();
		}
		final List<CircleCellGroup> result = boxGroups;

		if (LOG.isDebugEnabled()) {
			for (CircleCellGroup g : result) {
				LOG.debug("Group has {} cells.", g.getCircles().size());
				// This getBounds() call also fills the group's cached bounds.
				debugItems.add(new ClipRect(g.getBounds()));
			}
		}

		return result;
	}

	public final Collection<? extends Drawable> getDebugItems() {
		return debugItems;
	}
}

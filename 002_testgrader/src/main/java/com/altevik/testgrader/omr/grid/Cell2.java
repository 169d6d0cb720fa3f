package com.altevik.testgrader.omr.grid;

import com.altevik.testgrader.omr.Side;
import com.altevik.testgrader.omr.circle.Circle;

import java.awt.Point;

/**
 * A grid cell holding a circle, or null for an empty cell. It has one neighbor slot per Side, and
 * link() keeps the two ends of every link pointing at each other.
 */
public class Cell2 {
	private final Circle circle;
	/**
	 * Indexed by Side.ordinal(); a null slot means there is no neighbor on that side.
	 */
	private final Cell2[] neighbors = new Cell2[Side.values().length];

	public Cell2(Circle circle) {
		this.circle = circle;
	}

	public final Circle getCircle() {
		return circle;
	}
	
	public final boolean isEmpty() {
		return circle == null;
	}

	/**
	 * Returns the x position of this Circle's center.
	 */
	public final int getX() {
		// Only valid for non-empty cells; with a null circle this throws NullPointerException.
		return getCircle().getCenterX();
	}

	/**
	 * Returns the y position of this Circle's center.
	 */
	public final int getY() {
		return getCircle().getCenterY();
	}

	public final Point getLocation() {
		return new Point(getX(), getY());
	}

	/**
	 * Returns the neighbor on the given side, or null if there is none.
	 */
	public final Cell2 getNeighbor(Side side) {
		final Cell2 o = neighbors[side.ordinal()];
		return o;
	}

	/**
	 * Links this cell on side s to neighbor, which gets this cell on the opposite side. If
	 * neighbor already has a cell on that side that is strictly closer along the axis, nothing
	 * changes. On a tie or a farther old link, the old link is cut on both ends first.
	 */
	public final void link(Side s, final Cell2 neighbor) {
		final Side complementarySide = s.opposite();

		// If there is already a neighbor on that side of the other cell...
		if (neighbor.hasNeighbor(complementarySide)) {

			// Compute the distance between this cell and 'neighbor'...
			final int toNeighbor = distance(s.isVertical(), neighbor, this);

			// Get the distance between 'neighbor' and the cell it's already linked to on the desired side.
			final int toNeighborsNeighbor = distance(
					s.isVertical(), neighbor, neighbor.getNeighbor(complementarySide));

			// Only link if this cell is not farther from 'neighbor' than
			// the cell it is already linked to.
			// If it is, do nothing. 
			if (toNeighborsNeighbor < toNeighbor) return;

			// Break the old link between 'neighbor' and whatever it
			// was already linked to.
			final Side oppositeComplementarySide = complementarySide;
			final Cell2 neighborsNeighbor = neighbor;
			final Cell2 neighborsNeighborsNeighbor = neighborsNeighbor
					.getNeighbor(oppositeComplementarySide);
			if (neighborsNeighborsNeighbor != null) {
				neighborsNeighbor.neighbors[oppositeComplementarySide.ordinal()] = null;
				neighborsNeighborsNeighbor.neighbors[oppositeComplementarySide
						.opposite().ordinal()] = null;
			}
		}

		// Now set the link.
		setNeighbor(s.ordinal(), neighbor);
		neighbor.setNeighbor(complementarySide.ordinal(), this);
	}

	/**
	 * Distance along one axis only: y when vertical, otherwise x. E.g. centers (10,40) and
	 * (13,25), vertical, give 15.
	 */
	public static int distance(final boolean vertical, final Cell2 a, final Cell2 b) {
		return Math.abs(signedDistance(vertical, a, b));
	}

	private static int signedDistance(final boolean vertical, final Cell2 a, final Cell2 b) {
		final int d;
		if (vertical)
			d = a.getY() - b.getY();
		else
			d = a.getX() - b.getX();
		return d;
	}

	private void setNeighbor(int sideOrdinal, Cell2 neighbor) {
		assert neighbors[sideOrdinal] == null;
		neighbors[sideOrdinal] = neighbor;
	}

	public final boolean hasNeighbor(Side side) {
		return neighbors[side.ordinal()] != null;
	}

	/**
	 * Returns the signed distance between this cell and its neighbor on the given side. If this cell
	 * is empty, or a non-empty neighbor on the given side doesn't exist, returns 0. 
	 */
	public final int getGap(Side neighborSide) {
		if (isEmpty()) return 0;
		
		final Cell2 neighbor = getNeighbor(neighborSide);
		if (neighbor == null || neighbor.isEmpty()) {
			return 0;
		} else {
			return signedDistance(neighborSide.isVertical(), this, neighbor);
		}
	}
}

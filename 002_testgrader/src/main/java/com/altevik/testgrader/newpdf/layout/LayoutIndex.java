/*
 * Indexes layout descriptors by their numCrudeRows, with separate tables for vertical and
 * non-vertical ID prompts. findEntry then returns the matching key and descriptor in one hash
 * lookup.
 */
package com.altevik.testgrader.newpdf.layout;

import java.util.HashMap;
import java.util.Map;

public final class LayoutIndex  {

	private Map<Integer, LayoutDescr>								descriptors;
	private Map<Integer, Map.Entry<Integer, LayoutDescr>>	nonVertIndex	= new HashMap<Integer, Map.Entry<Integer, LayoutDescr>>();
	private Map<Integer, Map.Entry<Integer, LayoutDescr>>	vertIndex		= new HashMap<Integer, Map.Entry<Integer, LayoutDescr>>();

	public LayoutIndex(final Map<Integer, LayoutDescr> descriptors) {
		this.descriptors = descriptors;
		for (final Map.Entry<Integer, LayoutDescr> entry : this.descriptors.entrySet()) {
			final Integer key = entry.getKey();
			final LayoutDescr desc = entry.getValue();
			// Keys below 100 and descriptors with negative numCrudeRows are left out of both
			// tables.
			if (key < 100) {
				continue;
			}
			if (desc.numCrudeRows < 0) {
				continue;
			}
			if (desc.isVertIdPrompt) {
				// When two descriptors share a row count, whichever the map yields later replaces
				// the earlier one.
				this.vertIndex.put(desc.numCrudeRows, entry);
			}
			else {
				this.nonVertIndex.put(desc.numCrudeRows, entry);
			}
		}
	}

	public final Map.Entry<Integer, LayoutDescr> findEntry(final int crudeRows, final boolean isVert) {
		// Returns null when no descriptor matches the row count and prompt kind.
		return isVert ? this.vertIndex.get(crudeRows) : this.nonVertIndex.get(crudeRows);
	}
}

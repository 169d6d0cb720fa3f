/*
 * A single shared registry holding one ImageColumnSpec per FieldKind constant, stored at the
 * constant's ordinal so that lookup by kind is a direct array index. Iteration yields the specs in
 * ordinal order, not in sort-index order.
 */
package com.altevik.testgrader.ui.loadsheets;

import com.altevik.testgrader.model.FieldKind;

import java.util.Iterator;

import org.apache.commons.collections4.iterators.ArrayIterator;

public final class ImageColumnSpecs implements Iterable<ImageColumnSpec> {

	private static final ImageColumnSpecs INSTANCE = new ImageColumnSpecs();

	public static ImageColumnSpecs getInstance() {
		return INSTANCE;
	}

	private final ImageColumnSpec[] specs;

	private ImageColumnSpecs() {
		this.specs = new ImageColumnSpec[FieldKind.values().length];

		register(new ImageColumnSpec(FieldKind.StudentName, "Student Name Image", 60, 0));
		register(new ImageColumnSpec(FieldKind.IdBoxes, "Id Entry", 25, 1));

		// Construction fails during class initialization unless FieldKind has exactly two
		// constants, because only two specs are registered and any other constant would be left
		// with a null slot.
		if (specs.length != 2) {
			throw new IllegalStateException("Missing image column specs.");
		}
	}

	public final ImageColumnSpec getSpec(FieldKind k) {
		return specs[k.ordinal()];
	}

	/**
	 * Returns null when no spec has the given title; titles must match exactly, including case.
	 */
	public final ImageColumnSpec findSpecByTitle(String title) {
		for (ImageColumnSpec spec : specs) {
			if (spec.getColTitle().equals(title)) {
				return spec;
			}
		}

		return null;
	}

	@Override
	public final Iterator<ImageColumnSpec> iterator() {
		return new ArrayIterator<ImageColumnSpec>(specs);
	}

	private void register(ImageColumnSpec spec) {
		specs[spec.getImageType().ordinal()] = spec;
	}	

}

package com.altevik.testgrader.model;

/**
 * An enumeration defining the fields on a scanned answer sheet page.
 */
public enum FieldKind {
	/**
	 * The student's name, as handwritten in the name field.
	 */
	StudentName,

	/**
	 * The {@link IdBoxes}.
	 */
	IdBoxes,
}

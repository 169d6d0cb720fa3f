package com.altevik.testgrader.model;

/**
 * An enumeration of the two kinds of identifiers used to identify
 * students.
 */
public enum IdentifierKind {
	/**
	 * Students are matched either by identifier or by name.
	 */
	ID,
	NAME
}

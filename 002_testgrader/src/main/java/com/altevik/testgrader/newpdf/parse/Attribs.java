/*
 * Holds a tag's attribute name/value pairs and its class names as one value object, compared and
 * hashed on both. The map is copied on construction, while the class array is stored and returned
 * by reference.
 */
package com.altevik.testgrader.newpdf.parse;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Representing all attributes of a Tag like a HTML Tag like '&lt;table class="invoiceTable" id="someName".&gt;'.
 *
 */
public final class Attribs {
	/**
	 * An empty object for attributes.
	 */
	public static Attribs EMPTY = new Attribs(Collections.<String, String>emptyMap(), new String[] {});

	private final Map<String, String> attributes;
	private final String[] classes;

	public Attribs(final Map<String, String> attributes, final String[] classes) {
		// Copying into a LinkedHashMap keeps the caller's iteration order and detaches this object
		// from later changes to the given map.
		this.attributes = new LinkedHashMap<>(attributes);
		this.classes = classes;
	}

	public final String[] getClasses() {
		return classes;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + attributes.hashCode();
		// Arrays.hashCode hashes by element content in order, matching the Arrays.equals check in
		// equals.
		result = prime * result + Arrays.hashCode(classes);
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof Attribs)) {
			return false;
		}
		Attribs other = (Attribs) obj;
		// Map equality ignores insertion order, so the same pairs in different orders are equal.
		if (!attributes.equals(other.attributes)) {
			return false;
		}
		// Class order matters: {"a","b"} and {"b","a"} are not equal.
		if (!Arrays.equals(classes, other.classes)) {
			return false;
		}
		return true;
	}

	@Override
	public final String toString() {
		return "Attribs [attribs=" + attributes + ", classes=" + Arrays.toString(classes) + "]";
	}
}

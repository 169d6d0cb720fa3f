/*
 * Maps format keys to TypedFormat entries, preloaded with the built-in kinds; lookups ignore case
 * and surrounding whitespace.
 */
package com.altevik.testgrader.newpdf.formats;

import java.util.HashMap;
import java.util.Map;

public final class FormatRegistry {

	private final Map<String, TypedFormat> entries = new HashMap<String, TypedFormat>();

	public FormatRegistry() {
		//load builtin formats
		BuiltinFormat.registerAll(this);
	}

	public final TypedFormat find(final String id) {
		// Normalizes like TypedFormat's key, so " IdBox" finds "idbox"; a null id throws
		// NullPointerException.
		return entries.get(id.trim().toLowerCase());
	}

	public final TypedFormat register(TypedFormat f) {
		// An entry with the same key replaces the earlier one, which is returned; otherwise null.
		return entries.put(f.getKey(), f);
	}
}

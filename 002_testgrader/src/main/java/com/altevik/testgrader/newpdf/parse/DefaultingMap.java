package com.altevik.testgrader.newpdf.parse;

import java.util.HashMap;

/**
 * A map that creates an {@link ElementHandler} for a key if not existing.
 *
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public final class DefaultingMap<T> extends HashMap<String, ElementHandler<T>> {
	public final ElementHandler<T> getOrCreate(final Object tag) {
		// Looking up a missing key inserts a new handler, so get also changes the map and never
		// returns null.
		ElementHandler<T> value = super.get(tag);
		if (value == null) {
			value = new ElementHandler<>();
			// Inserting a key that is not a String throws ClassCastException.
			super.put((String) tag, value);
		}
		return value;
	}

	@Override
	public final ElementHandler<T> get(final Object key) {
		return this.getOrCreate(key);
	}
}

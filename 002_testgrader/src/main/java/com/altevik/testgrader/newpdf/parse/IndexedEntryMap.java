package com.altevik.testgrader.newpdf.parse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A map-like structure that provides indexed and key-able access to and iteration of its {@link Entry} elements in insertion order. Here every key refers to a single element.
 *
 */
public final class IndexedEntryMap<V> {
	/**
	 * Entries stay in first-insertion order. Replacing a key keeps its slot and never appends.
	 */
	private List<Entry<V>> entries;
	private List<Entry<V>> entriesView;
	/**
	 * Maps key text to its index in entries. Nothing is removed, so indexes never shift.
	 */
	private Map<String, Integer> indexByKey;

	public IndexedEntryMap() {
		entries = new ArrayList<>();
		entriesView = Collections.unmodifiableList(entries);
		indexByKey = new HashMap<>();
	}

	public final V getValue(final String key) {
		final Integer ix = indexByKey.get(key);
		// A missing key and a key stored with a null value both give null.
		final Entry<V> e = ix == null ? null : entries.get(ix);
		if (e == null) {
			return null;
		}
		return e.getValue();
	}

	/**
	 * Put the value to this map under the text of the given key. If the key is already defined, its entry is replaced in place and the old entry is returned, otherwise null is returned.
	 */
	public final Entry<V> put(final StringToken key, final V value) {
		// Keys are matched by token text only, so the same text at another position replaces the
		// earlier entry. The new token becomes the stored key. Example: put a, b, a leaves [a', b]
		// and returns the first a entry.
		final Integer ix = indexByKey.get(key.getText());
		if (ix == null) {
			indexByKey.put(key.getText(), entries.size());
			entries.add(new Entry<>(key, value));
			return null;
		} else {
			final Entry<V> e = entries.get(ix);
			entries.set(ix, new Entry<>(key, value));
			return e;
		}
	}

	public final List<Entry<V>> getEntries() {
		// This read-only view shows later puts.
		return entriesView;
	}

	/**
	 * A key-value pair
	 *
	 */
	public static final class Entry<V> {
		private final StringToken key;
		private final V value;

		public Entry(final StringToken key, final V value) {
			this.key = key;
			this.value = value;
		}

		public final StringToken getKey() {
			return key;
		}

		public final V getValue() {
			return value;
		}
	}
}

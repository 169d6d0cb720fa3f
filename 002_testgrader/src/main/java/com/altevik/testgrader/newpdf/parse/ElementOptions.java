/*
 * One group of property handlers guarded by an optional flag; a null flag makes the group
 * unconditional. ElementHandler decides which groups apply, starts an object from
 * getBuilder().newBuilder() when it has none yet, and calls handle on each chosen group in turn.
 */
package com.altevik.testgrader.newpdf.parse;

import com.altevik.testgrader.newpdf.formats.ObjectBuilder;

import java.util.ArrayList;
import java.util.List;

public final class ElementOptions<T> implements ElementHandler2<T> {
	private final Flag flag;
	private final List<ElementHandler2<T>> handlers = new ArrayList<ElementHandler2<T>>();
	/**
	 * The builder is left out of equals and hashCode, so two option sets with the same flag and
	 * handlers compare equal whatever builder they hold.
	 */
	private final ObjectBuilder<T> builder;

	public ElementOptions(final Flag flag, final ObjectBuilder<T> builder) {
		super();
		this.flag = flag;
		this.builder = builder;
	}

	public final Flag flag() {
		return this.flag;
	}

	public final void addHandler(final ElementHandler2<T> updater) {
		this.handlers.add(updater);
	}

	@Override
	public final void handle(final ObjectBuilder<T> builder) {
		// Every handler runs in the order it was added, all on the same builder.
		for (final ElementHandler2<T> updater : this.handlers) {
			updater.handle(builder);
		}
	}

	public final ObjectBuilder<T> getBuilder() {
		return this.builder;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (this.flag == null ? 0 : this.flag.hashCode());
		result = prime * result + this.handlers.hashCode();
		return result;
	}

	@Override
	public final boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof ElementOptions<?>)) {
			return false;
		}
		final ElementOptions<?> other = (ElementOptions<?>) obj;
		if (this.flag == null) {
			if (other.flag != null) {
				return false;
			}
		} else if (!this.flag.equals(other.flag)) {
			return false;
		}
		if (!this.handlers.equals(other.handlers)) {
			return false;
		}
		return true;
	}

	@Override
	public final String toString() {
		// The labels differ from the field names: "updaters" shows handlers.
		return "ConditionalPropUpdater [flag=" + this.flag + ", updaters=" + this.handlers + "]";
	}
}

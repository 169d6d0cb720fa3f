package com.altevik.testgrader.newpdf.parse;

import com.altevik.testgrader.newpdf.formats.ObjectBuilder;
import com.altevik.testgrader.newpdf.formats.Updatable;

/**
 * One property of a spec block: applies its name and value to a builder through the property's
 * updater.
 */
public final class PropUpdater<T> implements ElementHandler2<T> {
	private final StringToken name;
	private final StringToken value;
	private final Updatable updatable;

	public PropUpdater(final StringToken name, final StringToken value, final Updatable updatable) {
		this.name = name;
		this.value = value;
		this.updatable = updatable;
	}

	@Override
	public final void handle(final ObjectBuilder<T> builder) {
		this.updatable.update(builder, this.name, this.value);
	}
}

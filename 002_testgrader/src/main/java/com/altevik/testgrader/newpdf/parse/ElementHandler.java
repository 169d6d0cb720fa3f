package com.altevik.testgrader.newpdf.parse;

import com.altevik.testgrader.newpdf.formats.ObjectBuilder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.lang3.StringUtils;

/**
 * Keeps options in insertion order and picks the ones that apply to a given flags table.
 */
public final class ElementHandler<T> {
	private final List<ElementOptions<T>> options = new ArrayList<>();

	public final void add(final ElementOptions<T> option) {
		this.options.add(option);
	}

	/**
	 * Returns null when no option applies.
	 */
	public final T build(final FlagsTable flags) {
		final ObjectBuilder<T> result = resolve(null, flags);
		if (result == null) {
			return null;
		}
		return result.build();
	}

	/**
	 * Unconditional options apply first, in insertion order. Matching conditional options follow
	 * in flags-table order, so later flags override earlier ones. A non-null result is continued.
	 * Otherwise the first candidate's builder creates a new one.
	 */
	public final ObjectBuilder<T> resolve(ObjectBuilder<T> result, final FlagsTable flags) {
		List<ElementOptions<T>> candidates;
		if (this.options.isEmpty()) {
			// All empty.
			return result;
		}
		// Sort all non-conditional updaters to the top.
		candidates = new ArrayList<ElementOptions<T>>();
		final LinkedList<ElementOptions<T>> conditionals = new LinkedList<ElementOptions<T>>();
		for (final ElementOptions<T> updater : this.options) {
			if (updater.flag() == null) {
				candidates.add(updater);
				continue;
			}
			final String flagName = updater.flag().getValue();
			// Blank flag names never match. The flags table must be non-null once any option
			// carries a flag.
			final boolean match = StringUtils.isNotBlank(flagName) && flags.hasFlag(new Flag(flagName));
			if (match) {
				conditionals.add(updater);
			}
		}
		// Only conditionals whose flag is set take part.
		if (!conditionals.isEmpty()) {
			// If we have only a single updater, we can just use it.
			if (candidates.isEmpty() && conditionals.size() == 1) {
				candidates = conditionals;
			} else {
				// Otherwise, append the matching conditionals in the order of
				// the flags table.
				for (final Flag flag : flags) {
					final ListIterator<ElementOptions<T>> iterator = conditionals.listIterator();
					while (iterator.hasNext()) {
						final ElementOptions<T> option = iterator.next();
						// A matched option is removed from the list, so it applies at most once
						// even if a flag repeats.
						if (flag.equals(option.flag())) {
							candidates.add(option);
							iterator.remove();
						}
					}
				}
			}
		}
		// Apply all updaters and return the result.
		for (final ElementOptions<T> opt : candidates) {
			if (result == null) {
				result = opt.getBuilder().newBuilder();
			}
			opt.handle(result);
		}
		return result;
	}
}

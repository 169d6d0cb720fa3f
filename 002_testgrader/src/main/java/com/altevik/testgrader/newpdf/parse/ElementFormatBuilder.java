/*
 * Collects the rules for one selector: an ElementHandler for the main Format and an optional map
 * of named typed handlers. build yields a standalone Format under the given flags. apply instead
 * writes into a FormatBuilder and typed-builder map owned by the caller, so
 * ConditionalFormatBuilder can layer several selectors into one result.
 */
package com.altevik.testgrader.newpdf.parse;

import com.altevik.testgrader.newpdf.format.Format;
import com.altevik.testgrader.newpdf.format.FormatBuilder;
import com.altevik.testgrader.newpdf.formats.ObjectBuilder;
import com.altevik.testgrader.newpdf.formats.OwnedFormat;

import java.util.HashMap;
import java.util.Map;

public final class ElementFormatBuilder {
	private final ElementHandler<Format> formatUpdater = new ElementHandler<Format>();
	/**
	 * Stays null until a non-empty map is added; build and apply skip typed formats while it is
	 * null.
	 */
	private DefaultingMap<OwnedFormat> typedBuilders = null;

	public final void add(final ElementOptions<Format> updater) {
		this.formatUpdater.add(updater);
	}

	public final void addTypedBuilders(final DefaultingMap<OwnedFormat> typedBuilders) {
		if (typedBuilders == null || typedBuilders.isEmpty()) {
			return;
		}
		if (this.typedBuilders == null) {
			this.typedBuilders = new DefaultingMap<OwnedFormat>();
		}
		// A key added again replaces the handler registered earlier under that key.
		this.typedBuilders.putAll(typedBuilders);
	}

	public final Format build(final FlagsTable flags) {
		Format result = this.formatUpdater.build(flags);
		if (result == null) {
			// When no option applies, an empty Format stands in, so build never returns null.
			result = new FormatBuilder().build();
		}
		if (this.typedBuilders != null) {
			HashMap<String, OwnedFormat> typedFormats;
			if (this.typedBuilders.isEmpty()) {
				typedFormats = null;
			} else {
				typedFormats = new HashMap<>();
				for (final Map.Entry<String, ElementHandler<OwnedFormat>> entry : this.typedBuilders.entrySet()) {
					// A value may be null when none of that key's options apply under the current
					// flags.
					typedFormats.put(entry.getKey(), entry.getValue().build(flags));
				}
			}
			result.setTypedFormats(typedFormats);
		}
		return result;
	}

	public final void apply(final FormatBuilder formatBuilder,
			final Map<String, ObjectBuilder<OwnedFormat>> typedBuilders, final FlagsTable flags) {
		this.formatUpdater.resolve(formatBuilder, flags);
		if (this.typedBuilders != null) {
			for (final Map.Entry<String, ElementHandler<OwnedFormat>> entry : this.typedBuilders.entrySet()) {
				final String key = entry.getKey();
				// Passing the builder already stored for this key lets this selector update it
				// instead of starting over.
				typedBuilders.put(key, entry.getValue().resolve(typedBuilders.get(key), flags));
			}
		}
	}
}

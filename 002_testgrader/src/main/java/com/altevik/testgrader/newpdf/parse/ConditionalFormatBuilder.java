/*
 * Keeps one ElementFormatBuilder per selector key, where a key is either an element name or a
 * class name with a leading dot, and turns them into Format objects under the current flags. The
 * single-name format builds one element's rules on their own. The class-aware format merges the
 * name's builder with each matching class builder, applying them in that order into one shared
 * FormatBuilder and one typed-builder map. Both return null when no key matches.
 */
package com.altevik.testgrader.newpdf.parse;

import com.altevik.testgrader.newpdf.format.Format;
import com.altevik.testgrader.newpdf.format.FormatBuilder;
import com.altevik.testgrader.newpdf.formats.ObjectBuilder;
import com.altevik.testgrader.newpdf.formats.OwnedFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public final class ConditionalFormatBuilder {
	private final Map<String, ElementFormatBuilder> builders = new HashMap<>();

	/**
	 * The builder is created and registered on first request, so repeated calls with the same name
	 * add rules to the same builder.
	 */
	public final ElementFormatBuilder builderFor(final String name) {
		ElementFormatBuilder builder = this.builders.get(name);
		if (builder == null) {
			builder = new ElementFormatBuilder();
			this.builders.put(name, builder);
		}
		return builder;
	}

	public final Format format(final String name, final FlagsTable flags) {
		final ElementFormatBuilder builder = this.builders.get(name);
		return builder == null ? null : builder.build(flags);
	}

	public final Format format(final String name, final String[] classes, final FlagsTable flags) {
		// Gather all relevant element format builders.
		final List<ElementFormatBuilder> builders = new ArrayList<>();
		final ElementFormatBuilder nameBuilder = this.builders.get(name);
		if (nameBuilder != null) {
			builders.add(nameBuilder);
		}
		if (classes != null) {
			for (final String className : classes) {
				// Class keys carry a leading dot, so class "bold" is looked up as ".bold".
				final ElementFormatBuilder classBuilder = this.builders.get("." + className);
				if (classBuilder != null) {
					builders.add(classBuilder);
				}
			}
		}
		// Nothing found?
		if (builders.isEmpty()) {
			return null;
		}

		// Resolve all properties.
		final FormatBuilder formatBuilder = new FormatBuilder();
		// Shared by every builder in the loop, so when two builders define the same typed key, the
		// later one resolves onto the builder the earlier one left.
		final Map<String, ObjectBuilder<OwnedFormat>> typedBuilders = new HashMap<>();
		for (final ElementFormatBuilder builder : builders) {
			builder.apply(formatBuilder, typedBuilders, flags);
		}

		// Write out typed formats.
		formatBuilder.typedFormats(toFormats(typedBuilders));
		return formatBuilder.build();
	}

	/**
	 * Returns the live map rather than a copy; ParseContext.getAllFormats iterates it.
	 */
	public final Map<String, ElementFormatBuilder> getBuilders() {
		return this.builders;
	}

	/**
	 * Gives null rather than an empty map when nothing was collected, and skips keys whose builder
	 * is null.
	 */
	private static Map<String, OwnedFormat> toFormats(final Map<String, ObjectBuilder<OwnedFormat>> builders) {
		if (builders.isEmpty()) {
			return null;
		}
		final Map<String, OwnedFormat> map = new HashMap<>();
		for (final Entry<String, ObjectBuilder<OwnedFormat>> entry : builders.entrySet()) {
			final String name = entry.getKey();
			final ObjectBuilder<OwnedFormat> builder = entry.getValue();
			if (builder != null) {
				map.put(name, builder.build());
			}
		}
		return map;
	}

	@Override
	public final String toString() {
		return "ConditionalFormatBuilder [builders=" + this.builders + "]";
	}
}

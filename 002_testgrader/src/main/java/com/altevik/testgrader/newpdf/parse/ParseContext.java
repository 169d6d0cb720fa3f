/*
 * Holds the formatting state for one document: a cache of named formats, the selector rules in a
 * ConditionalFormatBuilder, the active FlagsTable and the font set. getFormat normalizes the name,
 * tries the cache, and otherwise builds from the rules under the current flags and attaches fonts
 * through ExamUtils.attachFontOf. Fonts are read from the fontCache field at lookup time, so
 * setFontCache must be called before formats are requested. getRootFormat falls back to Helvetica
 * at size 10 when no root rule exists.
 */
package com.altevik.testgrader.newpdf.parse;

import com.altevik.testgrader.newpdf.font.FontSet;
import com.altevik.testgrader.newpdf.format.Format;
import com.altevik.testgrader.newpdf.format.FormatBuilder;
import com.altevik.testgrader.newpdf.format.FontFamily;
import com.altevik.testgrader.newpdf.score.ExamUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

public final class ParseContext {
	/**
	 * DEFAULT wraps Collections.emptyMap, which throws UnsupportedOperationException on put, so
	 * putFormat fails on it; the public constructor uses a fresh HashMap instead.
	 */
	public static ParseContext DEFAULT = new ParseContext(DocumentVersion.SUPPORTED_VERSION,
			Collections.<String, Format> emptyMap());

	private final DocumentVersion version;
	private final Map<String, Format> formats;
	private final ConditionalFormatBuilder formatBuilder;
	private FlagsTable flagsTable;
	private FontSet fontCache;

	private ParseContext(final DocumentVersion version, final Map<String, Format> formats) {
		this(version, formats, new ConditionalFormatBuilder(), new FlagsTable());
	}

	private ParseContext(final DocumentVersion version,
			final Map<String, Format> formats,
			final ConditionalFormatBuilder formatBuilder,
			final FlagsTable flagsTable) {
		this.version = version;
		this.formats = formats;
		this.formatBuilder = formatBuilder;
		this.flagsTable = flagsTable;
	}

	public ParseContext(final DocumentVersion version,
			final ConditionalFormatBuilder formatBuilder,
			final FlagsTable flags) {
		this(version, new HashMap<String, Format>(), formatBuilder, flags);
	}

	public final Format getFormat(final String name) {
		// " H1 " becomes "h1"; putFormat normalizes the same way, so cached keys and lookups
		// match.
		final String normName = name.trim().toLowerCase();
		// Check cache first.
		Format result = this.formats.get(normName);
		if (result != null) {
			return result;
		}
		// Build.
		result = this.formatBuilder.format(normName, this.flagsTable);
		if (result != null) {
			ExamUtils.attachFontOf(result, this.fontCache);
		}
		return result;
	}

	public final Format getFormat(final String name, final String[] extraFormatNames) {
		final String normName = name.trim().toLowerCase();
		// The class-aware lookup bypasses the cache entirely.
		final Format result = this.formatBuilder.format(normName, extraFormatNames, this.flagsTable);
		ExamUtils.attachFontOf(result, this.fontCache);
		return result;
	}

	public final Format putFormat(final String name, final Format format) {
		return this.formats.put(name.trim().toLowerCase(), format);
	}

	public final void setFlagsTable(final FlagsTable flagsTable) {
		// Stores a new FlagsTable built from the argument rather than the argument itself.
		this.flagsTable = new FlagsTable(flagsTable);
	}

	public final Format getRootFormat() {
		final Format result = getFormat(TagToken.ROOT_TAG_NAME);
		if (result != null) {
			return result;
		}
		final Format defaultFormat = defaultFormat();
		ExamUtils.attachFontOf(defaultFormat, this.fontCache);
		return defaultFormat;
	}

	public final Map<String, Format> getAllFormats() {
		// Cached formats win over rules with the same key. The remaining entries are built under
		// the current flags and keyed as stored, ".class" keys included, and get no fonts
		// attached.
		final Map<String, Format> result = new HashMap<>(this.formats);
		for (final Entry<String, ElementFormatBuilder> entry : this.formatBuilder.getBuilders().entrySet()) {
			final String name = entry.getKey();
			if (result.containsKey(name)) {
				continue;
			}
			final ElementFormatBuilder builder = entry.getValue();
			result.put(name, builder.build(this.flagsTable));
		}
		return result;
	}

	public final FontSet getFontCache() {
		return this.fontCache;
	}

	public final void setFontCache(final FontSet fontCache) {
		this.fontCache = fontCache;
	}

	/**
	 * Builds a new Format on each call.
	 */
	public static Format defaultFormat() {
		final FormatBuilder formatBuilder = new FormatBuilder();
		formatBuilder.getFontFormatBuilder()
				.fontName(FontFamily.Helvetica)
				.fontSize(10.0);
		return formatBuilder.build();
	}

	@Override
	public final String toString() {
		return "DocFormat [version=" + this.version + ", formats=" + this.formats + ", formatBuilder=" + this.formatBuilder
				+ ", flagsTable=" + this.flagsTable + ", fontCache=" + this.fontCache + "]";
	}
}

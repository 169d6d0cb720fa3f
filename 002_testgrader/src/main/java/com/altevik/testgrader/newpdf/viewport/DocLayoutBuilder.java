/*
 * Collects page settings and per-tag handlers, then freezes them into a DocLayout. Callers
 * register handlers through getOrCreateBuilder and set the other values in any order. build marks
 * as paragraph tags every key whose handler yields PARAGRAPH options, then resolves the root
 * rectangle and the paper size. It also supplies an empty flags table when none was set.
 */
package com.altevik.testgrader.newpdf.viewport;

import com.altevik.testgrader.model.PaperSize;
import com.altevik.testgrader.newpdf.flex.options.LayoutOptions;
import com.altevik.testgrader.newpdf.flex.options.LayoutType;
import com.altevik.testgrader.newpdf.format.Margin;
import com.altevik.testgrader.newpdf.parse.ElementHandler;
import com.altevik.testgrader.newpdf.parse.FlagsTable;
import com.altevik.testgrader.newpdf.parse.TagParser;
import com.altevik.testgrader.newpdf.score.ExamUtils;

import java.awt.PageAttributes;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class DocLayoutBuilder {
	private PaperSize paperSize;
	private Rectangle2D bounds;
	private Set<String> paragraphTagNames;
	private Margin format;
	/**
	 * Defaults to true when neither preserve-height setter is called.
	 */
	private boolean preserveRootHeight = true;
	private FlagsTable flags;
	/**
	 * Shared with every DocLayout this builder creates, so handlers added after build are visible
	 * to those layouts.
	 */
	private final Map<String, ElementHandler<LayoutOptions>> builders = new HashMap<>();

	public final DocLayoutBuilder setPaperSize(PaperSize size) {
		this.paperSize = size;
		return this;
	}

	public final DocLayoutBuilder setFormat(Margin format) {
		this.format = format;
		return this;
	}

	public final DocLayoutBuilder setBounds(final Rectangle2D targetBounds) {
		this.bounds = targetBounds;
		return this;
	}

	public final DocLayoutBuilder addParagraphTags(final String... parTags) {
		if (parTags != null && parTags.length > 0) {
			if (paragraphTagNames == null) {
				paragraphTagNames = new HashSet<>();
			}
			for (String tag : parTags) {
				// Names are trimmed and lowercased to match DocLayout.isParagraphTag, which
				// lowercases its argument.
				paragraphTagNames.add(tag.trim().toLowerCase());
			}
		}
		return this;
	}

	public final DocLayoutBuilder disablePreserveRootHeight(boolean x) {
		preserveRootHeight = false;
		return this;
	}

	public final DocLayoutBuilder setPreserveRootHeight(boolean preserve) {
		preserveRootHeight = !preserve;
		return this;
	}

	public final DocLayoutBuilder setFlags(FlagsTable flags) {
		this.flags = flags;
		return this;
	}

	public final DocLayout build() {
		for (final Map.Entry<String, ElementHandler<LayoutOptions>> entry : builders.entrySet()) {
			final String key = entry.getKey();
			final ElementHandler<LayoutOptions> handler = entry.getValue();
			// Each handler is built once here with the current flags only to test its layout type;
			// a ".class" key with PARAGRAPH type is added to the paragraph set as well.
			LayoutOptions o = handler.build(flags);
			if (o != null && o.getLayoutType() == LayoutType.PARAGRAPH) {
				addParagraphTags(key);
			}
		}
		Rectangle2D rootBounds = null;
		PaperSize paperSz = resolvePaperSize();
		// Explicit bounds take precedence and ignore the margin; otherwise the page rectangle is
		// shrunk by the margin insets, or used whole when no margin is set.
		if (this.bounds != null) {
			rootBounds = this.bounds;
		} else {
			final Rectangle2D pageBounds = resolvePaperSize().toRectangle();
			rootBounds = format == null ? pageBounds : ExamUtils.applyMarginInsets(format, pageBounds);
		}
		return new DocLayout(paperSz, rootBounds, paragraphTagNames == null ? Collections.emptySet() : paragraphTagNames,
				preserveRootHeight, builders, flags != null ? flags : new FlagsTable());
	}

	private PaperSize resolvePaperSize() {
		if (this.paperSize != null) {
			return this.paperSize;
		}
		final boolean isA4;
		final PaperSize paperSz;
		// With no size set, the AWT page attributes' default media decides: ISO A4 gives A4, and
		// any other media gives LETTER.
		final PageAttributes attrs = new PageAttributes();
		final PageAttributes.MediaType mediaType = attrs.getMedia();
		isA4 = mediaType == PageAttributes.MediaType.ISO_A4;
		paperSz = isA4 ? PaperSize.A4 : PaperSize.LETTER;
		return paperSz;
	}

	public final ElementHandler<LayoutOptions> getOrCreateBuilder(String tagName) {
		String tag = TagParser.normalizeTagName(tagName);
		ElementHandler<LayoutOptions> handler = builders.get(tag);
		// There is one handler per normalized tag, created on first request, so repeated calls
		// configure the same handler.
		if (handler == null) {
			handler = new ElementHandler<>();
			builders.put(tag, handler);
		}
		return handler;
	}
}

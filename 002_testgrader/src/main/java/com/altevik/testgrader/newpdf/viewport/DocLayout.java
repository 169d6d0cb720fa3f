/*
 * Holds the settled page-level layout settings: the paper size, the root rectangle, the tag names
 * treated as paragraphs, whether the root keeps its full height, and a map of element handlers.
 * Callers ask it for the LayoutOptions of an element. getBuilder uses the tag's handler alone,
 * while buildOptions merges the tag's and each class's handlers through one LayoutOptionsBuilder.
 * The flags table is passed to every handler call and is the only setting that can be replaced
 * after construction.
 */
package com.altevik.testgrader.newpdf.viewport;

import com.altevik.testgrader.model.PaperSize;
import com.altevik.testgrader.newpdf.flex.options.LayoutOptions;
import com.altevik.testgrader.newpdf.flex.options.LayoutOptionsBuilder;
import com.altevik.testgrader.newpdf.parse.ElementHandler;
import com.altevik.testgrader.newpdf.parse.FlagsTable;
import com.altevik.testgrader.newpdf.parse.SpecException;
import com.altevik.testgrader.newpdf.parse.TagParser;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DocLayout {
	private final PaperSize paperSize;
	private final Rectangle2D rootBounds;
	private final Set<String> paragraphTagNames;
	private final boolean preserveRootHeight;
	/**
	 * Keys are tag names as TagParser.normalizeTagName returns them, or a dot followed by a class
	 * name; when created by DocLayoutBuilder this is that builder's own map, not a copy.
	 */
	private final Map<String, ElementHandler<LayoutOptions>> builders;
	private FlagsTable flags;

	public DocLayout(final PaperSize paperSize, final Rectangle2D rootBounds, final Set<String> paragraphTagNames,
			boolean isPreserveRootHeight, final Map<String, ElementHandler<LayoutOptions>> builders,
			FlagsTable flagsTable) {
		this.paperSize = paperSize;
		this.rootBounds = rootBounds;
		this.paragraphTagNames = paragraphTagNames;
		this.preserveRootHeight = isPreserveRootHeight;
		this.builders = builders;
		this.flags = flagsTable;
	}

	public final PaperSize getPaperSize() {
		return paperSize;
	}

	public final Rectangle2D getRootBounds() {
		return rootBounds;
	}

	public final boolean isParagraphTag(String n) {
		// Only the argument is lowercased here, so the set must already hold lowercase names, as
		// DocLayoutBuilder.addParagraphTags stores them; a null name throws.
		return paragraphTagNames.contains(n.toLowerCase());
	}

	public final Set<String> getParagraphTagNames() {
		return paragraphTagNames;
	}

	public final boolean isPreserveRootHeight() {
		return preserveRootHeight;
	}

	/*
	 * layout options created by the handler registered for a given tag
	 */
	public final LayoutOptions getBuilder(final String tagName) throws ReflectiveOperationException, SpecException {
		// return null if tag is null
		if (tagName == null) {
			return null;
		}

		// The lookup uses the same normalization applied when handlers are registered, so it
		// matches keys stored by DocLayoutBuilder.getOrCreateBuilder.
		ElementHandler<LayoutOptions> handler = builders.get(TagParser.normalizeTagName(tagName));
		// return null if no handler is registered for this tag
		if (handler == null) {
			return null;
		}

		return handler.build(flags);
	}

	/*
	 * applies the handler for the tag, then those for each class name, to one builder
	 */
	public final LayoutOptions buildOptions(final String tagName, final String[] classNames) throws ReflectiveOperationException, SpecException {
		// classNames may be empty, in which case only the tag's own handler is applied.
		String tag = TagParser.normalizeTagName(tagName);
		// collect handlers to apply to a builder for resolving layout options
		// for this tag
		List<ElementHandler<LayoutOptions>> handlers = new ArrayList<>();
		ElementHandler<LayoutOptions> handler = builders.get(tag);
		if (handler != null) {
			handlers.add(handler);
		}
		for (String className : classNames) {
			// Class handlers are keyed with a leading dot, so a class named "box" uses the entry
			// ".box", which is distinct from a tag named "box".
			handler = builders.get("." + className);
			if (handler != null) {
				handlers.add(handler);
			}
		}
		// When neither the tag nor any class has a handler, the result is null rather than empty
		// options.
		if (handlers.isEmpty()) {
			return null;
		}
		// apply list of handlers
		LayoutOptionsBuilder builder = new LayoutOptionsBuilder();
		// Handlers resolve in order, the tag first and then the classes in array order, all
		// writing into the same builder; e.g. tag "p" with classes {"a", "b"} applies p, .a, then
		// .b.
		for (ElementHandler<LayoutOptions> h : handlers) {
			h.resolve(builder, flags);
		}
		return builder.build();
	}

	public final FlagsTable getFlags() {
		return flags;
	}

	public final void setFlags(FlagsTable flags) {
		// A null argument is ignored, so once a table is set the getter keeps returning it.
		if (flags != null) {
			this.flags = flags;
		}
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (builders == null ? 0 : builders.hashCode());
		result = prime * result + (flags == null ? 0 : flags.hashCode());
		result = prime * result + (preserveRootHeight ? 1231 : 1237);
		result = prime * result + (paperSize == null ? 0 : paperSize.hashCode());
		result = prime * result + (paragraphTagNames == null ? 0 : paragraphTagNames.hashCode());
		result = prime * result + (rootBounds == null ? 0 : rootBounds.hashCode());
		return result;
	}

	@Override
	public final boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof DocLayout))
			return false;
		DocLayout other = (DocLayout) obj;
		if (builders == null) {
			if (other.builders != null)
				return false;
		} else if (!builders.equals(other.builders))
			return false;
		if (flags == null) {
			if (other.flags != null)
				return false;
		} else if (!flags.equals(other.flags))
			return false;
		if (preserveRootHeight != other.preserveRootHeight)
			return false;
		// paperSize is compared by identity rather than with equals.
		if (paperSize != other.paperSize)
			return false;
		if (paragraphTagNames == null) {
			if (other.paragraphTagNames != null)
				return false;
		} else if (!paragraphTagNames.equals(other.paragraphTagNames))
			return false;
		if (rootBounds == null) {
			if (other.rootBounds != null)
				return false;
		} else if (!rootBounds.equals(other.rootBounds))
			return false;
		return true;
	}

	@Override
	public final String toString() {
		return "DocLayout [paperSize=" + paperSize + ", rootBounds=" + rootBounds + ", paragraphTagNames="
				+ paragraphTagNames + ", isPreserveRootHeight=" + preserveRootHeight + ", builders=" + builders
				+ ", flagsTable=" + flags + "]";
	}
}

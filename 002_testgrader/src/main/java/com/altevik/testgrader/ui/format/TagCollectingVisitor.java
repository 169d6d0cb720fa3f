package com.altevik.testgrader.ui.format;

import com.altevik.testgrader.newpdf.parse.NullVisitor;
import com.altevik.testgrader.newpdf.parse.TagNode;

/**
 * Passes each tag node's format to the collector, then continues traversal.
 */
final class TagCollectingVisitor<T> extends NullVisitor<T> {

	private final FontCollector collector;
	
	public TagCollectingVisitor(FontCollector collector) {
		this.collector = collector;
	}

	@Override
	public final StringBuilder visitTagNode(TagNode<T> node) {
		collector.collectFonts(node.getTag().getFormat());
		return super.visitTagNode(node);
	}
}

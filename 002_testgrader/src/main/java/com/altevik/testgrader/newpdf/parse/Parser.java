/*
 * Turns marked-up content into a RootNode tree. TagScanner yields tag and text tokens, which are
 * wrapped in a synthetic root start and end tag. Start tags are pushed onto openTags and passed to
 * a NodeTreeBuilder that shares the same list, end tags close the nearest open tag with the same
 * name, and text goes to the innermost open tag. Formats from the context and a layout visitor are
 * then applied to the finished tree, and any SpecException is marked as coming from the content.
 */
package com.altevik.testgrader.newpdf.parse;

import java.util.ArrayList;
import java.util.List;

import com.altevik.testgrader.newpdf.flex.options.TempFileFactory;
import com.altevik.testgrader.newpdf.format.StyledText2;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.newpdf.viewport.DocLayout;
import com.altevik.testgrader.ui.dialog.MessageBuilder;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;

public final class Parser {
	private final SourceText source;
	private final NodeTreeBuilder treeBuilder;
	private final List<TagToken> openTags;

	/**
	 * Lombok's SneakyThrows lets checked exceptions leave without a throws clause.
	 */
	@SneakyThrows
	public static RootNode<ViewportInfo> parse(final String content, final ParseContext context, final DocLayout layout, final ImageLoader imageLoader) {

		try {
			final Parser parser = new Parser(content, layout, imageLoader);
			// Derive tokens from the content.
			final List<Token> tokens = TagScanner.scan(parser.source);

			// Wrap the content in a virtual root tag.
			tokens.add(0, TagBuilder.forRoot(parser.source, true, 0).build());
			tokens.add(TagBuilder.forRoot(parser.source, false,
					parser.source.getText().length()).build());

			// Iterate over each token.
			for (final Token t : tokens) {
				if (t.isTag()) {
					final TagToken tag = (TagToken) t;
					// Start tags pushed, end tags popped.
					if (tag.isStart()) {
						parser.openTags.add(tag);
						parser.treeBuilder.add(tag);
					} else {
						parser.closeTag(tag);
					}
				} else {
					// We have some content for the current tag. Get the tag.
					final TextToken text = (TextToken) t;
					// The innermost open tag is the last element of the list.
					final TagToken openTag =
							parser.openTags.isEmpty() ? null : parser.openTags.get(parser.openTags.size() - 1);
					if (openTag == null) {
						// Stray text?
						if (!StringUtils.isBlank(text.getText())) {
							throw new SpecException(new MessageBuilder().append("Unexpected text ")
									.appendQuoted(text.getText())
									.append(" with no tag.").build(), text.getSpan());
						}
						continue;
					}
					// Add the content to the tree.
					parser.treeBuilder.addFormat(new StyledText2(text.getText()));
				}
			}

			// Create the document and apply context
			final RootNode<ViewportInfo> doc = parser.treeBuilder.getRoot();
			ExamUtils.applyFormats(doc, context);
			TempFileFactory.addVisitor(doc, layout);
			return doc;
		} catch (final SpecException exc) {
			exc.setKind(SourceKind.CONTENT);
			throw exc;
		}
	}

	private Parser(final String content, final DocLayout layout, final ImageLoader imageLoader) {
		this.source = SourceText.forContent(content);
		this.openTags = new ArrayList<>();
		// The tree builder is given the same list, so it sees each push and the index passed to
		// close.
		this.treeBuilder = new NodeTreeBuilder(this.openTags, layout, imageLoader);
	}

	@SneakyThrows
	private void closeTag(final TagToken end) {
		// Find the matching open tag.
		final int index;
		{
			// Searching from the top closes the innermost tag of that name first: with b, i, b
			// open, an end b gives index 2.
			int i = this.openTags.size() - 1;
			while (i >= 0) {
				final TagToken prev = this.openTags.get(i);
				if (prev != null && end.getName().equals(prev.getName())) {
					break;
				}
				i--;
			}
			index = i == -1 ? -1 : i;
		}

		// No open tag?
		if (index == -1) {
			throw new SpecException(new MessageBuilder().append("End tag ")
					.appendQuoted(end.getName())
					.append(" has no matching start tag.").build(), end.getSpan());
		}

		// Pop the tag.
		try {
			// The index can lie below the top when inner tags are still open; the tree builder is
			// left to handle that case.
			this.treeBuilder.close(end, index);
		} catch (final IllegalStateException exc) {
			// No end tag?
			if ("Cannot close root unless it is last element on the stack.".equals(exc.getMessage())) {
				final TagToken last = this.openTags.get(this.openTags.size() - 1);

				throw new SpecException(
						new MessageBuilder("Start tag ").appendQuoted(last.getName())
								.append(" has no matching end tag.").build(),
						last.getSpan());
			}
			throw exc;
		}

		// Removal happens only after a successful close, so a failed close leaves the list as it
		// was; tags above the index stay in the list.
		this.openTags.remove(index);
	}

}

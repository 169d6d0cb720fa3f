package com.altevik.testgrader.pdfcontent;

import com.altevik.testgrader.newpdf.parse.SourceText;
import com.altevik.testgrader.newpdf.parse.SpecException;
import com.altevik.testgrader.newpdf.parse.TagScanner;
import com.altevik.testgrader.newpdf.parse.TagToken;
import com.altevik.testgrader.newpdf.parse.Token;
import com.altevik.testgrader.newpdf.score.ExamUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Pass an input text and tag name (without angular brackets) to the constructor and get tagged text
 * (with open and close tags) from {@link #getText()}. If the given input text does not already contain
 * the open and close tag pair, then the tags will be added automatically before and after the input text.
 * 
 */
public final class TaggedText {
	private final String tagName;
	private final String openTag;
	private final String closeTag;
	private final String text;
	private       int    offset;

	/**
	 * Constructs a {@code TaggedText} from the given input text and tag name.
	 * @param text input text
	 * @param tagName tag name for open/close tags
	 */
	public TaggedText(String text, String tagName) throws SpecException {
		this.tagName  = tagName;
		// The newlines place the content on its own lines. Tag "q" with text " a " gives
		// "<q>\na\n</q>\n".
		this.openTag  = "<" + tagName + ">\n";
		this.closeTag = "\n</" + tagName + ">\n";
		// Null, empty or whitespace-only input gives empty text and offset 0, with no tags added.
		if (StringUtils.isBlank(text)) {
			this.text = "";
		} else {
			// Check if text already contains open and close tags. If both
			// tags are present, then simply use the same text.
			final List<Token> tokens = TagScanner.scan(SourceText.forContent(text));
			final int open  = ExamUtils.firstNonBlank(tokens);
			final int close = ExamUtils.lastNonBlank(tokens);
			// Both tags must exist and match this tag name and direction. Otherwise the text is
			// wrapped, even if it holds a different tag pair.
			if (open != -1 && close != -1                           // open and close tags present?  
			 && matchesTag(tokens.get(open), true /* isStart */)    // open  tag matching current tag name?
			 && matchesTag(tokens.get(close), false /* isStart */)) // close tag matching current tag name? 
			{
				// We have "<tag>...</tag>".
				final int next = ExamUtils.nextNonBlank(tokens, open);
				if (next == close) {
					// Already tagged text is kept unchanged and offset stays 0.
					this.text = text;
				} else {
					// Spacing between both tags is not zero.
					// The input text is used unchanged.
					final int endIndex = ExamUtils.prevNonBlank(tokens, close);
					final Token start  = tokens.get(next);
					final Token end    = tokens.get(endIndex);
					this.text = text;
				}
			} else {
				// Trim leading and trailing whitespace in the input text,
				// then wrap it in the open and close tags.
				this.text = StringUtils.isBlank(text) ? "" : openTag + text.trim() + closeTag;
				// The offset is the open tag length, for example 4 for "<q>\n".
				this.offset = openTag.length();
			}
		}
	}
	
	/**
	 * @return the tagged text
	 */
	public final String getText() {
		return text;
	}
	
	/**
	 * @return the starting offset of {@code text} where the actual text is located
	 * (i.e. after {@code <tag>} sequence).
	 */
	public final int getOffset() {
		return offset;
	}
	
	private boolean matchesTag(Token token, boolean isStart) {
		// Null and text tokens never match; any other token is treated as a TagToken.
		if (token == null || token.isText()) {
			return false;
		}
		TagToken tt = (TagToken) token;
		if (tt.hasName(tagName) && isStart == tt.isStart()) {
			return true;
		}
		return false;
	}
}

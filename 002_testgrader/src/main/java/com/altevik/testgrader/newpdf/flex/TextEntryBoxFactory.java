/*
 * Creates a TextEntryBox for each tag node passed in, with no further setup.
 */
package com.altevik.testgrader.newpdf.flex;

import com.altevik.testgrader.newpdf.parse.TagNode;
import com.altevik.testgrader.newpdf.parse.ViewportInfo;

public final class TextEntryBoxFactory implements BoxFactory {

	@Override
	public final LayoutBox createBox(final TagNode<ViewportInfo> node)
	{
		return new TextEntryBox(node);
	}

}

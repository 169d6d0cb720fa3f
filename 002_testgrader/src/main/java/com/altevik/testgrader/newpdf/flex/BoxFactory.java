/*
 * Creates the layout box for a parsed tag node.
 */
package com.altevik.testgrader.newpdf.flex;

import com.altevik.testgrader.newpdf.parse.TagNode;
import com.altevik.testgrader.newpdf.parse.ViewportInfo;

public interface BoxFactory {
	LayoutBox createBox(TagNode<ViewportInfo> node);
}

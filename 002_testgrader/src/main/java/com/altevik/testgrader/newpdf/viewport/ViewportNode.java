/*
 * The minimal contract a composite needs from a child: its tag, painting, and a parent link.
 */
package com.altevik.testgrader.newpdf.viewport;

import com.altevik.testgrader.newpdf.format.DrawingTarget;
import com.altevik.testgrader.newpdf.parse.TagToken;

public interface ViewportNode {
	TagToken getTag();
	void paint(DrawingTarget target);
	void setParent(CompositeViewport parent);
}

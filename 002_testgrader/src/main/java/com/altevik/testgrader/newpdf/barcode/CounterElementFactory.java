/*
 * Wires the counter into box creation: each createBox call wraps the given tag node in a new
 * CounterElement, so no element is shared between nodes.
 */
package com.altevik.testgrader.newpdf.barcode;

import com.altevik.testgrader.newpdf.flex.BoxFactory;
import com.altevik.testgrader.newpdf.flex.LayoutBox;
import com.altevik.testgrader.newpdf.parse.TagNode;
import com.altevik.testgrader.newpdf.parse.ViewportInfo;

public final class CounterElementFactory
implements BoxFactory 
{

	 @Override
	 public final LayoutBox createBox(TagNode<ViewportInfo> node) 
	 {
       return new CounterElement(node);
	 }
}

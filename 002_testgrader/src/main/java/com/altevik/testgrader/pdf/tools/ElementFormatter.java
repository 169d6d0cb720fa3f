/*
 * Assigns render formats to a tree of tag and text nodes, depth first. Each tag's format comes
 * from the parse context by tag name and class attributes, falls back to a default, and is merged
 * onto the format of its result node.
 */
package com.altevik.testgrader.pdf.tools;

import com.altevik.testgrader.newpdf.parse.ParseContext;
import com.altevik.testgrader.newpdf.parse.Provider;
import com.altevik.testgrader.newpdf.parse.TagNode;
import com.altevik.testgrader.newpdf.parse.TagToken;
import com.altevik.testgrader.newpdf.parse.TextNode;
import com.altevik.testgrader.newpdf.format.Format;

import org.apache.commons.lang3.ArrayUtils;

public final class ElementFormatter<T> {
  private final ParseContext context;
  
  public ElementFormatter(ParseContext context) {
    this.context = context;
  }
  
  public final void applyFormats(TagNode<T> nodeSt) {
    TagToken tag = nodeSt.getTag();
    // Set before the loop so that child tags inheriting from this node find it.
    tag.setFormat(resolveFormat(nodeSt));
    
    for (Provider c : nodeSt.getChildren()) {
      if (c instanceof TagNode<?>) {
        applyFormats((TagNode<T>) c);
      } else {
        TextNode tn = (TextNode) c;
        // Merged into the text node's existing format object rather than replacing it.
        tn.getFormat().withFormat(resolveFormat(tn.getResult()));
      }
    }
  }
  
  private Format resolveFormat(TagNode<T> nodeSt) {
    TagToken tag = nodeSt.getTag();
    if (tag.isRoot()) {
      return context.getRootFormat();
    }
    
    String[] attribValues = tag.getAttribs().getClasses();
    Format f = ArrayUtils.isEmpty(attribValues)
      ? context.getFormat(tag.getName())
      : context.getFormat(tag.getName(), attribValues);
    
    if (f == null) {
      f = ParseContext.defaultFormat();
    }
    
    TagNode<T> parent = nodeSt.getResult();
    Format pf = parent.getTag().getFormat();
    // Nothing is inherited while the result node has no format yet.
    if (pf == null) return f;
    
    return Format.inherit(pf, f);
  }
}

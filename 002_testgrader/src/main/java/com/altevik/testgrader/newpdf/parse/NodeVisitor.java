/*
 * Callbacks a node tree calls for each text and tag node.
 */
package com.altevik.testgrader.newpdf.parse;

public interface NodeVisitor<T> {

    public StringBuilder visitTextNode(TextNode<T> text);

    public StringBuilder visitTagNode(TagNode<T> item);
}

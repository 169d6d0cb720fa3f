/*
 * Walks a node tree without output: tag visits forward to each child, text visits do nothing, and
 * every visit returns null.
 */
package com.altevik.testgrader.newpdf.parse;

public class NullVisitor<T> implements NodeVisitor<T> {

    @Override
    public StringBuilder visitTextNode(TextNode<T> text) {
        // Intentionally a no-op.
        return null;
    }

    @Override
    public StringBuilder visitTagNode(TagNode<T> item) {
        for (Provider n : item.getChildren()) {
            n.accept(this);
        }

        return null;
    }

}

/*
 * Concatenates the text of every text node under a tree, depth-first, into one buffer that is
 * never cleared, so reusing an instance appends to earlier results.
 */
package com.altevik.testgrader.newpdf.parse;

public class TextCollector<T> implements NodeVisitor<T> {

    protected final StringBuilder buf = new StringBuilder();
    
    @Override
    public StringBuilder visitTextNode(TextNode<T> text) {
        
        buf.append(text.getFormat().text());
        return buf;
    }

    @Override
    public StringBuilder visitTagNode(TagNode<T> item) {
        for (Provider n : item.getChildren()) {
            n.accept(this);
        }

        return buf;
    }

    public StringBuilder visit(Provider<T> root) {
        root.accept(this);
        return buf;
    }

}

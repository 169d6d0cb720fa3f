package com.altevik.testgrader.newpdf.parse;

/**
 * Exposes the parsed TagNode result and accepts a NodeVisitor as its listener.
 */
public interface Provider<T> {
    TagNode<T> getResult();

    void setListener(NodeVisitor<T> listener);
}

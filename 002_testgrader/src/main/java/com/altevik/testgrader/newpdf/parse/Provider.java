package com.altevik.testgrader.newpdf.parse;

/**
 * Exposes the parsed TagNode result and accepts a NodeVisitor.
 */
public interface Provider<T> {
    TagNode<T> getResult();

    void accept(NodeVisitor<T> visitor);
}

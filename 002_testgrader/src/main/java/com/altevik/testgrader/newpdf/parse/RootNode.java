package com.altevik.testgrader.newpdf.parse;

import com.altevik.testgrader.newpdf.viewport.DocLayout;

/**
 * The root of a node tree. It has no parent and carries the layout and image loader for the whole
 * tree.
 */
public final class RootNode<T> extends TagNode<T> {

    private final DocLayout format;
    private final ImageLoader context;

    
    public RootNode(DocLayout format, TagToken tag, ImageLoader context) {
        super(null, tag);
        this.format = format;
        this.context = context;
    }

    public final DocLayout getFormat() {
        return format;
    }


    public final ImageLoader getContext() {
        return context;
    }

}

package com.altevik.testgrader.newpdf.parse;

import com.altevik.testgrader.newpdf.viewport.DocLayout;

/**
 * The root of a node tree. It has no parent and carries the layout and parse context for the whole
 * tree.
 */
public final class RootNode<T> extends TagNode<T> {

    private final DocLayout format;
    private final ParseContext context;

    
    public RootNode(DocLayout format, Tag tag, ParseContext context) {
        super(null, tag);
        this.format = format;
        this.context = context;
    }

    public final DocLayout getFormat() {
        return format;
    }


    public final ParseContext getContext() {
        return context;
    }

}

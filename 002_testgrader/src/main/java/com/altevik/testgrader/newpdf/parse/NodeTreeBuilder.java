/*
 * Builds a RootNode tree while the caller walks tag tokens, reading the caller's open-tag stack as
 * the path for each new node. The first added tag becomes the root; later tags and text are
 * attached below it, and closing index 0 seals the root, after which further adds fail.
 */
package com.altevik.testgrader.newpdf.parse;

import com.altevik.testgrader.newpdf.format.StyledText2;
import com.altevik.testgrader.newpdf.viewport.DocLayout;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NodeTreeBuilder {

    private static final Logger LOG = LoggerFactory.getLogger(NodeTreeBuilder.class);
    
    
    private final ImageLoader context;
    private final DocLayout format;
    
    private List<TagToken> stack;
    private RootNode<ViewportInfo> root;
    
    
    public NodeTreeBuilder(List<TagToken> stack, DocLayout format, ImageLoader context) {
        super();
        this.stack = stack;
        this.format = format;
        this.context = context;
    }


    public final void add(TagToken tag) {
        if(root == null) {
            root = new RootNode<ViewportInfo>(format, tag, context);
        } else if(!root.hasEndTag()) {
             // The last stack entry is left out of the path, so when the new tag is already on top
             // the path holds its ancestors.
             root.addTagChild(tag, stack.subList(0, stack.size() - 1));
        } else {
            throw new IllegalStateException("Cannot add " + tag.getName() + ". Root is" 
                            + " already closed.");
        }
    }

    public final void close(TagToken tag, int index) {
        if(index == 0) {
            // The root may close only when it is the sole stack entry, compared by identity.
            boolean closingRoot = (stack.size() == 1) && (root.getTag() == stack.get(0));
            if(!closingRoot) {
                throw new IllegalStateException("Cannot close root unless it is last element on the"
                                + " stack.");
            }
            
            root.setEndTagInternal(tag);
            LOG.debug("NodeTreeBuilder: completed parsing.");
        } else {
            root.closeTags(tag, stack, index);
        }
    }
    
    
    /**
     * Text is attached along the full stack; a call before the first add fails because root is
     * still null.
     */
    public final void addFormat(StyledText2 format) {
        root.addTextChild(format, stack);
    }


    public final RootNode<ViewportInfo> getRoot() {
        return root;
    }

}

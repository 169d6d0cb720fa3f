package com.altevik.testgrader.newpdf.parse;

import com.altevik.testgrader.newpdf.format.StyledText2;
import com.altevik.testgrader.newpdf.viewport.DocLayout;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the node tree from tag events. The caller owns the stack list and keeps it current, and
 * the builder only reads it.
 */
public class NodeTreeBuilder {

    private static final Logger LOG = LoggerFactory.getLogger(NodeTreeBuilder.class);
    
    
    private final ParseContext context;
    private final DocLayout format;
    
    private List<Tag> stack;
    private RootNode<ViewportInfo> root;
    
    
    public NodeTreeBuilder(List<Tag> stack, DocLayout format, ParseContext context) {
        super();
        this.stack = stack;
        this.format = format;
        this.context = context;
    }


    /**
     * The first tag always becomes the root. After the root is closed, any further tag is an
     * error.
     */
    public final void add(Tag tag) {
        if(root == null) {
            root = new RootNode<ViewportInfo>(format, tag, context);
        } else if(!root.isClosed()) {
             // The last stack entry is excluded from the ancestor path passed to the root.
             root.add(tag, stack.subList(0, stack.size() - 1));
        } else {
            throw new IllegalStateException("Cannot add " + tag.getName() + ". Root is" 
                            + " already closed.");
        }
    }

    /**
     * Index 0 means the root's own end tag. It is accepted only when the stack holds just the
     * root's node.
     */
    public final void close(Tag tag, int index) {
        if(index == 0) {
            boolean closingRoot = (stack.size() == 1) && (root.getNode() == stack.get(0));
            if(!closingRoot) {
                throw new IllegalStateException("Cannot close root unless it is last element on the"
                                + " stack.");
            }
            
            root.close(tag);
            LOG.debug("NodeTreeBuilder: completed parsing.");
        } else {
            root.close(tag, stack, index);
        }
    }
    
    
    /**
     * Requires a root; calling this before the first add fails.
     */
    public final void addFormat(StyledText2 format) {
        root.addFormat(format, stack);
    }


    public final RootNode<ViewportInfo> getRoot() {
        return root;
    }

}

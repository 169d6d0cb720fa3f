/*
 * buildTree makes a root with the layout's root bounds and fills it through addContent. A node
 * that counts as a paragraph becomes a single ParagraphViewport whose runs are flattened from all
 * text below it. Otherwise each tag child is built through buildNode, which makes a
 * CompositeViewport and fills it again through addContent. infoOf decides which case applies and
 * caches its answer in each node's data, so each node's children are scanned at most once.
 */
package com.altevik.testgrader.newpdf.parse;

import com.altevik.testgrader.newpdf.format.StyledText2;
import com.altevik.testgrader.newpdf.viewport.CompositeViewport;
import com.altevik.testgrader.newpdf.viewport.DocLayout;
import com.altevik.testgrader.newpdf.viewport.ParagraphViewport;
import com.altevik.testgrader.newpdf.viewport.RootViewport;
import com.altevik.testgrader.newpdf.viewport.ViewportNode;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds the view tree of a formatted node tree. A paragraph tag, or a tag that holds text but no
 * paragraphs, becomes a ParagraphViewport with all text below it; any other tag becomes a
 * CompositeViewport of its children. The ViewportInfo of each node is read when set, and set
 * otherwise.
 */
public final class LayoutTreeBuilder {

    /**
     * Only the root gets bounds here. Child viewports are created without bounds.
     */
    public static RootViewport buildTree(DocLayout docLayout, TagNode<ViewportInfo> node) {
        final TagToken tag = node.getTag();
        final RootViewport root = new RootViewport(docLayout, tag, tag.getFormat());
        root.setBounds(docLayout.getRootBounds());
        addContent(root, docLayout, node);
        return root;
    }

    /**
     * Called for the root as well, so a whole document that counts as a paragraph becomes one
     * paragraph child of the root.
     */
    private static void addContent(CompositeViewport parent, DocLayout docLayout, TagNode<ViewportInfo> node) {
        final ViewportInfo info = infoOf(docLayout, node);
        // For <div>Hello <b>x</b></div>, where neither tag is a paragraph tag, the text is
        // non-blank and there are no paragraph children. The result is one paragraph with the runs
        // "Hello " and "x".
        if (info.isParagraph() || (info.hasTextChildren() && !info.hasParagraphChildren())) {
            parent.addChild(paragraphOf(node));
            return;
        }
        for (Provider<ViewportInfo> child : node.getChildren()) {
            if (child instanceof TagNode) {
                // Only tag children are built in this branch. Every non-TextNode child is assumed
                // to be a TagNode.
                parent.addChild(buildNode(docLayout, (TagNode<ViewportInfo>) child));
            }
        }
    }

    private static ViewportNode buildNode(DocLayout docLayout, TagNode<ViewportInfo> node) {
        final ViewportInfo info = infoOf(docLayout, node);
        // Same test as in addContent. The difference is that the viewport is returned for the
        // caller to add, not added to a parent here.
        if (info.isParagraph() || (info.hasTextChildren() && !info.hasParagraphChildren())) {
            return paragraphOf(node);
        }
        final CompositeViewport composite = new CompositeViewport(node.getTag(), node.getTag().getFormat());
        addContent(composite, docLayout, node);
        return composite;
    }

    private static ParagraphViewport paragraphOf(TagNode<ViewportInfo> node) {
        final ParagraphViewport paragraph = new ParagraphViewport(node.getTag(), node.getTag().getFormat());
        addRuns(paragraph, node);
        return paragraph;
    }

    /**
     * Walks depth first in document order. Nested tags, even paragraph tags, are flattened into
     * this one paragraph, and blank text runs are added too.
     */
    private static void addRuns(ParagraphViewport paragraph, TagNode<ViewportInfo> node) {
        for (Provider<ViewportInfo> child : node.getChildren()) {
            if (child instanceof TextNode) {
                paragraph.getParagraph().addRun(((TextNode<ViewportInfo>) child).getFormat());
            } else {
                addRuns(paragraph, (TagNode<ViewportInfo>) child);
            }
        }
    }

    private static ViewportInfo infoOf(DocLayout docLayout, TagNode<ViewportInfo> node) {
        // Data set earlier, whether by this method or by any other caller, is trusted without
        // being computed again.
        ViewportInfo info = node.getData();
        if (info == null) {
            boolean paragraphChildren = false;
            boolean textChildren = false;
            for (Provider<ViewportInfo> child : node.getChildren()) {
                if (child instanceof TextNode) {
                    StyledText2 text = ((TextNode<ViewportInfo>) child).getFormat();
                    // Whitespace-only text does not count, so a tag holding only whitespace
                    // between its child tags still becomes a composite.
                    textChildren |= StringUtils.isNotBlank(text.text());
                } else {
                    // Only direct children count as paragraph children. The recursive call also
                    // computes and caches each child's info.
                    paragraphChildren |= infoOf(docLayout, (TagNode<ViewportInfo>) child).isParagraph();
                }
            }
            // The layout decides from the tag name alone whether the tag itself is a paragraph.
            info = new ViewportInfo(docLayout.isParagraphTag(node.getTag().getName()), paragraphChildren, textChildren);
            node.setData(info);
        }
        return info;
    }
}

/*
 * Holds three flags for a tree node; the paragraph and paragraph-children flags can change after
 * construction through their setters.
 */
package com.altevik.testgrader.newpdf.parse;

/**
 * Paragraph state of a node in the document tree: whether it is a paragraph
 * and whether it has paragraph or text children.
 */
public final class ViewportInfo {

    private boolean paragraph;
    private boolean paragraphChildren;
    /**
     * No setter exists, so this flag keeps the value given to the constructor.
     */
    private boolean textChildren;

    /**
     * Arguments are taken in field order: paragraph, paragraph children, text children.
     */
    public ViewportInfo(boolean paragraph, boolean paragraphChildren, boolean textChildren) {
        this.paragraph = paragraph;
        this.paragraphChildren = paragraphChildren;
        this.textChildren = textChildren;
    }

    public final boolean isParagraph() {
        return paragraph;
    }

    public final void setParagraph(boolean paragraph) {
        this.paragraph = paragraph;
    }

    public final boolean hasParagraphChildren() {
        return paragraphChildren;
    }

    public final void setParagraphChildren(boolean paragraphChildren) {
        this.paragraphChildren = paragraphChildren;
    }

    public final boolean hasTextChildren() {
        return textChildren;
    }

    @Override
    public final String toString() {
        // Prints all three flags, e.g. ViewportInfo [isParagraph=true, hasParagraphChildren=false,
        // hasTextChildren=true].
        return "ViewportInfo [isParagraph=" + paragraph + ", hasParagraphChildren="
                + paragraphChildren + ", hasTextChildren=" + textChildren + "]";
    }
}

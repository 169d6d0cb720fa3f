/*
 * Renders a node tree as indented text: each tag prints as its name with braces and children three
 * spaces deeper, text prints in square brackets with line breaks shown as <nl/>, and a tag lacking
 * an end tag closes with !<-OPEN instead of a brace.
 */
package com.altevik.testgrader.newpdf.parse;

public final class TextTreePrinter<T> implements NodeVisitor<T> {

    private final StringBuilder out = new StringBuilder();
    private final StringBuilder indent = new StringBuilder();

    @Override
    public final StringBuilder visitTextNode(TextNode<T> text) {

        // Text that is the only child of the tag from getResult is printed inline with no indent
        // or newline.
        boolean inline = hasSingleTextChild(text.getResult());
        if (!inline) {
            out.append(indent);
        }
        
        out.append('[');
        out.append(text.getFormat().text().replaceAll("\r?\n", "<nl/>"));
        out.append(']');

        if (!inline) {
            out.append('\n');
        }

        return out;
    }

    @Override
    public final StringBuilder visitTagNode(TagNode<T> item) {

        out.append(indent);
        out.append(item.getTag().getName());
        out.append(" {");

        // A sole text child stays on the tag's line, e.g. b {[hi]}.
        if (hasSingleTextChild(item)) {
            item.getChildren().get(0).accept(this);
            appendCloseTag(item);
        } else {
            out.append('\n');
            indent.append("   ");
    
            for (Provider n : item.getChildren()) {
                n.accept(this);
            }

            indent.setLength(indent.length() - 3);
            out.append(indent);
            appendCloseTag(item);
        }

        return out;
    }

    private void appendCloseTag(TagNode<T> item) {
        out.append((item.getEndTag() == null) ? "!<-OPEN\n" : "}\n");
    }

    private static <T> boolean hasSingleTextChild(TagNode<T> item) {
        return (item.getChildren().size() == 1) && (item.getChildren().get(0) instanceof TextNode);
    }

}

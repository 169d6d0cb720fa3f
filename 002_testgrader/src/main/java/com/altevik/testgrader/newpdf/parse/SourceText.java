/*
 * Text as produced by a CommentStripper, with its kind and a way to map positions in that text
 * back through the stripper's position map, less an offset.
 */
package com.altevik.testgrader.newpdf.parse;

public final class SourceText {

    public static SourceText forContent(String text) {
        CommentStripper reader = FormatParser.readContent(text);
        return new SourceText(SourceKind.CONTENT, text, reader);
    }
    
    private final SourceKind kind;
    private final String text;
    private final PositionMap positions;
    private int offset;

    public SourceText(SourceKind kind, String text, int offset, CommentStripper reader) {
        super();
        this.kind = kind;
        this.offset = offset;
        this.text = reader.getText();
        this.positions = reader.getPositionMap();
    }

    
    public SourceText(SourceKind kind, String text, CommentStripper reader) {
        this(kind, text, 0, reader);
    }


    /**
     * @return the text
     */
    public final String getText() {
        return text;
    }
    
    public final int mapOffset(int pos) {
        // Without a position map only the offset is subtracted, e.g. offset 10 turns position 25
        // into 15.
        return (positions == null) ? pos - offset : positions.mapPosition(pos) - offset;
    }

    public final SourceKind getKind() {
        return kind;
    }

}

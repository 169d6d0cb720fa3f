/*
 * Splits the shorthand on whitespace and sorts each word into one of three slots. A border style
 * name goes to lineStyle. A word starting with a digit or '.' goes to width through SizeParser.
 * Anything else goes to color through ColorParser. A later word of the same kind replaces an
 * earlier one, and a slot no word fills stays null.
 */
package com.altevik.testgrader.newpdf.parse;

import com.altevik.testgrader.newpdf.format.BorderStyle2;
import com.altevik.testgrader.newpdf.format.Color2;
import com.altevik.testgrader.newpdf.format.Length;

import java.util.regex.Pattern;

import lombok.SneakyThrows;

/**
 * Reads a border shorthand such as "solid 2mm black": each word is a line style, a length
 * (starting with a digit) or a colour, in any order.
 */
public final class BorderShorthandParser {
    private static final Pattern WHITESPACE = Pattern.compile("\\s+");

    private BorderStyle2 lineStyle;
    private Color2 color;
    private Length width;

    @SneakyThrows
    public static BorderShorthandParser parse(StringToken token) {
        BorderShorthandParser parser = new BorderShorthandParser();
        for (StringToken part : Tokenizer.split(token, WHITESPACE, false)) {
            // The style name is tried first, so a word like "solid" is never passed to
            // ColorParser.
            BorderStyle2 style = BorderStyle2.fromToken(part);
            if (style != null) {
                parser.lineStyle = style;
            } else if (Character.isDigit(part.getText().charAt(0)) || part.getText().charAt(0) == '.') {
                parser.width = SizeParser.parseNonNegativeSize(part);
            } else {
                // For example "black" or "#000000". An unknown word throws from ColorParser, and
                // @SneakyThrows lets that checked exception leave parse undeclared.
                parser.color = ColorParser.parseColor(part);
            }
        }
        return parser;
    }

    public final BorderStyle2 getLineStyle() {
        return lineStyle;
    }

    public final Color2 getColor() {
        return color;
    }

    public final Length getWidth() {
        return width;
    }
}

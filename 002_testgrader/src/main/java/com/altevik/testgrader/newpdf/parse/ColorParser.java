/*
 * Trims and lowercases the token, then tries "inherit", then six hex digits after '#', then the
 * named colour table. Any other text throws SpecException with the token as written.
 */
package com.altevik.testgrader.newpdf.parse;

import com.altevik.testgrader.newpdf.format.Color2;

import lombok.SneakyThrows;

/**
 * Reads a colour value: "#rrggbb", a colour name from the named colour table, or "inherit".
 */
public final class ColorParser {

    @SneakyThrows
    public static Color2 parseColor(StringToken token) {
        String text = token.getText().trim().toLowerCase();
        if ("inherit".equals(text)) {
            return Color2.inheritable();
        }
        // "#FF0000" becomes "#ff0000", which matches. parseInt("ff0000", 16) gives 16711680. The
        // short form "#f00" does not match and is looked up as a name.
        if (text.matches("#[0-9a-f]{6}")) {
            return Color2.fromHex(Integer.parseInt(text.substring(1), 16));
        }
        Color2 named = NamedColors.findColor(text);
        if (named == null) {
            // The message quotes the untrimmed original text, and the token is passed along with
            // it.
            throw new SpecException("Invalid color value of \"" + token.getText() + "\" is specified.", token);
        }
        return named;
    }
}

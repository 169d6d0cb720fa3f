package com.altevik.testgrader.newpdf.format;

import com.altevik.testgrader.newpdf.parse.StringToken;

/**
 * Border line kinds. Each holds the dash pattern, phase, join and cap of its line; thickness and
 * color come from the border.
 */
public enum BorderStyle2 {
    None(new LineStyleDefnBuilder().build()),
    Solid(new LineStyleDefnBuilder().build()),
    DenseDotted(new LineStyleDefnBuilder().pattern(new float[] { 0, 1.5f }).phase(2.5f)
            .joinStyle(LineStyle.LineJoin.ROUND).capStyle(LineStyle.LineCap.ROUND_CAP).build());

    private final LineStyle lineStyle;

    private BorderStyle2(LineStyle lineStyle) {
        this.lineStyle = lineStyle;
    }

    public final LineStyle getLineStyle() {
        return lineStyle;
    }

    /**
     * Matches the name in any letter case, ignoring '-' and '_', so "dense-dotted" gives
     * DenseDotted. Returns null for any other text.
     */
    public static BorderStyle2 fromToken(StringToken token) {
        String text = token.getText().trim().replace("-", "").replace("_", "");
        for (BorderStyle2 style : values()) {
            if (style.name().equalsIgnoreCase(text)) {
                return style;
            }
        }
        return null;
    }
}

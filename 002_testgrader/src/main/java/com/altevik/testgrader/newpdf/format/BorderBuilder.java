/*
 * Collects the style, thickness and color of one border through chained setters and produces a
 * Border on build. Style starts as Solid and color as Color2.DEFAULT. Thickness stays unset until
 * a setter runs, and the value used at build time then depends on the style.
 */
package com.altevik.testgrader.newpdf.format;

import com.altevik.testgrader.newpdf.score.ExamUtils;

public class BorderBuilder {

    //=============================================================
    // Static Data
    //=============================================================

    /** The default border thickness */
    private static final Length DEFAULT_THICKNESS = new LengthPt(0.5);

    //=============================================================
    // Instance Variables
    //=============================================================

    private BorderStyle2 style     = BorderStyle2.Solid;

    /**
     * Null means no thickness was given, so getThickness picks one from the style.
     */
    private Length  thickness = null;

    private Color2  color     = Color2.DEFAULT;

    //=============================================================
    // Methods
    //=============================================================

    public BorderBuilder style(BorderStyle2 style) {
        this.style = style;
        return this;
    }

    public BorderBuilder thickness(Length thickness) {
        this.thickness = thickness;
        return this;
    }

    /**
     * The three thickness setters overwrite one another, so whichever ran last decides the value.
     */
    public BorderBuilder thicknessPt(double pts) {
        this.thickness = ExamUtils.pointsLength(pts);
        return this;
    }

    public BorderBuilder thicknessEm(double ems) {
        this.thickness = ExamUtils.emLength(ems);
        return this;
    }

    public BorderBuilder color(Color2 color) {
        this.color = color;
        return this;
    }

    public Border build() {
        return new Border(style, getThickness(), color);
    }

    //=============================================================
    // Helper Methods
    //=============================================================

    private Length getThickness() {
        // An explicit thickness wins even when the style is None, so a None border can still carry
        // a non-zero width.
        if (thickness != null) {
            return thickness;
        }
        // With no thickness given, a null or None style yields zero and any other style yields the
        // 0.5 pt default.
        if (style == null || style == BorderStyle2.None) {
            return LengthPt.zero;
        }
        return DEFAULT_THICKNESS;
    }

}

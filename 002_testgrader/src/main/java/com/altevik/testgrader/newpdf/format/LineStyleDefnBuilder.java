/*
 * Collects dash pattern, dash phase, thickness, color, join and cap settings and turns them into a
 * LineStyle on build. A fresh builder starts from an empty dash pattern, zero phase, thickness
 * 1.0, black, miter joins and butt caps. The copying constructor starts from an existing style
 * instead, so a caller can derive a variant by overriding only a few setters.
 */
package com.altevik.testgrader.newpdf.format;

/**
 * 一个LineStyle的封装构建业务逻辑
 */
public final class LineStyleDefnBuilder {

    private float[] dashPattern = new float[0];
    private float dashPhase = 0.0f;

    private double thickness = 1.0;
    private Color2 color = Color2.BLACK;
    private LineStyle.LineJoin joinStyle = LineStyle.LineJoin.MITER;
    private LineStyle.LineCap capStyle = LineStyle.LineCap.BUTT_CAP;

    public LineStyleDefnBuilder() {
    }

    public LineStyleDefnBuilder(LineStyle line) {
        dashPattern = line.getDashPattern();
        dashPhase = line.getDashPhase();

        thickness = line.getThickness();
        color = line.getColor();
        joinStyle = line.getJoinStyle();
        capStyle = line.getCapStyle();
    }

    public final LineStyleDefnBuilder pattern(float[] pattern) {
        dashPattern = pattern;
        return this;
    }

    public final LineStyleDefnBuilder phase(float phase) {
        dashPhase = phase;
        return this;
    }

    /**
     * Takes only the dash pattern and phase from line; thickness, color, join and cap keep their
     * current builder values.
     */
    public final LineStyleDefnBuilder style(LineStyle line) {
        dashPattern = line.getDashPattern();
        dashPhase = line.getDashPhase();
        return this;
    }

    /**
     * Same as style(LineStyle) applied to the border's line style, so only the dash settings
     * change.
     */
    public final LineStyleDefnBuilder style(BorderStyle2 border) {
        return style(border.getLineStyle());
    }

    public final LineStyleDefnBuilder thickness(double thickness) {
        this.thickness = thickness;
        return this;
    }

    public final LineStyleDefnBuilder color(Color2 color) {
        this.color = color;
        return this;
    }

    public final LineStyleDefnBuilder joinStyle(LineStyle.LineJoin joinStyle) {
        this.joinStyle = joinStyle;
        return this;
    }

    public final LineStyleDefnBuilder capStyle(LineStyle.LineCap capStyle) {
        this.capStyle = capStyle;
        return this;
    }

    public final LineStyle build() {
        return new LineStyle(dashPattern, dashPhase, thickness, color, joinStyle, capStyle);
    }
}

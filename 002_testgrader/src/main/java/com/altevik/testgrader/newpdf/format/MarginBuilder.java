/*
 * Accumulates one Length per side and produces a Margin from them. A side can be set from a
 * Length, a point value or an em value, singly, in vertical or horizontal pairs, or all four at
 * once. Calls apply in order, so a later call overwrites an earlier one for the same side.
 * multiply and setOwnerFormat then act on whatever four values are held at that moment.
 */
package com.altevik.testgrader.newpdf.format;

import com.altevik.testgrader.newpdf.score.ExamUtils;

public class MarginBuilder {

    private Length top;
    private Length right;
    private Length bottom;
    private Length left;

    /**
     * Starts every side at zero points, so no side is null before any setter runs.
     */
    public MarginBuilder() {
        allPt(0d);
    }

    public MarginBuilder top(Length len) {
        // Stores len.copy() rather than the caller's object; len must not be null.
        top = len.copy();
        return this;
    }

    public MarginBuilder topPt(double d) {
        top = ExamUtils.pointsLength(d);
        return this;
    }

    public MarginBuilder topEm(double n) {
        top = ExamUtils.emLength(n);
        return this;
    }

    public MarginBuilder right(Length len) {
        right = len.copy();
        return this;
    }

    public MarginBuilder rightPt(double d) {
        right = ExamUtils.pointsLength(d);
        return this;
    }

    public MarginBuilder rightEm(double n) {
        right = ExamUtils.emLength(n);
        return this;
    }

    public MarginBuilder bottom(Length len) {
        bottom = len.copy();
        return this;
    }

    public MarginBuilder bottomPt(double d) {
        bottom = ExamUtils.pointsLength(d);
        return this;
    }

    public MarginBuilder bottomEm(double n) {
        bottom = ExamUtils.emLength(n);
        return this;
    }

    public MarginBuilder left(Length len) {
        left = len.copy();
        return this;
    }

    public MarginBuilder leftPt(double d) {
        left = ExamUtils.pointsLength(d);
        return this;
    }

    public MarginBuilder leftEm(double n) {
        left = ExamUtils.emLength(n);
        return this;
    }

    /**
     * Dispatches to the matching single-side setter. Each current Side constant has a case, so the
     * default branch only guards a value outside those four.
     */
    public MarginBuilder side(Side side, Length len) {
        if (side == null) {
            throw new NullPointerException("Null side specified.");
        }
        switch (side) {
            case Top:
                return top(len);
            case Right:
                return right(len);
            case Bottom:
                return bottom(len);
            case Left:
                return left(len);
            default:
                throw new IllegalStateException("Unexpected side value specified.");
        }
    }

    public MarginBuilder vert(Length len) {
        // Both sides receive the same copied instance.
        top = bottom = len.copy();
        return this;
    }

    public MarginBuilder vertPt(double d) {
        this.top = this.bottom = ExamUtils.pointsLength(d);
        return this;
    }

    public MarginBuilder vertEm(double n) {
        this.top = this.bottom = ExamUtils.emLength(n);
        return this;
    }

    public MarginBuilder horz(Length len) {
        right = left = len.copy();
        return this;
    }

    public MarginBuilder horzPt(double d) {
        this.right = this.left = ExamUtils.pointsLength(d);
        return this;
    }

    public MarginBuilder horzEm(double n) {
        this.right = this.left = ExamUtils.emLength(n);
        return this;
    }

    public MarginBuilder all(Length len) {
        // Copies once and stores that one instance on all four sides.
        len = len.copy();
        this.left = len;
        this.bottom = len;
        this.right = len;
        this.top = len;
        return this;
    }

    public MarginBuilder allPt(double d) {
        // The four sides share this one Length instance, unlike four separate topPt-style calls.
        Length len = ExamUtils.pointsLength(d);
        this.left = len;
        this.bottom = len;
        this.right = len;
        this.top = len;
        return this;
    }

    public MarginBuilder allEm(double n) {
        Length len = ExamUtils.emLength(n);
        this.left = len;
        this.bottom = len;
        this.right = len;
        this.top = len;
        return this;
    }

    /**
     * Reads the fields of defins directly and copies each side; defins and its four sides must be
     * non-null.
     */
    public MarginBuilder all(Margin defins) {
        top = defins.top.copy();
        right = defins.right.copy();
        bottom = defins.bottom.copy();
        left = defins.left.copy();
        return this;
    }

    /**
     * Replaces each side with its scale(factor) result, assigning it back rather than relying on
     * scale to change the side in place.
     */
    public MarginBuilder multiply(double factor) {
        top = top.scale(factor);
        right = right.scale(factor);
        bottom = bottom.scale(factor);
        left = left.scale(factor);
        return this;
    }

    /**
     * Calls setFormat on each side; a shared instance from vert, horz or all receives the call
     * more than once.
     */
    public MarginBuilder setOwnerFormat(Format parent) {
        top.setFormat(parent);
        right.setFormat(parent);
        bottom.setFormat(parent);
        left.setFormat(parent);
        return this;
    }

    public Margin build() {
        // When every side is a zero length, build returns the shared Margin.zero. A single
        // non-zero side yields a new Margin holding the builder's current Length references; build
        // makes no copies of its own.
        if (ExamUtils.isZeroLength(top)
                && ExamUtils.isZeroLength(right)
                && ExamUtils.isZeroLength(bottom)
                && ExamUtils.isZeroLength(left)) return Margin.zero;
        return new Margin(top, right, bottom, left);
    }
}

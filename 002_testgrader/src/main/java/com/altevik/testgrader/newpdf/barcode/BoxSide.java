/*
 * Six distinct bit flags, one for each drawable side or midline, so any combination fits in 0..63.
 * For example, matches(5) is true for TOP and BOTTOM only.
 */
package com.altevik.testgrader.newpdf.barcode;

public enum BoxSide {
    TOP(1), //
    RIGHT(2), //
    BOTTOM(4), //
    LEFT(8), //
    HORZ(16), //
    VERT(32);
    
    private final int flag;
    
    private BoxSide(int flag) {
        this.flag = flag;
    }
    
    public final int getFlag() {
        return flag;
    }
    
    public final boolean matches(int flags) {
        return (flags & flag) != 0;
    }
}

/*
 * Accepts a detected region as a possible bar-code box only when all of these hold: its size() is
 * at least 50, its width and height fall within pixel limits that Dpi converts from the values 3.0
 * and 10.0, and it is close to square.
 */
package com.altevik.testgrader.newpdf.barcode;

import com.google.common.base.Predicate;
import com.altevik.testgrader.omr.Dpi;
import com.altevik.testgrader.omr.region.PointRegion;

import java.awt.Point;
import java.awt.Rectangle;

public final class BarCodeBoxFilter implements Predicate<PointRegion> {
    
    private final int minWidth;
    private final int maxWidth;
    
    private final int minHeight;
    private final int maxHeight;
    
    public BarCodeBoxFilter(Point dpi) {
        Dpi dpiX = new Dpi(dpi.x);
        Dpi dpiY = new Dpi(dpi.y);
        
        this.minWidth = dpiX.toPixels(3.0);
        this.maxWidth = dpiX.toPixels(10.0);
        
        this.minHeight = dpiY.toPixels(3.0);
        this.maxHeight = dpiY.toPixels(10.0);
    }
    
    @Override
    public final boolean apply(PointRegion region) {
        Rectangle bounds = region.getBounds();
        
        double w = bounds.getWidth();
        double h = bounds.getHeight();
        // Width over height must lie within 0.85 to 1.15. A 20 by 18 box gives 1.11 and passes; a
        // 20 by 16 box gives 1.25 and fails.
        double ratio = w / h;
        
        return region.size() >= 50 //
                && w >= minWidth && w <= maxWidth //
                && h >= minHeight && h <= maxHeight //
                && ratio >= 0.85 && ratio <= 1.15;
    }
    
}

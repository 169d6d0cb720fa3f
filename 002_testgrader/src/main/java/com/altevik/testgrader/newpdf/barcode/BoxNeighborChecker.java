/*
 * Holds four neighbour zones around one box. Each zone touches one side, matches the box along
 * that side, and reaches outward by a margin scaled from the box size. update must run before the
 * getters, and each update overwrites the same Rectangle objects, so a reference taken earlier
 * reflects the latest box.
 */
package com.altevik.testgrader.newpdf.barcode;

import java.awt.Rectangle;

public final class BoxNeighborChecker {
    private final Rectangle left = new Rectangle();
    private final Rectangle right = new Rectangle();
    private final Rectangle top = new Rectangle();
    private final Rectangle bottom = new Rectangle();
    
    public final void update(BarCodeBoxCandidate box) {
        Rectangle bounds = box.getBounds();
        
        int w = bounds.width;
        int h = bounds.height;
        int x = bounds.x;
        int y = bounds.y;
        int mx = x + w;
        int my = y + h;
        
        // neighbor zones reach 125% of the box size, rounded up
        int dx = (w * 5 + 3) / 4;
        // Worked the same way as dx, a height of 10 gives dy = (50 + 3) / 4 = 13, which is 12.5
        // rounded up.
        int dy = (h * 5 + 3) / 4;
        
        left.setBounds(x - dx, y, dx, h);
        right.setBounds(mx, y, dx, h);
        top.setBounds(x, y - dy, w, dy);
        bottom.setBounds(x, my, w, dy);
    }
    
    public final Rectangle getLeft() {
        return left;
    }
    
    public final Rectangle getRight() {
        return right;
    }
    
    public final Rectangle getBottom() {
        return bottom;
    }
    
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        
        sb.append("BoxNeighborChecker [");
        sb.append("left=").append(left);
        sb.append(", right=").append(right);
        sb.append(", top=").append(top);
        sb.append(", bottom=").append(bottom);
        sb.append("]");
        
        return sb.toString();
    }
}

/*
 * Wraps one detected pixel region as a possible bar-code box and caches its bounding rectangle and
 * integer center. It also carries previous and next links, which BarCodeChain.buildChains sets to
 * string neighbouring boxes into left-to-right chains.
 */
package com.altevik.testgrader.newpdf.barcode;

import com.altevik.testgrader.omr.region.PointRegion;

import java.awt.Point;
import java.awt.Rectangle;

public final class BarCodeBoxCandidate {
    private final PointRegion region;
    private final Rectangle bounds;
    private final Point center;
    
    /**
     * Null until the box is linked. linkCandidates may later reset it to null when a closer
     * neighbour takes this box's place.
     */
    private BarCodeBoxCandidate previous;
    private BarCodeBoxCandidate next;
    
    public BarCodeBoxCandidate(PointRegion region) {
        this.region = region;
        this.bounds = region.getBounds();
        // Integer division rounds the center down; bounds at x 10 with width 7 give a center x of
        // 13.
        this.center = new Point(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
    }
    
    public final PointRegion getRegion() {
        return region;
    }
    
    public final Rectangle getBounds() {
        return bounds;
    }
    
    public final Point getCenter() {
        return center;
    }
    
    public final BarCodeBoxCandidate getPrevious() {
        return previous;
    }
    
    public final void setPrevious(BarCodeBoxCandidate previous) {
        this.previous = previous;
    }
    
    public final BarCodeBoxCandidate getNext() {
        return next;
    }
    
    public final void setNext(BarCodeBoxCandidate next) {
        this.next = next;
    }
    
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        
        sb.append("BarCodeBoxCandidate [");
        sb.append("bounds=").append(bounds);
        sb.append(", center=").append(center);
        sb.append("]");
        
        return sb.toString();
    }
}

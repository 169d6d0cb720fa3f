/*
 * Groups candidate boxes into horizontal chains. buildChains sorts the candidates and links each
 * box to the nearest box found in its left or right neighbour zone, using the previous and next
 * fields. It then walks those links from each chain's first box to collect the chains. The links
 * are written into the candidates themselves, so the candidates keep them after the call.
 */
package com.altevik.testgrader.newpdf.barcode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

public class BarCodeChain {
    private final List<BarCodeBoxCandidate> candidates;
    
    public BarCodeChain(List<BarCodeBoxCandidate> candidates) {
        // Copies the list, which lets buildChains clear and reuse its buffer after each chain.
        this.candidates = new ArrayList<>(candidates);
    }
    
    public final List<BarCodeBoxCandidate> getCandidates() {
        return candidates;
    }
    
    public static List<BarCodeChain> buildChains(List<BarCodeBoxCandidate> candidates) {
        // An empty input yields an immutable empty list.
        if (candidates.isEmpty())
            return Collections.emptyList();
        
        // sort candidates by y, then x
        BarCodeBoxCandidate[] items = candidates.toArray(new BarCodeBoxCandidate[candidates.size()]);
        // Sorting by center y, then by x, lets the inner scan stop at the first box that is lower
        // than the current one and not directly beneath it.
        Arrays.sort(items, new Comparator<BarCodeBoxCandidate>() {
            @Override
            public int compare(BarCodeBoxCandidate a, BarCodeBoxCandidate b) {
                int compare = Integer.compare(a.getCenter().y, b.getCenter().y);
                if (compare != 0)
                    return compare;
                return Integer.compare(a.getCenter().x, b.getCenter().x);
            }
        });
        
        // build connections
        
        int count = items.length;
        BoxNeighborChecker checker = new BoxNeighborChecker();
        
        for (int i = 0; i < count; ++i) {
            BarCodeBoxCandidate a = items[i];
            checker.update(a);
            for (int j = i + 1; j < count; ++j) {
                BarCodeBoxCandidate b = items[j];
                
                // A box in the right zone is linked after this one, and a box in the left zone
                // before it. A box inside the bottom zone, or whose center is not below this box's
                // bottom edge, is skipped. Any other box ends the scan, because later boxes in the
                // sort order lie no higher.
                if (checker.getRight().contains(b.getCenter()))
                    linkCandidates(a, b);
                else if (checker.getLeft().contains(b.getCenter()))
                    linkCandidates(b, a);
                else if (checker.getBottom().contains(b.getCenter()) || checker.getBottom().y >= b.getCenter().y)
                    continue;
                else
                    break;
            }
        }
        
        // collect chains
        
        List<BarCodeChain> chains = new ArrayList<>();
        Set<BarCodeBoxCandidate> chainsMembers = Collections.newSetFromMap(new IdentityHashMap<BarCodeBoxCandidate, Boolean>());
        List<BarCodeBoxCandidate> buffer = new ArrayList<>(); // reused
        
        for (int i = 0; i < count; ++i) {
            BarCodeBoxCandidate head = items[i];
            if (chainsMembers.contains(head))
                continue;
            
            // Walking back from any member reaches the chain's first box, so each chain is
            // collected from its left end and single unlinked boxes become one-box chains.
            while (head.getPrevious() != null)
                head = head.getPrevious();
            
            buffer.clear();
            
            for (BarCodeBoxCandidate scan = head; scan != null; scan = scan.getNext()) {
                // Reaching a box that has already been collected means the links are inconsistent,
                // and this is reported as an IllegalStateException.
                if (chainsMembers.contains(scan))
                    throw new IllegalStateException("Invalid bar code box link connection.");
                buffer.add(scan);
                chainsMembers.add(scan);
            }
            
            chains.add(new BarCodeChain(buffer));
        }
        
        return chains;
    }
    
    private static void linkCandidates(BarCodeBoxCandidate left, BarCodeBoxCandidate right) {
        // A link is made outright when both ends are free. Otherwise it replaces the existing
        // links only if its horizontal gap is strictly smaller than both the left box's gap to its
        // current next and the right box's gap to its current previous. Example: a left box at x
        // 100 is linked to a box at x 130 (gap 30), and a free right box sits at x 115 (gap 15).
        // The new box takes over, and the box at x 130 loses its previous link. Equal gaps keep
        // the old link.
        BarCodeBoxCandidate prevRight = left.getNext();
        BarCodeBoxCandidate nextLeft = right.getPrevious();
        
        if (prevRight == null && nextLeft == null) {
            left.setNext(right);
            right.setPrevious(left);
            return;
        }
        
        if ((prevRight == null || horizontalGap(left, right) < horizontalGap(left, prevRight))
                && (nextLeft == null || horizontalGap(left, right) < horizontalGap(nextLeft, right))) {
            if (prevRight != null)
                prevRight.setPrevious(null);
            if (nextLeft != null)
                nextLeft.setNext(null);
            left.setNext(right);
            right.setPrevious(left);
        }
    }
    
    private static int horizontalGap(BarCodeBoxCandidate a, BarCodeBoxCandidate b) {
        return Math.abs(a.getCenter().x - b.getCenter().x);
    }
}

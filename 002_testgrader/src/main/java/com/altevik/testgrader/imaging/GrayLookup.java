/*
 * Maps an RGB triple to a gray level between 0 and 1 by looking up r+g+b in a precomputed table of
 * 766 entries.
 */
package com.altevik.testgrader.imaging;

import java.awt.Color;

public final class GrayLookup {

    private static final double[] table = new double[3 * 255 + 1];
    static {
        final double max = Color.WHITE.getRGB();
        for (int i = 0; i < table.length; i++) {
            // Entry i is i/765; e.g. 255,255,255 sums to 765 and gives 1.0, and 0,0,0 gives 0.0.
            // Components outside 0..255 index past the table and throw.
            table[i] =   i / (double) (3 * 255);
        }
    }

    public static double grayValue(int r, int g, int b) {
        double ret = table[r+g+b];
        return ret;

    }

}

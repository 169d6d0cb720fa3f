/*
 * Fixed two-way lookup between 64 digit slots and codes. ENCODE holds a code or -1 for each slot,
 * and the static block builds DECODE as its inverse while counting the slots that have a code into
 * VALID_COUNT.
 */
package com.altevik.testgrader.newpdf.barcode;

import java.util.Arrays;

public final class BarCodeTable {
    private static final int[] ENCODE = { //
            -1, -1, -1, 7, -1, -1, 30, 43, //
            -1, 5, -1, 26, 24, 13, 4, 0, //
            -1, -1, 31, 39, -1, -1, 33, 3, //
            10, 42, 40, 48, 16, 18, 14, 8, //
            -1, 29, -1, 17, 1, 35, 32, 46, //
            -1, 25, -1, 37, 36, 38, 44, 21, //
            2, 11, 28, 9, 19, 47, 45, 23, //
            22, 34, 41, 27, 6, 20, 12, 15, //
    };
    
    private static final int[] DECODE;
    
    public static final int VALID_COUNT;
    
    static {
        // create decoder
        DECODE = new int[64];
        // Pre-filling with -1 makes any code that no digit produces decode to -1.
        Arrays.fill(DECODE, -1);
        
        // initialize decoder
        int count = 0;
        for (int digit = 0; digit < 64; ++digit) {
            if (ENCODE[digit] != -1) {
                // Codes must be distinct for this to invert ENCODE; a repeated code would keep
                // only the higher digit.
                DECODE[ENCODE[digit]] = digit;
                ++count;
            }
        }
        
        VALID_COUNT = count;
    }
    
    /**
     * digit, and likewise code in decode, must lie in 0..63, or the array access throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int encode(int digit) {
        return ENCODE[digit];
    }
    
    public static int decode(int code) {
        return DECODE[code];
    }
}

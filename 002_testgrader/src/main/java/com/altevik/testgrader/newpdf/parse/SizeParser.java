/*
 * Reads length specs such as 12pt, 1.5in or 2em into Length values. Inches, centimetres and
 * millimetres are converted to points, em stays relative except for zero, and text with no known
 * two-letter suffix is read whole as points.
 */
package com.altevik.testgrader.newpdf.parse;

import com.altevik.testgrader.newpdf.format.Length;
import com.altevik.testgrader.newpdf.format.LengthEm;
import com.altevik.testgrader.newpdf.format.LengthPt;
import com.altevik.testgrader.newpdf.score.ExamUtils;

import lombok.SneakyThrows;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public final class SizeParser {
    
    /**
     * Units isUnit accepts; parseSize checks the same suffixes in its switch.
     */
    private static String[] units  = { "pt", "in", "cm", "mm", "em" };
    
    
    
    @SneakyThrows
    public static Length parseSize(StringToken s) {
                    String val;
                    
                    if(StringUtils.isBlank(s.getText())) {
                                throw new SpecException("Missing size/length format definition.", s);
                    }
                    
                    // Two characters or fewer cannot hold a number plus a two-letter unit, so the
                    // whole text is read as points, e.g. "12" gives 12pt.
                    if(s.getText().length() <= 2) {
                                return new LengthPt(parseNumber(s, 0));
                    }
                    
                    val = s.getText().substring(s.getText().length() - 2).toLowerCase();
                    switch(val) {
                    case "in":
                                // 72 points per inch; the mm and cm factors below are 72/25.4 and
                                // 72/2.54.
                                return new LengthPt(72.0 * parseNumber(s, 2));
                    case "mm":
                                return new LengthPt(parseNumber(s, 2) * 2.834645669291339);
                    case "cm":
                                return new LengthPt(parseNumber(s, 2) * 28.346456692913385);
                    case "em":
                                double x = parseNumber(s, 2);
                                // Zero em becomes 0pt, so a zero length is never relative.
                                return (x == 0) ? new LengthPt(0.0) : new LengthEm(x);
                    case "pt":
                                return new LengthPt(parseNumber(s, 2));
                    default:
                                        // No known suffix, so the whole text is the number in
                                        // points, e.g. "120" gives 120pt.
                                        return new LengthPt(parseNumber(s, 0));
                    }
    }
    

    public static boolean isUnit(String unit) {
        // Trims and ignores case, so " PT " counts as a unit; null does not.
        return (unit != null) && ArrayUtils.contains(units, unit.trim().toLowerCase());
    }
   
    /**
     * Parses a size, mapping tiny negative values to zero and rejecting other negative values.
     */
    public static Length parseNonNegativeSize(StringToken token) throws SpecException {
        Length x = parseSize(token);
        if(x.getRawValue() < 0) {
            // Values above -0.000001 but below zero become 0pt, e.g. -0.0000004 gives 0pt while -1
            // fails.
            if(x.getRawValue() > -0.000001) {
                return new LengthPt(0.0);
            } 
            throw new SpecException("Invalid Negative value of \"" + token.getText() + "\" is specified for size/length.", token);
        }

        return x;
    }
    
    
    
    /**
     * Parses the token text as a number after dropping the given number of trailing unit characters.
     */
    private static double parseNumber(StringToken token, int start) throws SpecException {
                    // The text minus its last start characters, e.g. "12mm" with start 2 gives
                    // "12".
                    String img = token.getText().substring(0, token.getText().length() - start);
                    return ExamUtils.parseNumber(img, token, "Invalid value of \"%s\" is specified for size/length.");
    }
    
    
}

package com.altevik.testgrader.newpdf.parse;

import com.altevik.testgrader.newpdf.format.Length;
import com.altevik.testgrader.newpdf.format.MarginBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Reads margin shorthand of one to four lengths, in the order used by CSS margins.
 */
public final class MarginParser {

    /**
     * Pattern used for splitting up tokens.
     */
    private static final Pattern WHITESPACE = Pattern.compile("\\s+");

    @SneakyThrows
    public static void parse(StringToken s, MarginBuilder builder) {
        
        if(StringUtils.isBlank(s.getText())) {
            throw new SpecException("Missing margin format definition.", s);
        }

        // A separate unit token such as "12 pt" is joined to the number before it. "12 pt 1 in" is
        // therefore two lengths, not four.
        List<StringToken> tokens = Tokenizer.split(s, WHITESPACE, false);
        List<Length> units = new ArrayList<>(tokens.size());
        for(int i = 0; i < tokens.size(); i++) {
            StringToken n = tokens.get(i);
            StringToken u = (i + 1 < tokens.size()) ? tokens.get(i + 1) : null;
        
            // A number followed by a separate unit token is joined into one size.
            if((u != null) && (SizeParser.isUnit(u.getText())) && (NumberUtils.isCreatable(n.getText()))) {
                n = new StringToken(n.getSource(), n.getText() + " " + u.getText(), n.getPos());
                i += 1;
            }

            units.add(SizeParser.parseSize(n));
        }
        
        // The count is taken after joining, so 1 gives all sides, 2 gives vertical then
        // horizontal, 3 uses the second for both right and left, and 4 sets top, right, bottom, left.
        switch(units.size()) {
        case 1:
            builder.all(units.get(0));
            break;

        case 2:
            builder.vert(units.get(0)).horz(units.get(1));
            break;

        case 3:
            builder.top(units.get(0)).right(units.get(1)).bottom(units.get(2)).left(units.get(1));
            break;

        case 4:
            builder.top(units.get(0)).right(units.get(1)).bottom(units.get(2)).left(units.get(3));    
            break;
            
        default:
            throw new SpecException("Invalid number of margin spec arguments.", s);
        }

    }

}

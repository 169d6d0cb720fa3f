/*
 * Parses a height property into a layout options builder, storing either a percentage of the
 * parent or a fixed size, together with the matching SizeType.
 */
package com.altevik.testgrader.newpdf.flex.options.property;

import com.altevik.testgrader.newpdf.flex.options.LayoutOptionsBuilder;
import com.altevik.testgrader.newpdf.flex.options.SizeType;
import com.altevik.testgrader.newpdf.formats.ObjectBuilder;
import com.altevik.testgrader.newpdf.formats.Updatable;
import com.altevik.testgrader.newpdf.parse.SizeParser;
import com.altevik.testgrader.newpdf.parse.SpecException;
import com.altevik.testgrader.newpdf.parse.StringToken;
import com.altevik.testgrader.newpdf.score.ExamUtils;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;

public class LPHeightPropertyUpdater implements Updatable {

    //=================================================================
    // Updatable Interface Methods
    //=================================================================

    @Override
    @SneakyThrows
    public void update(ObjectBuilder<?> builder, StringToken propertyName, StringToken propertyValue) {
        // A blank or empty value is rejected, and the error points at the property name because
        // the value token has nothing to show.
        if (StringUtils.isBlank(propertyValue.getText())) {
            throw new SpecException("Missing value for height.", propertyName);
        }
        LayoutOptionsBuilder lob = (LayoutOptionsBuilder) builder;
        String text = propertyValue.getText().trim();
        // A trailing percent sign marks a parent-relative height: " 50 % " trims to "50 %", loses
        // the sign and trims again to "50", which ExamUtils.parseNonNegative reads as 50.0 before
        // it is stored with RELATIVE_TO_PARENT.
        if (text.endsWith("%")) {
            text = text.substring(0, text.length() - 1).trim();
            double height = ExamUtils.parseNonNegative("height", text, propertyValue);
            lob.height(height);
            lob.heightType(SizeType.RELATIVE_TO_PARENT);
        } else {
            // Without a percent sign the whole value token, not the trimmed text, goes to
            // SizeParser, and only the numeric value of the parsed size is kept as a FIXED height.
            lob.height(SizeParser.parseSize(propertyValue).getValue());
            lob.heightType(SizeType.FIXED);
        }
    }

}

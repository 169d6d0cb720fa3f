/*
 * Turns a tag node's text into a bar-code layout box by parsing the text as a decimal integer.
 */
package com.altevik.testgrader.newpdf.barcode;

import com.altevik.testgrader.newpdf.flex.BoxFactory;
import com.altevik.testgrader.newpdf.flex.LayoutBox;
import com.altevik.testgrader.newpdf.parse.Provider;
import com.altevik.testgrader.newpdf.parse.TagNode;
import com.altevik.testgrader.newpdf.parse.ViewportInfo;
import com.altevik.testgrader.newpdf.score.ExamUtils;

import java.math.BigInteger;

public final class BarCodeBoxFactory implements BoxFactory {
    
    @Override
    public final LayoutBox createBox(TagNode<ViewportInfo> node) {
        String encoded = ExamUtils.nodeText((Provider) node);
        // Non-numeric text makes BigInteger throw NumberFormatException. A negative number parses
        // but is then rejected by BarCodeElem.
        BigInteger value = new BigInteger(encoded);
        
        return new BarCodeElem(node, value);
    }
    
}

/*
 * Turns an elem-type property into settings on a layout options builder. The value text names a
 * box type, which is looked up in the element box registry, and both the name and the factory
 * found are stored on the builder. An unknown type is reported as a spec error that points at the
 * value token.
 */
package com.altevik.testgrader.newpdf.flex.options.property;

import com.altevik.testgrader.newpdf.flex.ElemBoxRegistry;
import com.altevik.testgrader.newpdf.flex.BoxFactory;
import com.altevik.testgrader.newpdf.flex.ElemBoxType;
import com.altevik.testgrader.newpdf.flex.options.LayoutOptionsBuilder;
import com.altevik.testgrader.newpdf.formats.ObjectBuilder;
import com.altevik.testgrader.newpdf.formats.Updatable;
import com.altevik.testgrader.newpdf.parse.SpecException;
import com.altevik.testgrader.newpdf.parse.StringToken;

import lombok.SneakyThrows;

public class LPElemTypePropertyUpdater implements Updatable {

    //=================================================================
    // Updatable Interface Methods
    //=================================================================

    @Override
    @SneakyThrows
    public void update(ObjectBuilder<?> builder, StringToken propertyName, StringToken propertyValue) {
        String elemType = propertyValue.getText();
        ElemBoxType boxType = new ElemBoxType(elemType);
        BoxFactory boxFact = ElemBoxRegistry.getFactory(boxType);
        // A null factory means no factory is registered for this type, and the error is raised
        // before the builder is touched, so it keeps its earlier values.
        if (boxFact == null) {
            throw new SpecException("No builder was found for elem-type of \"" + elemType + "\"", propertyValue);
        } else {
            // The cast assumes the caller passes a LayoutOptionsBuilder; any other builder fails
            // here with ClassCastException.
            LayoutOptionsBuilder lob = (LayoutOptionsBuilder) builder;
            lob.elemType(elemType);
            lob.elemBoxBuilder(boxFact);
        }
    }

}

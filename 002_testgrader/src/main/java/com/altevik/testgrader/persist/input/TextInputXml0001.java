/*
 * Serialises a text input element as only its page path and bounds, since that is all toModel
 * needs to rebuild a TextInputElement. The nested factory converts a model element into this form
 * and is registered in InputDefnXml0001 under TextInputElement.elemType.
 */
package com.altevik.testgrader.persist.input;

import com.altevik.testgrader.model.inputs.InputElement;
import com.altevik.testgrader.model.inputs.InputElemType;
import com.altevik.testgrader.model.inputs.TextInputElement;
import com.altevik.testgrader.persist.Rectangle2DXml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class TextInputXml0001 implements InputElemXml {
    /**
     * Public so that InputDefnXml0001 can use it as the map key for this converter.
     */
    public static final InputElemType INPUT_ELEM_TYPE = TextInputElement.elemType;

    @Element
    private NodePathXml0001 nodePath;
    @Element
    private Rectangle2DXml bounds;

    /**
     * The no-argument constructor leaves both fields unset for the XML reader to fill.
     */
    public TextInputXml0001() {
    }

    public TextInputXml0001(TextInputElement textInputElem) {
        nodePath = new NodePathXml0001(textInputElem.getPage());
        bounds = new Rectangle2DXml(textInputElem.getBounds());
    }

    public static InputElemXmlBuilder factory() {
        return new ElemFactory();
    }

    final static class ElemFactory implements InputElemXmlBuilder {

        private ElemFactory() {
        }

        @Override
        public final InputElemXml fromModel(InputElement modelElem) {
            // Compared by identity against the text element type; anything else is rejected with
            // IllegalArgumentException naming the type, before the cast.
            if (modelElem.getType() != TextInputXml0001.INPUT_ELEM_TYPE) {
                throw new IllegalArgumentException(new StringBuilder("Invalid input elem type of \"")
                        .append(modelElem.getType()).append("\" is specified.")
                        .toString());
            }
            return new TextInputXml0001((TextInputElement) modelElem);
        }

    }

    @Override
    public final InputElement toModel() {
        // Only the page path and bounds are stored, so the rebuilt element is made from those two
        // values alone.
        return new TextInputElement(nodePath.toModel(), bounds.toRectangle2D());
    }

}

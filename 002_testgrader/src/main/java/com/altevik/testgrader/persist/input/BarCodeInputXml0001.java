/*
 * Converts a bar-code input element to and from its XML form: page path, bounds, decoded value and
 * a schema flag. The factory turns a model element into this form after checking its type. toModel
 * rebuilds the element through BarCodeInputBuilder.
 */
package com.altevik.testgrader.persist.input;

import com.altevik.testgrader.model.inputs.BarCodeInput;
import com.altevik.testgrader.model.inputs.BarCodeInputBuilder;
import com.altevik.testgrader.model.inputs.InputElement;
import com.altevik.testgrader.model.inputs.InputElemType;
import com.altevik.testgrader.persist.Rectangle2DXml;

import java.math.BigInteger;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class BarCodeInputXml0001 implements InputElemXml {
    /**
     * Public so that InputDefnXml0001 can register this class's factory under the bar-code element
     * type.
     */
    public static final InputElemType INPUT_ELEM_TYPE = BarCodeInput.TYPE;

    @Element
    private NodePathXml0001 nodePath;
    @Element
    private Rectangle2DXml bounds;
    /**
     * Kept as a decimal string so a BigInteger of any size round-trips exactly; for example
     * 12345678901234567890 is written as that text and parsed back to the same value.
     */
    @Element
    private String value;
    @Element
    private boolean isInputSchemaBarCode;

    /**
     * The no-argument constructor leaves every field unset for the XML reader to fill.
     */
    public BarCodeInputXml0001() {
    }

    public BarCodeInputXml0001(BarCodeInput input) {
        nodePath = new NodePathXml0001(input.getPage());
        bounds = new Rectangle2DXml(input.getBounds());
        value = input.getValue().toString();
        isInputSchemaBarCode = input.isInputSchemaBarCode();
    }

    public static InputElemXmlBuilder factory() {
        return new InputElemXmlBuilder() {
            @Override
            public final InputElemXml fromModel(InputElement modelElem) {
                // Element types are compared by identity; any type other than the bar-code type is
                // rejected with IllegalArgumentException naming it, before the cast below.
                if (modelElem.getType() != BarCodeInputXml0001.INPUT_ELEM_TYPE) {
                    throw new IllegalArgumentException(new StringBuilder("Invalid input elem type of \"")
                            .append(modelElem.getType()).append("\" is specified.")
                            .toString());
                } else {
                    return new BarCodeInputXml0001((BarCodeInput) modelElem);
                }
            }
        };
    }

    @Override
    public final InputElement toModel() {
        // Fails with NumberFormatException if the stored value is not a valid decimal integer.
        return new BarCodeInputBuilder().setPage(nodePath.toModel())
                                        .setBounds(bounds.toRectangle2D())
                                        .setValue(new BigInteger(value))
                                        .setInputSchemaBarCode(isInputSchemaBarCode)
                                        .build();
    }
}

/*
 * Serialises an ID-boxes input: page path, bounds, number of boxes and box size. buildIdBoxesInput
 * returns the typed IdBoxesInput, which MultiChoiceTableInputXml0001 needs for its optional ID
 * boxes. toModel returns the same object as a general input element.
 */
package com.altevik.testgrader.persist.input;

import com.altevik.testgrader.model.inputs.IdBoxesInput;
import com.altevik.testgrader.model.inputs.IdBoxesInputBuilder;
import com.altevik.testgrader.model.inputs.InputElement;
import com.altevik.testgrader.model.inputs.InputElemType;
import com.altevik.testgrader.persist.Rectangle2DXml;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class IdBoxesInputXml0001 implements InputElemXml {
    private static final InputElemType INPUT_ELEM_TYPE = IdBoxesInput.TYPE;
    
    @Element
    private NodePathXml0001 nodePath;
    @Element
    private Rectangle2DXml  bounds;
    @Element
    private int numBoxes;
    @Element
    private double boxSize;
    
    /**
     * The no-argument constructor leaves the fields at their defaults for the XML reader to fill.
     */
    public IdBoxesInputXml0001() {
    }
    
    public IdBoxesInputXml0001(IdBoxesInput idboxes) {
        nodePath = new NodePathXml0001(idboxes.getPage());
        bounds = new Rectangle2DXml(idboxes.getBounds());
        numBoxes = idboxes.getNumBoxes();
        boxSize = idboxes.getBoxSize();
    }
    
    public final IdBoxesInput buildIdBoxesInput() {
        // Each stored field goes back through IdBoxesInputBuilder unchanged, so numBoxes and
        // boxSize are restored exactly as written.
        return new IdBoxesInputBuilder().setPage(nodePath.toModel())
                                        .setBounds(bounds.toRectangle2D())
                                        .setNumBoxes(numBoxes)
                                        .setBoxSize(boxSize)
                                        .build();
    }
    
    @Override
    public final InputElement toModel() {
        return buildIdBoxesInput();
    }
}

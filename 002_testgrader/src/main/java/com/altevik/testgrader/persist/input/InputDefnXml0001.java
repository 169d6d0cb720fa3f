/*
 * Serialises one input definition: page width and height, a bar-code value, and its input elements
 * in their original order. A static map picks the XML converter for each element type when saving.
 * On load, each XML element converts itself back and is added to an InputDefnBuilder in stored
 * order. An element type with no entry in the map makes saving fail.
 */
package com.altevik.testgrader.persist.input;

import com.google.common.collect.Lists;
import com.altevik.testgrader.model.PageSize;
import com.altevik.testgrader.model.inputs.InputDefn;
import com.altevik.testgrader.model.inputs.InputDefnBuilder;
import com.altevik.testgrader.model.inputs.InputElement;
import com.altevik.testgrader.model.inputs.InputElemType;
import com.altevik.testgrader.ui.dialog.MessageBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class InputDefnXml0001 {
    /**
     * Filled once in the static initialiser and only read after that; ID_TABLE and ANSWER_TABLE
     * share the multiple-choice converter, so the map has four entries backed by three converter
     * classes.
     */
    private static Map<InputElemType, InputElemXmlBuilder> xmlElemBuildersMap;
    static {
        Map<InputElemType, InputElemXmlBuilder> map = new HashMap<>();
        map.put(TextInputXml0001.INPUT_ELEM_TYPE, TextInputXml0001.factory());
        map.put(BarCodeInputXml0001.INPUT_ELEM_TYPE, BarCodeInputXml0001.factory());
        map.put(InputElemType.ID_TABLE, MultiChoiceTableInputXml0001.factory());
        map.put(InputElemType.ANSWER_TABLE, MultiChoiceTableInputXml0001.factory());
        xmlElemBuildersMap = map;
    }

    @Element
    private double pageWidth;
    @Element
    private double pageHeight;
    @Element
    private int barCodeValue;
    @ElementList
    private List<InputElemXml> inputElems;

    /**
     * Starts with an empty element list so the object is usable before the XML reader fills it.
     */
    public InputDefnXml0001() {
        inputElems = Lists.newArrayList();
    }

    public InputDefnXml0001(InputDefn inputDefn) {
        inputElems = Lists.newArrayList();
        pageWidth = inputDefn.getPageSize().getWidth();
        pageHeight = inputDefn.getPageSize().getHeight();
        barCodeValue = inputDefn.getBarCodeValue();
        for (InputElement modelElem : inputDefn.getElems()) {
            InputElemType type = modelElem.getType();
            InputElemXmlBuilder builder = xmlElemBuildersMap.get(type);
            // An element type missing from the map aborts the whole conversion with
            // IllegalArgumentException naming the type; elements converted so far are not kept,
            // because the constructor throws.
            if (builder == null) {
                throw new IllegalArgumentException(new MessageBuilder()
                    .append("No xml elem builder is found for the input elem type of: ")
                    .appendQuoted(type.toString())
                    .append(".")
                    .build());
            }
            // The chosen converter checks the type again and does the cast to the concrete model
            // class.
            InputElemXml xmlElem = builder.fromModel(modelElem);
            inputElems.add(xmlElem);
        }
    }

    public final InputDefn toModel() {
        InputDefnBuilder builder = new InputDefnBuilder();
        // Width and height are stored as separate doubles and joined back into a PageSize here.
        builder.setPageSize(new PageSize(pageWidth, pageHeight));
        builder.setBarCodeValue(barCodeValue);
        for (InputElemXml xmlElem : inputElems) {
            // Each element restores itself through its own toModel, so the concrete type read from
            // XML decides which model class is built.
            InputElement modelElem = xmlElem.toModel();
            builder.addElem(modelElem);
        }
        return builder.build();
    }
}

/*
 * Serialises a list of input definitions by wrapping each one in an InputDefnXml0001. toModelList
 * converts them back in the same order into a plain list of InputDefn.
 */
package com.altevik.testgrader.persist.input;

import com.altevik.testgrader.model.inputs.InputDefn;
import com.altevik.testgrader.model.inputs.InputDefnList;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class InputDefnListXml0001 {
    @ElementList
    private List<InputDefnXml0001> inputDefns;
    
    /**
     * Starts with an empty list so the object is usable before the XML reader fills it.
     */
    public InputDefnListXml0001() {
        inputDefns = new ArrayList<>();
    }
    
    public InputDefnListXml0001(InputDefnList inputDefnList) {
        inputDefns = new ArrayList<>();
        for (InputDefn defn : inputDefnList.getDefns()) {
            inputDefns.add(new InputDefnXml0001(defn));
        }
    }
    
    public final List<InputDefn> toModelList() {
        // A new list is built on each call; an empty stored list gives an empty result.
        List<InputDefn> result = new ArrayList<>();
        for (InputDefnXml0001 defn : inputDefns) {
            result.add(defn.toModel());
        }
        return result;
    }
}

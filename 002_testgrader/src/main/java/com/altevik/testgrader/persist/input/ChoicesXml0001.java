/*
 * Serialises the choice labels of a multiple-choice table as a list of strings, and rebuilds them
 * as a TextInput holding those values in the same order.
 */
package com.altevik.testgrader.persist.input;

import com.altevik.testgrader.model.inputs.TextInput;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class ChoicesXml0001 {
    @ElementList
    private List<String> choices;
    
    public ChoicesXml0001() {
        choices = new ArrayList<>();
    }
    
    public ChoicesXml0001(TextInput textInput) {
        choices = new ArrayList<>();
        // A null TextInput, or one with no values, is stored as an empty list, so it is read back
        // as a TextInput with zero values, not as null.
        if (textInput == null || ArrayUtils.isEmpty(textInput.getValues())) return;
        choices.addAll(Arrays.asList(textInput.getValues()));
    }
    
    public final TextInput toModel() {
    	String[] values = new String[choices.size()];
    	choices.toArray(values);
        return new TextInput(values);
    }
}

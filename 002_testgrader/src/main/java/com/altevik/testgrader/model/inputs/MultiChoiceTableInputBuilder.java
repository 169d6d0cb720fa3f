/*
 * Collects the constructor arguments of a MultiChoiceTableInput through chained setters, each of
 * which stores its value and returns this builder. build passes the current values straight to the
 * constructor without checks, so unset references arrive as null and unset sizes as 0.0. build can
 * be called more than once, and every instance it produces shares the same arrays that were handed
 * to setQuestions and setParts.
 */
package com.altevik.testgrader.model.inputs;

import com.altevik.testgrader.newpdf.parse.QualifiedName;

public final class MultiChoiceTableInputBuilder {
    private QualifiedName nodePath;
    private TextInput choices;
    private QuestionRef[] questions;
    
    private double circleSize;
    private double horzSpacing;
    private double vertSpacing;
    
    private InputElemType inputElemType;
    private IdBoxesInput idBoxesInput;
    private BubbleTableInput[] parts;
    
    public final MultiChoiceTableInputBuilder setNodePath(QualifiedName nodePath) {
        this.nodePath = nodePath;
        return this;
    }
    
    public final MultiChoiceTableInputBuilder setChoices(TextInput choices) {
        this.choices = choices;
        return this;
    }
    
    public final MultiChoiceTableInputBuilder setQuestions(QuestionRef[] questions) {
        this.questions = questions;
        return this;
    }
    
    public final MultiChoiceTableInputBuilder setCircleSize(double circleSize) {
        this.circleSize = circleSize;
        return this;
    }
    
    public final MultiChoiceTableInputBuilder setHorzSpacing(double horzSpacing) {
        this.horzSpacing = horzSpacing;
        return this;
    }
    
    public final MultiChoiceTableInputBuilder setVertSpacing(double vertSpacing) {
        this.vertSpacing = vertSpacing;
        return this;
    }
    
    public final MultiChoiceTableInputBuilder setInputElemType(InputElemType inputElemType) {
        this.inputElemType = inputElemType;
        return this;
    }
    
    public final MultiChoiceTableInputBuilder setIdBoxesInput(IdBoxesInput idBoxesInput) {
        this.idBoxesInput = idBoxesInput;
        return this;
    }
    
    public final MultiChoiceTableInputBuilder setParts(BubbleTableInput[] parts) {
        this.parts = parts;
        return this;
    }
    
    /**
     * Arguments go in the constructor's order. The three doubles must stay as circle size, then
     * horizontal spacing, then vertical spacing, because a swap would still compile.
     */
    public final MultiChoiceTableInput build() {
        return new MultiChoiceTableInput(nodePath, choices, questions, //
                circleSize, horzSpacing, vertSpacing, inputElemType, //
                idBoxesInput, parts);
    }
    
}

/*
 * Serialises a multiple-choice table input, used for both ID tables and answer tables. It stores
 * the page path, the element type name, the choice labels, the question references, circle size,
 * horizontal and vertical spacing, optional ID boxes, and the bubble-table parts. Each nested part
 * has its own XML class, and toModel converts each of them back and passes the results to
 * MultiChoiceTableInputBuilder. ElemFactory is the converter that InputDefnXml0001 registers for
 * both table types.
 */
package com.altevik.testgrader.persist.input;

import com.altevik.testgrader.model.inputs.BubbleTableInput;
import com.altevik.testgrader.model.inputs.InputElement;
import com.altevik.testgrader.model.inputs.InputElemType;
import com.altevik.testgrader.model.inputs.MultiChoiceTableInput;
import com.altevik.testgrader.model.inputs.MultiChoiceTableInputBuilder;
import com.altevik.testgrader.model.inputs.QuestionRef;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class MultiChoiceTableInputXml0001 implements InputElemXml {

    @Element
    private NodePathXml0001 nodePath;
    /**
     * Stored as the enum constant's name, for example ANSWER_TABLE, so one class can hold either
     * table type.
     */
    @Element
    private String inputElemType;
    @Element
    private ChoicesXml0001 choices;
    @ElementList
    private List<QuestionXml0001> questions;
    @Element
    private double circleSize;
    @Element
    private double horzSpacing;
    @Element
    private double vertSpacing;
    /**
     * Optional in the XML, so tables saved without ID boxes still load, with the field left null.
     */
    @Element(required = false)
    private IdBoxesInputXml0001 idBoxesInput;
    @ElementList
    private List<BubbleTableInputXml0001> bubbleTableInputs;

    /**
     * Both lists start empty so the object is usable before the XML reader fills it.
     */
    public MultiChoiceTableInputXml0001() {
        questions = new ArrayList<>();
        bubbleTableInputs = new ArrayList<>();
    }

    public MultiChoiceTableInputXml0001(
            MultiChoiceTableInput multiChoiceTableInput) {
        questions = new ArrayList<>();
        bubbleTableInputs = new ArrayList<>();

        nodePath = new NodePathXml0001(multiChoiceTableInput.getPage());
        inputElemType = multiChoiceTableInput.getType().name();
        choices = new ChoicesXml0001(multiChoiceTableInput.getChoices());
        for (QuestionRef questionRef : multiChoiceTableInput.getQuestions()) {
            questions.add(new QuestionXml0001(questionRef));
        }
        circleSize = multiChoiceTableInput.getCircleSize();
        horzSpacing = multiChoiceTableInput.getHorzSpacing();
        vertSpacing = multiChoiceTableInput.getVertSpacing();
        // ID boxes are written only when the table reports that it has them and actually holds an
        // ID-boxes input; otherwise the element is left out.
        idBoxesInput = (!multiChoiceTableInput.hasIdBoxes() || multiChoiceTableInput.getIdBoxesInput() == null) ? null : new IdBoxesInputXml0001(multiChoiceTableInput.getIdBoxesInput());
        // Parts are kept in their model order, and toModel rebuilds the array in that same order.
        for (BubbleTableInput bubbleTableInput : multiChoiceTableInput.getParts()) {
            bubbleTableInputs.add(new BubbleTableInputXml0001(bubbleTableInput));
        }
    }

    @Override
    public final InputElement toModel() {
        // Arrays are sized from the stored lists, so empty lists give empty arrays rather than
        // null.
        QuestionRef[] modelQuestions = new QuestionRef[questions.size()];
        for (int i = 0; i < modelQuestions.length; ++i) {
            modelQuestions[i] = questions.get(i).toModel();
        }

        BubbleTableInput[] modelBubbleTableInputs = new BubbleTableInput[bubbleTableInputs.size()];
        for (int i = 0; i < modelBubbleTableInputs.length; ++i) {
            modelBubbleTableInputs[i] = bubbleTableInputs.get(i).toModel();
        }

        // InputElemType.valueOf throws IllegalArgumentException if the stored name matches no
        // constant.
        return new MultiChoiceTableInputBuilder().setNodePath(nodePath.toModel())
                                                 .setInputElemType(InputElemType.valueOf(inputElemType))
                                                 .setChoices(choices.toModel())
                                                 .setQuestions(modelQuestions)
                                                 .setCircleSize(circleSize)
                                                 .setHorzSpacing(horzSpacing)
                                                 .setVertSpacing(vertSpacing)
                                                 .setIdBoxesInput(idBoxesInput == null ? null : idBoxesInput.buildIdBoxesInput())
                                                 .setParts(modelBubbleTableInputs)
                                                 .build();
    }

    /**
     * Returns a new, stateless converter on each call; InputDefnXml0001 calls it once for each of
     * the two table types.
     */
    public static InputElemXmlBuilder factory() {
        return new ElemFactory();
    }

    static final class ElemFactory implements InputElemXmlBuilder {

        private ElemFactory() {
        }

        @Override
        public final InputElemXml fromModel(InputElement modelElem) {
            // Only the two table types are accepted, so the cast below is reached only for those;
            // any other type raises IllegalArgumentException naming it.
            if (modelElem.getType() != InputElemType.ID_TABLE && modelElem.getType() != InputElemType.ANSWER_TABLE) {
                throw new IllegalArgumentException(new StringBuilder("Invalid input elem type of \"")
                        .append(modelElem.getType()).append("\" is specified.")
                        .toString());
            }
            return new MultiChoiceTableInputXml0001((MultiChoiceTableInput) modelElem);
        }

    }

}

/*
 * Serialises one bubble-table part of a multiple-choice table: the question numbers it holds, as
 * plain integers, and its inner and outer bounds. It is stored inside MultiChoiceTableInputXml0001
 * rather than as a standalone input element. toModel rebuilds the part through
 * BubbleTableInputBuilder.
 */
package com.altevik.testgrader.persist.input;

import com.altevik.testgrader.model.inputs.BubbleTableInput;
import com.altevik.testgrader.model.inputs.BubbleTableInputBuilder;
import com.altevik.testgrader.model.inputs.QuestionNumber;
import com.altevik.testgrader.persist.Rectangle2DXml;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class BubbleTableInputXml0001 {

    @ElementList
    private List<Integer> questionNums;
    @Element
    private Rectangle2DXml innerBounds;
    @Element
    private Rectangle2DXml outerBounds;

    /**
     * The list starts empty so the object is usable before the XML reader fills it.
     */
    public BubbleTableInputXml0001() {
        questionNums = new ArrayList<>();
    }

    public BubbleTableInputXml0001(BubbleTableInput input) {
        questionNums = new ArrayList<>();
        // A null input leaves the question list empty and both bounds unset.
        if (input == null) return;
        for (QuestionNumber num : input.getQuestionNums()) {
            // Only the integer value of each QuestionNumber is kept, in the same order.
            questionNums.add(num.getValue());
        }
        innerBounds = new Rectangle2DXml(input.getInnerBounds());
        outerBounds = new Rectangle2DXml(input.getOuterBounds());
    }

    public final BubbleTableInput toModel() {
        // Wraps each stored integer back into a QuestionNumber, keeping positions; for example [3,
        // 4, 5] gives three numbers in that order.
        QuestionNumber[] quesNums = new QuestionNumber[questionNums.size()];
        for (int i = 0; i < quesNums.length; ++i) {
            quesNums[i] = new QuestionNumber(questionNums.get(i));
        }

        return new BubbleTableInputBuilder().setQuestionNums(quesNums)
                                            .setInnerBounds(innerBounds.toRectangle2D())
                                            .setOuterBounds(outerBounds.toRectangle2D())
                                            .build();
    }
    
}

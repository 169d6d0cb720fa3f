/*
 * Converts one AnswerKey2 to and from an XML element that holds its index, its answer texts and
 * two flags. The AnswerKey2 constructor fills the fields for writing, the no-argument constructor
 * lets Simple XML fill them when reading, and toModel rebuilds the key through AnswerKeyBuilder.
 */
package com.altevik.testgrader.persist;

import com.altevik.testgrader.model.AnswerKey2;
import com.altevik.testgrader.model.AnswerKeyBuilder;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class AnswerKeyXml0001
{
    @Element private int qNum;
    @ElementList private List<String> answers;
    @Element private boolean isIgnore;
    @Element private boolean isMultiCircle;

    public AnswerKeyXml0001() {}

    public AnswerKeyXml0001(AnswerKey2 answerKey) {
        qNum = answerKey.getIndex();
        // The texts are copied into a new ArrayList when the element is built, so later changes to
        // the key's list do not reach this element.
        answers = new ArrayList<String>(answerKey.getAnswerTexts());
        isIgnore = answerKey.isIgnore();
        isMultiCircle = answerKey.isMultiCircle();
    }

    public final AnswerKey2 toModel() {
        return new AnswerKeyBuilder()
            .setQuestionNumber(qNum)
            .addAnswerList(answers)
            .setIgnore(isIgnore)
            .setMultiCircle(isMultiCircle)
            .build();
    }
}

/*
 * Serialises a question reference as its question number and the flag returned by isPrimary, and
 * rebuilds it from those two values.
 */
package com.altevik.testgrader.persist.input;

import com.altevik.testgrader.model.inputs.QuestionNumber;
import com.altevik.testgrader.model.inputs.QuestionRef;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class QuestionXml0001 {

    @Element
    private int questionNum;
    @Element
    private boolean isSingleChoice;

    public QuestionXml0001()  {
    }

    public QuestionXml0001(QuestionRef questionRef) {
        questionNum = questionRef.getNumber().getValue();
        // The isPrimary flag is stored under the isSingleChoice element; for example question 7
        // with the flag set is written as 7 and true, and read back the same way.
        isSingleChoice = questionRef.isPrimary();
    }

    public final QuestionRef toModel() {
        return new QuestionRef(new QuestionNumber(questionNum), isSingleChoice);
    }

}

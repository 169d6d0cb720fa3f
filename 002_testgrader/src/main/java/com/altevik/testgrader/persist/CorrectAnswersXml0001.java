/*
 * Stores a whole AnswerKeyList as a list of AnswerKeyXml0001 elements, one per key in the list's
 * iteration order. On reading, each key is rebuilt and placed into a CorrectAnswersBuilder at the
 * slot given by its own index.
 */
package com.altevik.testgrader.persist;

import com.altevik.testgrader.model.AnswerKey2;
import com.altevik.testgrader.model.AnswerKeyList;
import com.altevik.testgrader.model.CorrectAnswersBuilder;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class CorrectAnswersXml0001
{
    @ElementList private List<AnswerKeyXml0001> answerKeys;

    public CorrectAnswersXml0001() {}

    public CorrectAnswersXml0001(AnswerKeyList model) {
        answerKeys = new ArrayList<AnswerKeyXml0001>();
        for(AnswerKey2 key : model)
            answerKeys.add(new AnswerKeyXml0001(key));
    }

    /**
     * Returns null, not an empty list, when nothing was stored. For example, a list saved with
     * zero keys reads back as null.
     */
    public final AnswerKeyList toModel() {
        if(answerKeys == null || answerKeys.isEmpty())
            return null;
        else {
            CorrectAnswersBuilder correctAnswersBuilder = new CorrectAnswersBuilder();
            for(AnswerKeyXml0001 key : answerKeys) {
                AnswerKey2 model = key.toModel();
                // The slot comes from the rebuilt key's getIndex(), not from list position. Keys
                // saved with indexes 3 and then 1 land in slots 3 and 1. A second key with the
                // same index is copied onto the same slot.
                correctAnswersBuilder.keyAt(model.getIndex()).copyFrom(model);
            }

            return correctAnswersBuilder.build();
        }
    }
}

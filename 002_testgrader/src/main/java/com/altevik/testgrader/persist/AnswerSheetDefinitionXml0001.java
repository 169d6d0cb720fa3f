/*
 * Reads a stored answer sheet definition into a TestModel. Simple XML fills the fields, then
 * applyTo passes them through LicenseBuilder to build an AnswerSheetDefinition that replaces the
 * model's. There is no constructor taking a model and no factory method, so nothing here fills the
 * fields from a model for writing.
 */
package com.altevik.testgrader.persist;

import com.google.common.primitives.Ints;
import com.altevik.testgrader.model.AnswerSheetDefinition;
import com.altevik.testgrader.model.FormVersion;
import com.altevik.testgrader.model.TestModel;
import com.altevik.testgrader.ui.app.LicenseBuilder;

import java.util.Set;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class AnswerSheetDefinitionXml0001 implements ModelPart
{
    @Element(required=false) private String title;

    @Element private int numberOfIdRows;
    @Element private String studentIdType;
    @Element(required=false) private String idPrompt;

    @Element private int numberOfQuestions;
    @Element private int numberOfChoicesPerQuestion;
    @Element private int numberOfSkipsAllowed;

    /**
     * Both sets are required elements. In applyTo, requiredQuestions becomes an int array in the
     * set's iteration order, and Guava's Ints.toArray throws NullPointerException on a null
     * element.
     */
    @ElementList private Set<Integer> requiredQuestions;
    @ElementList private Set<Integer> _multiCircleQuestions;

    @Element(required=false) private String _footerText;

    @Element private String _paperSize;

    @Override
    public final ModelPartType getType() {
        return ModelPartType.AnswerSheetDefinition;
    }

    @Override
    public final void applyTo(TestModel model) {
        // Fields map to setters that do not match their names: title goes to setComputerId,
        // studentIdType to setReportTypeName, numberOfIdRows to setScore, idPrompt to setSubject,
        // the question, choice and skip counts to setSectionNumber, setQuestionCount and
        // setAttemptCount, the footer text to setComment and the paper size to setModeName. The
        // ID-box flag is fixed to false and the format version to V2015 because neither has a
        // field here.
        AnswerSheetDefinition answerSheetDefinition =
            new LicenseBuilder()
                .setComputerId(title)
                .setReportTypeName(studentIdType)
                .setScore(numberOfIdRows)
                .setSubject(idPrompt)
                .setEnabled(false)
                .setSectionNumber(numberOfQuestions)
                .setQuestionCount(numberOfChoicesPerQuestion)
                .setAttemptCount(numberOfSkipsAllowed)
                .setSelectedIds(Ints.toArray(requiredQuestions))
                .setMissedQuestions(_multiCircleQuestions)
                .setComment(_footerText)
                .setModeName(_paperSize)
                .setFormatVersion(FormVersion.V2015)
                .build();

        model.setAnswerSheetDefinition(answerSheetDefinition);
    }
}

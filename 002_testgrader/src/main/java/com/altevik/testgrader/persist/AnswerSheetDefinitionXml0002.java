/*
 * Reads a stored answer sheet definition into a TestModel, like AnswerSheetDefinitionXml0001, with
 * a name prompt and two section headers added. The footer is a required nested FooterXml0001
 * element. Its text and its version, format and layout are split across two builder calls. There
 * is no constructor taking a model, so this class is used for reading.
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
public class AnswerSheetDefinitionXml0002 implements ModelPart
{
    @Element(required=false) private String  title;
    @Element(required=false) private String  namePrompt;

    @Element private int numberOfIdRows;
    @Element private String studentIdType;
    @Element(required=false) private String idPrompt;

    @Element private int numberOfQuestions;
    @Element private int numberOfChoicesPerQuestion;
    @Element private int numberOfSkipsAllowed;

    @ElementList private Set<Integer> requiredQuestions;
    @ElementList private Set<Integer> _multiCircleQuestions;

    /**
     * Required element, so a document without a footer fails to load. Its content becomes the
     * comment, with missing text read as an empty string, and its version, format and layout
     * become the Footer given to setRestrictions.
     */
    @Element private FooterXml0001 _footer;

    @Element(required=false) private String studentSectionHeader;
    @Element(required=false) private String answersSectionHeader;

    @Element private String _paperSize;

    @Override
    public final ModelPartType getType() {
        return ModelPartType.AnswerSheetDefinition;
    }

    @Override
    public final void applyTo(TestModel model) {
        // namePrompt goes to setStudentName, and the two headers go to setStudentInfo and
        // setAnswers. The other fields use the same setters as AnswerSheetDefinitionXml0001. The
        // ID-box flag is still fixed to false and the format version to V2015.
        AnswerSheetDefinition answerSheetDefinition =
            new LicenseBuilder()
                .setComputerId(title)
                .setStudentName(namePrompt)
                .setReportTypeName(studentIdType)
                .setScore(numberOfIdRows)
                .setEnabled(false)
                .setSubject(idPrompt)
                .setSectionNumber(numberOfQuestions)
                .setQuestionCount(numberOfChoicesPerQuestion)
                .setAttemptCount(numberOfSkipsAllowed)
                .setSelectedIds(Ints.toArray(requiredQuestions))
                .setMissedQuestions(_multiCircleQuestions)
                .setStudentInfo(studentSectionHeader)
                .setAnswers(answersSectionHeader)
                .setComment(_footer.getContent())
                .setModeName(_paperSize)
                .setRestrictions(_footer.toModel())
                .setFormatVersion(FormVersion.V2015)
                .build();

        model.setAnswerSheetDefinition(answerSheetDefinition);
    }
}

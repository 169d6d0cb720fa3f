/*
 * Reads a stored answer sheet definition that can carry an ID-box flag, an optional
 * format-and-layout element, a layout manager version name and an optional list of input
 * definitions. applyTo maps the fields onto a LicenseBuilder and adds any inputs to the builder's
 * list before building. It then replaces the model's definition. The footer here is plain text
 * rather than a nested element.
 */
package com.altevik.testgrader.persist;

import com.google.common.primitives.Ints;
import com.altevik.testgrader.model.TestModel;
import com.altevik.testgrader.persist.input.InputDefnListXml0001;
import com.altevik.testgrader.ui.app.LicenseBuilder;

import java.util.Set;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class AnswerSheetDefinitionXml0003 implements ModelPart
{
    @Element(required=false) private String  title;
    @Element(required=false) private String  namePrompt;

    @Element private int numberOfIdRows;
    @Element private String studentIdType;
    /**
     * A Boolean rather than a boolean, so an absent element stays null instead of failing the
     * read.
     */
    @Element(required=false) private Boolean isUseIdBoxes;
    @Element(required=false) private String idPrompt;

    @Element private int numberOfQuestions;
    @Element private int numberOfChoicesPerQuestion;
    @Element private int numberOfSkipsAllowed;

    @ElementList private Set<Integer> requiredQuestions;
    @ElementList private Set<Integer> _multiCircleQuestions;

    @Element(required=false) private String _footer;

    @Element(required=false) private String studentSectionHeader;
    @Element(required=false) private String answersSectionHeader;

    @Element private String _paperSize;

    /**
     * Both are optional. A missing format-and-layout element passes null to setRestrictions, and a
     * missing version name passes null to setFormatVersionName.
     */
    @Element(required=false) private FormatAndLayoutXml0001 _formatAndLayout;
    @Element(required=false) private String layoutManagerVersion;

    @Element(required=false) private InputDefnListXml0001 inputDefnList;

    @Override
    public final ModelPartType getType() {
        return ModelPartType.AnswerSheetDefinition;
    }

    @Override
    public final void applyTo(TestModel model) {
        // The builder is kept in a variable rather than built inline, because the input
        // definitions must be added to getInputs() before build() is called. _footer now goes
        // straight to setComment as a string.
        LicenseBuilder builder =
            new LicenseBuilder()
                .setComputerId(title)
                .setStudentName(namePrompt)
                .setReportTypeName(studentIdType)
                .setScore(numberOfIdRows)
                .setEnabled((isUseIdBoxes != null)  //a missing value counts as false
                    ? isUseIdBoxes : false)
                .setSubject(idPrompt)
                .setSectionNumber(numberOfQuestions)
                .setQuestionCount(numberOfChoicesPerQuestion)
                .setAttemptCount(numberOfSkipsAllowed)
                .setSelectedIds(Ints.toArray(requiredQuestions))
                .setMissedQuestions(_multiCircleQuestions)
                .setStudentInfo(studentSectionHeader)
                .setAnswers(answersSectionHeader)
                .setComment(_footer)
                .setModeName(_paperSize)
                .setRestrictions(_formatAndLayout == null ? null : _formatAndLayout.toModel())
                .setFormatVersionName(layoutManagerVersion);

        // Without an inputDefnList element, the builder's inputs are left as the builder created
        // them.
        if(inputDefnList != null)
            builder.getInputs().addAll(inputDefnList.toModelList());

        model.setAnswerSheetDefinition(builder.build());
    }
}

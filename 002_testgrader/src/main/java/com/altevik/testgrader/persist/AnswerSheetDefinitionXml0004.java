/*
 * Saves and restores a model's answer sheet definition in both directions. The TestModel
 * constructor copies the definition into fields, storing its enums by name() and leaving empty or
 * absent optional parts as null so they are omitted. buildModel reverses this through
 * LicenseBuilder, and applyTo installs its result on the model. factory() supplies instances for
 * writing.
 */
package com.altevik.testgrader.persist;

import com.altevik.testgrader.model.AnswerSheetDefinition;
import com.altevik.testgrader.model.TestModel;
import com.altevik.testgrader.persist.input.InputDefnListXml0001;
import com.altevik.testgrader.ui.app.LicenseBuilder;

import java.util.Set;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class AnswerSheetDefinitionXml0004 implements ModelPart
{
    @Element(required=false) private String        title;
    @Element(required=false) private String        namePrompt;

    @Element                 private int         numIdRows;
    @Element                 private String      idType;
    @Element(required=false) private Boolean     isUseIdBoxes;
    @Element(required=false) private String      idPrompt;

    @Element                 private int         numQuestions;
    @Element                 private int         numChoicesPerQuestion;
    @Element                 private int         numSkipsAllowed;

    @ElementList             private Set<Integer>   requiredQuestions;
    @ElementList             private Set<Integer>   multiCircleQuestions;

    @Element(required=false) private String      footer;

    @Element(required=false) private String      studentSectionHeader;

    @Element(required=false) private String      answersSectionHeader;

    @Element                 private String      paperSize;

    @Element(required=false) private FormatAndLayoutXml0001   formatAndLayout;
    @Element(required=false) private String                   layoutManagerVersion;

    @Element(required=false) private InputDefnListXml0001 inputDefnList;

    /**
     * Used by Simple XML when reading.
     */
    public AnswerSheetDefinitionXml0004() {}

    /**
     * Writing path. The ID type, paper size and layout manager version are stored as enum names,
     * and buildModel hands those strings back to setReportTypeName, setModeName and
     * setFormatVersionName.
     */
    public AnswerSheetDefinitionXml0004(TestModel model) {
        AnswerSheetDefinition definition = model.getAnswerSheetDefinition();

        title = definition.getTitle();
        namePrompt = definition.getNamePrompt();
        numIdRows = definition.getNumberOfIdRows();
        idType = definition.getIdType().name();
        isUseIdBoxes = definition.isUseIdBoxes();
        idPrompt = definition.getIdPrompt();
        numQuestions = definition.getNumberOfQuestions();
        numChoicesPerQuestion = definition.getNumberOfChoices();
        numSkipsAllowed = definition.getNumberOfSkips();
        // The sets are assigned as the definition returns them, with no copy made here.
        requiredQuestions = definition.getRequiredQuestions();
        multiCircleQuestions = definition.getMultiCircleQuestions();
        studentSectionHeader = definition.getStudentSectionHeader();
        answersSectionHeader = definition.getAnswersSectionHeader();
        footer = definition.getFooter();
        paperSize = definition.getPaperSize().name();
        // A null format-and-layout leaves the optional element out. buildModel then sees null and
        // passes null to setRestrictions, so the absence survives a save and load.
        formatAndLayout = (definition.getFormatAndLayout() == null)
            ? null
            : new FormatAndLayoutXml0001(definition.getFormatAndLayout());
        layoutManagerVersion = definition.getLmVersion().name();
        // An empty input list is written as no element. For example, zero inputs are saved as a
        // missing inputDefnList, which reads back as null, and buildModel then skips the addAll,
        // so the definition again has no added inputs.
        inputDefnList = definition.getInputDefnList().isEmpty()
            ? null
            : new InputDefnListXml0001(definition.getInputDefnList());
    }

    @Override
    public final ModelPartType getType() {
        return ModelPartType.AnswerSheetDefinition;
    }

    @Override
    public final void applyTo(TestModel model) {
        // Replaces the model's definition. buildModel is public so a definition can also be built
        // without installing it.
        model.setAnswerSheetDefinition(buildModel());
    }

    public final AnswerSheetDefinition buildModel() {
        // Same setter mapping as AnswerSheetDefinitionXml0003, except setSelectedIds receives the
        // Set itself rather than an int array.
        LicenseBuilder builder =
            new LicenseBuilder()
                .setComputerId(title)
                .setStudentName(namePrompt)
                .setReportTypeName(idType)
                .setScore(numIdRows)
                .setEnabled((isUseIdBoxes != null)  //a missing value counts as false
                    ? isUseIdBoxes : false)
                .setSubject(idPrompt)
                .setSectionNumber(numQuestions)
                .setQuestionCount(numChoicesPerQuestion)
                .setAttemptCount(numSkipsAllowed)
                .setSelectedIds(requiredQuestions)
                .setMissedQuestions(multiCircleQuestions)
                .setStudentInfo(studentSectionHeader)
                .setAnswers(answersSectionHeader)
                .setComment(footer)
                .setModeName(paperSize)
                .setRestrictions(formatAndLayout == null ? null : formatAndLayout.toModel())
                .setFormatVersionName(layoutManagerVersion);

        if(inputDefnList != null)
            builder.getInputs().addAll(inputDefnList.toModelList());

        return builder.build();
    }

    /**
     * The returned factory's create reads the given model through the writing constructor.
     */
    public static ModelPartFactory factory() {
        return new ModelPartFactory()
        {
            @Override
            public final ModelPart create(TestModel model) {
                return new AnswerSheetDefinitionXml0004(model);
            }
        };
    }
}

/*
 * Saves and restores a model's GraderSheet. The TestModel constructor copies its scoring answers,
 * ignored questions, page layout, bonus columns and any answer keys into XML wrappers. applyTo
 * builds a new GraderSheet from them and replaces the model's. factory() supplies instances for
 * writing.
 */
package com.altevik.testgrader.persist;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.altevik.testgrader.model.AnswerKeySet;
import com.altevik.testgrader.model.BonusColumn;
import com.altevik.testgrader.model.GraderSheet;
import com.altevik.testgrader.model.TestModel;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

@Root
public class GradingInfoXml0001 implements ModelPart
{
    @Element(required=false)        private String _id;

    /**
     * Integer keys to strings, written from a HashMap copy of the scoring answers.
     */
    @ElementMap                     private Map<Integer, String> _additionalCorrectAnswers;
    @ElementList                    private Set<Integer>         _questionsToIgnore;

    @Element                        private ScoringDefinitionXml0001 _scoringDefinition;

    @ElementList                    private List<BonusColumnXml0001>             _bonusColumns;

    @Element(required=false)        private CorrectAnswersXml0001 correctAnswers;

    public GradingInfoXml0001() { }

    /**
     * getScoring().getAnswers() is copied into _additionalCorrectAnswers, getBonusQuestions() is
     * stored as _questionsToIgnore, and getPageLayout() is wrapped in ScoringDefinitionXml0001.
     */
    public GradingInfoXml0001(TestModel model) {
        GraderSheet gradingInfo = model.getGradingInfo();

        _id = gradingInfo.getId();
        _additionalCorrectAnswers = Maps.newHashMap(gradingInfo.getScoring().getAnswers());
        _questionsToIgnore = gradingInfo.getBonusQuestions();
        _scoringDefinition = new ScoringDefinitionXml0001(gradingInfo.getPageLayout());

        List<BonusColumn> bonusColumns = gradingInfo.getBonusColumns();
        // No bonus columns stores an immutable empty list. Otherwise there is one
        // BonusColumnXml0001 per column, in order.
        if(bonusColumns.isEmpty())
            _bonusColumns = Collections.emptyList();
        else {
            _bonusColumns = Lists.newArrayListWithCapacity(bonusColumns.size());
            for(BonusColumn column : bonusColumns)
                _bonusColumns.add(new BonusColumnXml0001(column));
        }

        // Answer keys are written only when non-null. An empty AnswerKeyList is still written, but
        // CorrectAnswersXml0001.toModel returns null for it, so it comes back through
        // setAnswerKeys(null).
        if(gradingInfo.getAnswerKeys() != null)
            correctAnswers = new CorrectAnswersXml0001(gradingInfo.getAnswerKeys());
    }

    @Override
    public final ModelPartType getType() {
        return ModelPartType.GradingInfo;
    }

    @Override
    public final void applyTo(TestModel model) {
        // A new GraderSheet replaces the model's grading info entirely. This differs from
        // AnswerSheetsXml0001, which adds into the existing registry.
        GraderSheet gradingInfo = new GraderSheet();

        gradingInfo.setId(_id);

        // The reverse of the writing mapping: the answer map goes to setScoring, the ignored
        // questions to setBonusQuestions and the scoring definition to setPageLayout.
        gradingInfo.setScoring(new AnswerKeySet(_additionalCorrectAnswers));
        gradingInfo.setBonusQuestions(_questionsToIgnore);
        gradingInfo.setPageLayout(_scoringDefinition.toScoringDefinition());

        // A typed immutable empty list is used when no columns were stored.
        if(_bonusColumns.isEmpty())
            gradingInfo.setBonusColumns(Collections.<BonusColumn>emptyList());
        else {
            List<BonusColumn> bonusColumns = Lists.newArrayListWithCapacity(_bonusColumns.size());
            for(BonusColumnXml0001 column : _bonusColumns)
                bonusColumns.add(column.toModel());
            gradingInfo.setBonusColumns(bonusColumns);
        }

        // A missing correctAnswers element leaves the new sheet's answer keys unset.
        if(correctAnswers != null)
            gradingInfo.setAnswerKeys(correctAnswers.toModel());

        model.setGradingInfo(gradingInfo);
    }

    /**
     * The returned factory's create reads the given model's grading info through the TestModel
     * constructor.
     */
    public static ModelPartFactory factory() {
        return new ModelPartFactory()
        {
            @Override
            public final ModelPart create(TestModel model) {
                return new GradingInfoXml0001(model);
            }
        };
    }
}

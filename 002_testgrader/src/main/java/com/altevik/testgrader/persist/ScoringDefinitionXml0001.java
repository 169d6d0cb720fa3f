/*
 * Saves a scorer definition as its scoring-mode name plus a list of question groups, each with a
 * group end, a value and a skip count. Saving records every group, whatever the mode. Loading
 * parses the mode name with valueOf; for UNIFORM_100_PCT it ignores the stored groups and returns
 * a default ScorerDefinition. For every other mode it rebuilds the groups in stored order.
 */
package com.altevik.testgrader.persist;

import com.google.common.collect.Lists;
import com.altevik.testgrader.grading.ScoringMode;
import com.altevik.testgrader.model.ScoreGroup;
import com.altevik.testgrader.model.ScorerDefinition;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class ScoringDefinitionXml0001 {
    @Element
    private String _type;

    // list of question end numbers and value for the question groups.
    @ElementList
    private List<QuestionGroupForScoringXml> _groups;

    public ScoringDefinitionXml0001() {
    }

    public ScoringDefinitionXml0001(ScorerDefinition scoringDefinition) {
        _type = scoringDefinition.getScorerType().name();
        List<ScoreGroup> questionGroups = scoringDefinition.getGroups();
        _groups = Lists.newArrayListWithCapacity(questionGroups.size());
        for (ScoreGroup g : questionGroups) {
            _groups.add(new QuestionGroupForScoringXml(g));
        }
    }

    public final ScorerDefinition toScoringDefinition() {
        // A stored name that matches no ScoringMode constant makes valueOf throw an
        // IllegalArgumentException.
        ScoringMode mode = ScoringMode.valueOf(_type);
        if (mode == ScoringMode.UNIFORM_100_PCT) {
            return new ScorerDefinition();
        }

        List<ScoreGroup> groups = Lists.newArrayListWithCapacity(_groups.size());
        for (QuestionGroupForScoringXml g : _groups) {
            groups.add(g.toQuestionGroup());
        }
        return new ScorerDefinition(mode, groups);
    }

    @Root
    public static class QuestionGroupForScoringXml {
        @Element
        private int _groupEnd;

        @Element
        private double _value;

        @Element
        private int _numSkips;

        public QuestionGroupForScoringXml() {
        }

        public QuestionGroupForScoringXml(ScoreGroup questionGroup) {
            _groupEnd = questionGroup.getGroupEnd();
            _value = questionGroup.getValue();
            _numSkips = questionGroup.getNumSkips();
        }

        /**
         * Each group converts one to one; for example, a group saved with end 10, value 2.0 and 1
         * skip comes back as ScoreGroup(10, 2.0, 1).
         */
        public final ScoreGroup toQuestionGroup() {
            return new ScoreGroup(_groupEnd, _value, _numSkips);
        }
    }
}

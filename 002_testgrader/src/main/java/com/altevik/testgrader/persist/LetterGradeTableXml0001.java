/*
 * Converts a test's letter-grade table to and from a list of letter and percent pairs that the
 * Simple XML framework can write. The model constructor copies each column of the grade table into
 * a LetterGradeXml, keeping column order. applyTo rebuilds a GradeScale from the stored entries in
 * that same order and replaces the model's table with it.
 */
package com.altevik.testgrader.persist;

import com.google.common.collect.Lists;
import com.altevik.testgrader.model.GradeScale;
import com.altevik.testgrader.model.LetterGrade;
import com.altevik.testgrader.model.TestModel;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class LetterGradeTableXml0001 implements ModelPart {
    @ElementList
    private List<LetterGradeXml> _grades = Lists.newArrayList();

    public LetterGradeTableXml0001() {
    }

    public LetterGradeTableXml0001(TestModel model) {
        for (LetterGrade grade : model.getLetterGradeTable().getColumns()) {
            _grades.add(new LetterGradeXml(grade));
        }
    }

    @Override
    public final ModelPartType getType() {
        return ModelPartType.LetterGradeTable;
    }

    @Override
    public final void applyTo(TestModel model) {
        List<LetterGrade> letterGrades = Lists.newArrayList();
        for (LetterGradeXml g : _grades) {
            letterGrades.add(g.toLetterGrade());
        }
        model.setLetterGradeTable(new GradeScale(letterGrades));

    }

    /**
     * ModelXml registers this factory so that saving creates this part from the current model. It
     * never returns null, so the letter-grade table is written on every save.
     */
    public static ModelPartFactory builder() {
        return new ModelPartFactory() {
            @Override
            public final ModelPart create(TestModel model) {
                return new LetterGradeTableXml0001(model);
            }

        };
    }

    @Root
    public static class LetterGradeXml {
        @Element
        private String _letterGrade;
        @Element
        private double _pct;

        public LetterGradeXml() {
        }

        public LetterGradeXml(LetterGrade grade) {
            _letterGrade = grade.getLetter();
            _pct = grade.getPercent();
        }

        public final LetterGrade toLetterGrade() {
            LetterGrade grade = new LetterGrade(_letterGrade, _pct);
            return grade;
        }
    }
}

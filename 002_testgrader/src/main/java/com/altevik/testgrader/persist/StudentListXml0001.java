/*
 * Saves the class list as a map of strings to strings and rebuilds a StudentList from it on load.
 * Saving copies the model's student map into a HashMap, so entries are written in HashMap
 * iteration order. applyTo adds each entry with StudentList.add and then replaces the model's
 * class list. The factory always produces this part.
 */
package com.altevik.testgrader.persist;

import com.google.common.collect.Maps;
import com.altevik.testgrader.model.StudentList;
import com.altevik.testgrader.model.TestModel;

import java.util.Map;

import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Root;

@Root
public class StudentListXml0001 implements ModelPart {
    @ElementMap
    Map<String, String> _students;

    public StudentListXml0001() {
    }

    public StudentListXml0001(TestModel model) {
        _students = Maps.newHashMap(model.getClassList().getStudents());
    }

    @Override
    public final ModelPartType getType() {
        return ModelPartType.StudentList;
    }

    @Override
    public final void applyTo(TestModel model) {
        StudentList s = new StudentList();
        for (Map.Entry<String, String> e : _students.entrySet()) {
            s.add(e.getKey(), e.getValue());
        }
        model.setClassList(s);
    }

    public static ModelPartFactory builder() {
        return new ModelPartFactory() {
            @Override
            public final ModelPart create(TestModel model) {
                return new StudentListXml0001(model);
            }
        };
    }
}

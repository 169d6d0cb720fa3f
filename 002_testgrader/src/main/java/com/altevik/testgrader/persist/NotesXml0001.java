/*
 * Stores the model's notes as an optional XML element and restores them on load. The factory
 * always creates this part, and applyTo turns a missing or null element into an empty string, so a
 * loaded model never gets null notes from it.
 */
package com.altevik.testgrader.persist;

import com.google.common.base.Strings;
import com.altevik.testgrader.model.TestModel;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root
public class NotesXml0001 implements ModelPart {

    @Element(required = false)
    private String _notes;

    public NotesXml0001() {
    }

    public NotesXml0001(TestModel model) {
        _notes = model.getNotes();
    }

    @Override
    public final ModelPartType getType() {
        return ModelPartType.Notes;
    }

    @Override
    public final void applyTo(TestModel model) {
        model.setNotes(Strings.nullToEmpty(_notes));
    }

    public static ModelPartFactory builder() {
        return new ModelPartFactory() {
            @Override
            public final ModelPart create(TestModel model) {
                return new NotesXml0001(model);
            }
        };
    }
}

/*
 * Top-level XML document for a saved test, holding a file type string, a format version and a list
 * of model parts. Saving runs every registered factory over the model in registration order and
 * keeps only the non-null parts. Loading applies the stored parts, in stored order, to a new
 * TestModel and logs at debug level any part types that never appeared.
 */
package com.altevik.testgrader.persist;

import com.google.common.collect.Lists;
import com.altevik.testgrader.model.TestModel;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Root
public class ModelXml {

    static final Logger log = LoggerFactory.getLogger(ModelXml.class);

    private static final String FILE_TYPE_STR = "GRADE YOUR TEST";
    private static final String FILE_VERSION = "1.0004";

    private static final List<ModelPartFactory> partsBuilders;

    @Element
    private String _fileTypeStr;
    @Element
    private String _fileVersion;

    static {
        // The order of this list sets the order in which parts are written, and so also the order
        // in which applyTo runs on load.
        partsBuilders = new ArrayList<>();

        //
        // required parts
        //
        partsBuilders.add(AnswerSheetDefinitionXml0004.factory());
        partsBuilders.add(AnswerSheetsXml0001.factory());
        partsBuilders.add(GradingInfoXml0001.factory());
        partsBuilders.add(LetterGradeTableXml0001.builder());
        partsBuilders.add(StudentListXml0001.builder());

        //
        // optional parts
        //
        partsBuilders.add(PrintoutOptionsXml0001.builder());
        partsBuilders.add(NotesXml0001.builder());
    }


    @ElementList
    private List<ModelPart> _modelParts = Lists.newArrayList();

    public ModelXml() {
    }

    public ModelXml(TestModel model) {
        _fileTypeStr = FILE_TYPE_STR;
        _fileVersion = FILE_VERSION;
        for (ModelPartFactory f : partsBuilders) {
            ModelPart p = f.create(model);
            if (p != null) {
                _modelParts.add(p);
            }
        }
    }

    /**
     * Missing part types are only logged; a file without, for example, a letter-grade table still
     * loads, and this method leaves that part of the new TestModel unset.
     */
    public final TestModel buildModel2() {
        EnumSet<ModelPartType> allPartTypes = EnumSet.allOf(ModelPartType.class);

        TestModel result = new TestModel();

        for (ModelPart p: _modelParts) {
            p.applyTo(result);
            allPartTypes.remove(p.getType());
        }

        if (!allPartTypes.isEmpty()) {
            log.debug("There are missing model parts in buildModel(): {}.", allPartTypes);
        }

        return result;
    }

}

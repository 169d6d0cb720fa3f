/*
 * Saves and restores every graded sheet in a model's AnswerSheetRegistry along with the registry's
 * question limit. For writing, the registry constructor wraps each GradedSheet in an
 * AnswerSheetXml, which wraps the sheet's errors in AnswerSheetErrorPersist and its ID boxes in
 * IdBoxXml0001. For reading, applyTo sets the limit and adds each sheet rebuilt by
 * AnswerSheetXml.toModel, which rebuilds errors and boxes the same way. Manual sources, missing ID
 * boxes and a zero bar code each get a stored form that toModel maps back.
 */
package com.altevik.testgrader.persist;

import com.google.common.collect.Lists;
import com.altevik.testgrader.model.AnswerSheet;
import com.altevik.testgrader.model.AnswerSheetError;
import com.altevik.testgrader.model.AnswerSheetRegistry;
import com.altevik.testgrader.model.AnswerSheetSource;
import com.altevik.testgrader.model.GradedSheet;
import com.altevik.testgrader.model.IdBox;
import com.altevik.testgrader.model.IdBoxes;
import com.altevik.testgrader.model.IdBoxesBuilder;
import com.altevik.testgrader.model.SheetLocation;
import com.altevik.testgrader.model.SheetLocationKind;
import com.altevik.testgrader.model.TestModel;
import com.altevik.testgrader.ui.AnswerSheetBuilder;
import com.altevik.testgrader.ui.app.time.ClockCheck;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root
public class AnswerSheetsXml0001 implements ModelPart
{
    /**
     * One sheet error. The error's enums are stored by name, and its location is split into a kind
     * name and an index.
     */
    @Root
    public static class AnswerSheetErrorPersist
    {
        @Element(required=false) private String errorType;

        @Element                 private String _inputElementType;
        @Element                 private int    _inputElementIndex;

        @Element                 private int     _row;
        @Element                 private String  _error;
        @Element(required=false) private String  _severity;
        @Element                 private boolean _checked;

        public AnswerSheetErrorPersist() { }

        public AnswerSheetErrorPersist(AnswerSheetError error) {
            errorType = error.getType().name();
            _inputElementType = error.getId().getKind().name();
            _inputElementIndex = error.getId().getIndex();
            _row = error.getRow();
            _error = error.getError();
            _severity = error.getSeverity().name();
            _checked = error.isChecked();
        }

        /**
         * Rebuilds the error through ClockCheck: _row goes to setCode, _error to setMessage and
         * _checked to setDismissable, while type and severity are passed as strings.
         * SheetLocationKind.valueOf throws IllegalArgumentException if the stored kind name
         * matches no constant.
         */
        public final AnswerSheetError toModel() {
            return new ClockCheck()
                .setType(errorType)
                .setSource(
                    SheetLocation.of(
                        SheetLocationKind.valueOf(_inputElementType),
                        _inputElementIndex))
                .setCode(_row)
                .setMessage(_error)
                .setSeverity(_severity)
                .setDismissable(_checked)
                .build();
        }
    }

    @Root
    public static class AnswerSheetXml
    {
        /**
         * Marker path for sheets entered by hand. Because toModel compares with File.equals, any
         * stored source path equal to "entered-manually" is read back as a manual sheet with no
         * file.
         */
        private static final File MANUAL_ENTRY = new File("entered-manually");

        @Element    private String _id;
        @ElementArray private String[] _answers;

        @Element(required=false) private String _studentName;
        @ElementArray (required=false) private IdBoxXml0001[] idBoxes;

        @Element private File _sourceFile;

        @Element    private int _pageNo;

        @ElementList private List<AnswerSheetErrorPersist> _errors;

        @Element(required=false) private Integer formBarCodeValue;

        public AnswerSheetXml() {}

        public AnswerSheetXml(GradedSheet sheet) {
            AnswerSheet model = sheet.getAnswerSheet();

            _id = model.getId();
            _answers = model.getAnswers();
            _studentName = model.getStudentName();
            idBoxes = toIdBoxes(model.getIdBoxes());
            // Manual sources are written as MANUAL_ENTRY instead of getFile(), since _sourceFile
            // is a required element. toModel maps the marker back to a null file.
            _sourceFile = model.getSource().isManual()
                ? MANUAL_ENTRY
                : model.getSource().getFile();
            _pageNo = model.getSource().getPageNo();
            setErrors(model.getErrors());
            // A bar code of 0 is written as no element. For example, 0 is saved as a missing
            // formBarCodeValue and read back as null, while 1234 is saved and read back as 1234.
            // Either value is then handed to setFormBarCodeIfPresent.
            formBarCodeValue = model.getFormBarCodeValue() == 0
                ? null
                : model.getFormBarCodeValue();
        }

        public final GradedSheet toModel() {
            AnswerSheetBuilder builder =
                new AnswerSheetBuilder().setId(_id).setAnswers(_answers).setStudentName(_studentName);

            // This local shadows the field, which is why the field is reached as this.idBoxes. It
            // stays null when no boxes were stored.
            IdBoxes idBoxes = null;

            // ArrayUtils.isEmpty is true for both null and zero length, so it covers the missing
            // element that toIdBoxes leaves when there are no boxes.
            if(!ArrayUtils.isEmpty(this.idBoxes)) {
                IdBox[] idBoxArray = new IdBox[this.idBoxes.length];
                for(int i = 0; i < this.idBoxes.length; i++)
                    idBoxArray[i] = this.idBoxes[i].toModel();

                idBoxes = new IdBoxesBuilder().setBoxes(idBoxArray).build();
            }

            builder.setIdBoxes(idBoxes);

            builder.setSource(new AnswerSheetSource(_sourceFile.equals(MANUAL_ENTRY) ? null : _sourceFile, _pageNo));

            // With no errors stored, an immutable empty list is used. The loop below adds nothing
            // in that case, so nothing is ever added to that list.
            List<AnswerSheetError> errors =
                _errors.isEmpty()
                    ? Collections.emptyList()
                    : Lists.newArrayListWithCapacity(_errors.size());

            for(AnswerSheetErrorPersist error : _errors)
                errors.add(error.toModel());

            builder.addErrors(errors);

            builder.setFormBarCodeIfPresent(formBarCodeValue);

            return builder.build();
        }

        /**
         * Mirrors toModel's error handling: no errors keeps the immutable empty list, and
         * otherwise each error gets one AnswerSheetErrorPersist, in the model's order.
         */
        private void setErrors(List<AnswerSheetError> errors) {
            if(errors.isEmpty())
                _errors = Collections.emptyList();
            else {
                _errors = Lists.newArrayListWithCapacity(errors.size());
                for(AnswerSheetError error : errors)
                    _errors.add(new AnswerSheetErrorPersist(error));
            }
        }

        /**
         * Returns null for a null or empty box set so that the optional element is left out.
         * Otherwise it returns one IdBoxXml0001 per box, in the same order.
         */
        private static IdBoxXml0001[] toIdBoxes(IdBoxes idBoxes) {
            if(idBoxes == null || ArrayUtils.isEmpty(idBoxes.getIdBoxes()))
                return null;
            else {
                IdBoxXml0001[] idBoxesArray = new IdBoxXml0001[idBoxes.getIdBoxes().length];
                for(int i = 0; i < idBoxes.getIdBoxes().length; i++)
                    idBoxesArray[i] = new IdBoxXml0001(idBoxes.getIdBoxes()[i]);

                return idBoxesArray;
            }
        }
    }

    /**
     * Initialised here so that the registry constructor can add to it directly.
     */
    @ElementList private List<AnswerSheetXml> _answerSheets = Lists.newArrayList();
    @Element                  private int _numberOfQuestions;

    public AnswerSheetsXml0001() { }

    public AnswerSheetsXml0001(TestModel model) {
        this(model.getAnswerSheets());
    }

    /**
     * Sheets are stored in the order getSheets returns them.
     */
    public AnswerSheetsXml0001(AnswerSheetRegistry registry) {
        for(GradedSheet sheet : registry.getSheets())
            _answerSheets.add(new AnswerSheetXml(sheet));

        _numberOfQuestions = registry.getQuestionLimit();
    }

    @Override
    public final ModelPartType getType() {
        return ModelPartType.AnswerSheets;
    }

    /**
     * Adds into the model's existing registry without clearing it first. The question limit is set
     * before any sheet is added.
     */
    @Override
    public final void applyTo(TestModel model) {
        AnswerSheetRegistry registry = model.getAnswerSheets();

        registry.setQuestionLimit(_numberOfQuestions);

        for(AnswerSheetXml sheet : _answerSheets)
            registry.add(sheet.toModel());
    }

    /**
     * The returned factory's create reads the given model's registry through the TestModel
     * constructor.
     */
    public static ModelPartFactory factory() {
        return new ModelPartFactory()
        {
            @Override
            public final ModelPart create(TestModel model) {
                return new AnswerSheetsXml0001(model);
            }
        };
    }
}

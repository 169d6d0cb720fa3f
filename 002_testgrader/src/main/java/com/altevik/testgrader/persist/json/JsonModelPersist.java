/*
 * Reads and writes the test model as JSON through one shared Gson instance, always going through
 * ModelXml: load parses a ModelXml and calls buildModel2 to get the TestModel, and save wraps the
 * model in a new ModelXml before writing it. Images are not stored in the JSON but in a "content"
 * directory beside the JSON file. Gson is set up with two RuntimeTypeAdapterFactory instances, so
 * fields declared as ModelPart or InputElemXml keep their concrete subclass across a save and
 * load. Checked I/O exceptions from the JSON methods escape unchecked through @SneakyThrows.
 */
package com.altevik.testgrader.persist.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory;
import com.altevik.testgrader.model.TestModel;
import com.altevik.testgrader.persist.AnswerSheetDefinitionXml0004;
import com.altevik.testgrader.persist.AnswerSheetsXml0001;
import com.altevik.testgrader.persist.GradingInfoXml0001;
import com.altevik.testgrader.persist.LetterGradeTableXml0001;
import com.altevik.testgrader.persist.ModelPart;
import com.altevik.testgrader.persist.ModelXml;
import com.altevik.testgrader.persist.NotesXml0001;
import com.altevik.testgrader.persist.PrintoutOptionsXml0001;
import com.altevik.testgrader.persist.StudentListXml0001;
import com.altevik.testgrader.persist.images.AnswerImages;
import com.altevik.testgrader.persist.images.IdBoxesImage;
import com.altevik.testgrader.persist.images.NameImage;
import com.altevik.testgrader.persist.input.BarCodeInputXml0001;
import com.altevik.testgrader.persist.input.IdBoxesInputXml0001;
import com.altevik.testgrader.persist.input.InputElemXml;
import com.altevik.testgrader.persist.input.MultiChoiceTableInputXml0001;
import com.altevik.testgrader.persist.input.TextInputXml0001;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import lombok.SneakyThrows;

/**
 * JSON persistence for the test model.
 */
public class JsonModelPersist {

    /**
     * Built once when the class loads; Gson instances are thread-safe, so every static method
     * shares this one.
     */
    private static final Gson gson = buildGson();

    /**
     * FileReader uses the platform default charset, and try-with-resources closes the reader even
     * when parsing or buildModel2 throws.
     */
    @SneakyThrows
    public static TestModel load(final File jsonFile) {
        try (FileReader reader = new FileReader(jsonFile)) {
            //noinspection UnnecessaryLocalVariable
            final TestModel model = gson.fromJson(reader, ModelXml.class)
                    .buildModel2();
            return model;
        }
    }

    @SneakyThrows
    public static void save(final File jsonFile,
                            final TestModel model)  {
        // The ModelXml is built before the FileWriter opens, so a failure while converting the
        // model leaves an existing file untouched; opening the writer truncates it.
        ModelXml modelXml = new ModelXml(model);
        try (FileWriter writer = new FileWriter(jsonFile)) {
            gson.toJson(modelXml, writer);
        }
    }

    /**
     * Serialises any object with the same configured Gson, so a registered ModelPart or
     * InputElemXml subclass gets its "type" label just as in save.
     */
    @SneakyThrows
    public static void saveAsModelObject(File jsonFile, Object modelObject) {
        try (FileWriter writer = new FileWriter(jsonFile)) {
            gson.toJson(modelObject, writer);
        }
    }

    public static void loadNameImageFiles(final TestModel model,
                                          final File jsonFile) {
        // Only name images are read here, from "content" beside the JSON file; if jsonFile has no
        // parent path, the File(null, child) constructor resolves "content" against the working
        // directory.
        AnswerImages.readImagesFrom(model, new File(jsonFile.getParentFile(),
                        "content"), new NameImage());
    }

    public static void saveImageFiles(final TestModel model,
                                       final File jsonFile)
            throws IOException
    {
        // Both image kinds go into the same directory, and unlike the JSON methods this declares
        // its IOException.
        File contentDir = new File(jsonFile.getParentFile(), "content");
        AnswerImages.writeImagesTo(model, contentDir, new NameImage());
        AnswerImages.writeImagesTo(model, contentDir, new IdBoxesImage());
    }

    private static Gson buildGson() {
        // Each factory governs only its own base type; all other types use Gson's default
        // reflection.
        return new GsonBuilder()
                .registerTypeAdapterFactory(buildIModelPartFactory())
                .registerTypeAdapterFactory(buildInputElemXmlFactory())
                .create();
    }

    /**
     * Each part is written with a "type" property holding the label given here, and on reading
     * that label selects the class. Renaming a label stops existing files from loading, and
     * pointing a label at another versioned class changes which class reads older files. A
     * subclass missing from this list cannot be written or read.
     */
    private static RuntimeTypeAdapterFactory<ModelPart> buildIModelPartFactory() {
        return RuntimeTypeAdapterFactory
                .of(ModelPart.class, "type")
                .registerSubtype(AnswerSheetDefinitionXml0004.class,
                        "AnswerSheetDefinition")
                .registerSubtype(AnswerSheetsXml0001.class,
                        "AnswerSheets")
                .registerSubtype(GradingInfoXml0001.class,
                        "GradingInfo")
                .registerSubtype(LetterGradeTableXml0001.class,
                        "LetterGradeTable")
                .registerSubtype(StudentListXml0001.class,
                        "StudentList")
                .registerSubtype(PrintoutOptionsXml0001.class,
                        "PrintoutOptions")
                .registerSubtype(NotesXml0001.class,
                        "Notes");
    }

    /**
     * Uses the same "type" property scheme for input elements, such as a text input written with
     * type "TextInput".
     */
    private static RuntimeTypeAdapterFactory<InputElemXml> buildInputElemXmlFactory() {
        return RuntimeTypeAdapterFactory
                .of(InputElemXml.class, "type")
                .registerSubtype(TextInputXml0001.class,
                        "TextInput")
                .registerSubtype(BarCodeInputXml0001.class,
                        "BarCodeInput")
                .registerSubtype(MultiChoiceTableInputXml0001.class,
                        "MultiChoiceTableInput")
                .registerSubtype(IdBoxesInputXml0001.class,
                        "IdBoxesInput");
    }
}

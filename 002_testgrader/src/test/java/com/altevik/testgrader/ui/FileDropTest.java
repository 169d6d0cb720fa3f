/*
 * Drives FileDropHandler through the drop target found on the shell from MainShellFixture. A drop
 * event is built by reflection and passed straight to each drop listener. Dropped image and PDF
 * files must be posted on the event bus as a FileListHolder, which this test receives through its
 * Subscribe method. A dropped .gyt exam must replace the current model, its file and the window
 * title.
 */
package com.altevik.testgrader.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.model.TestModel;
import com.altevik.testgrader.persist.ModelFiles;
import com.altevik.testgrader.ui.events.EventBusProvider;
import com.altevik.testgrader.ui.events.FileListHolder;
import com.google.common.eventbus.Subscribe;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileDropTest {

    /**
     * One shell serves the whole class, created before all tests and disposed after them.
     */
    private static Shell shell;
    /**
     * Files received from the event bus, in the order they were posted, filled by listenToFiles.
     */
    private final List<File> posted = new ArrayList<>();

    @BeforeAll
    static void createHandler() throws Exception {
        shell = MainShellFixture.install();
        // The instance is not kept. The drop method later reaches it through the drop target
        // stored under DND.DROP_TARGET_KEY in the shell's data.
        new FileDropHandler();
    }

    @AfterAll
    static void dispose() {
        shell.dispose();
    }

    @Subscribe
    public void listenToFiles(FileListHolder holder) {
        posted.addAll(holder.getFiles());
    }

    @Test
    void droppedExamOpensAndImagesGoToLoadTab(@TempDir Path tmp) throws Exception {
        File exam = tmp.resolve("dropped.gyt").toFile();
        TestModel model = new TestModel();
        model.setNotes("dropped exam");
        // The exam is saved with a marker note so its model can be told apart from the blank model
        // loaded before the drop.
        ModelFiles.save(exam, model);
        File image = tmp.resolve("scan.png").toFile();
        ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", image);
        File scanPdf = tmp.resolve("scan.pdf").toFile();
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage());
            document.save(scanPdf);
        }
        // Replaces the current model with a fresh one that has no file, so the file, notes and
        // title checks can only pass because of the drop.
        ModelController.replaceModel(new TestModel(), null);
        // Registered only for this test and unregistered in finally, so later posts do not reach
        // this instance.
        EventBusProvider.getEventBus().register(this);
        try {
            drop(image.getPath(), scanPdf.getPath());
            // Both scan files must arrive in the order they were dropped.
            assertEquals(Arrays.asList(image, scanPdf), posted);

            drop(exam.getPath());
            // The model's file is compared as an absolute path.
            assertEquals(exam.getAbsoluteFile(), ModelController.getFile());
            assertEquals("dropped exam", ModelController.getModel().getNotes());
            assertEquals("dropped.gyt - Quiz Scorer Studio", shell.getText());
        } finally {
            EventBusProvider.getEventBus().unregister(this);
        }
    }

    /** Hands the files to the drop listener of the shell, as a drop from a file manager does. */
    private static void drop(String... files) throws Exception {
        // DNDEvent and the DropTargetEvent constructor that takes it are not public, so both are
        // reached by reflection. The DNDEvent is filled with the target widget, the first file
        // transfer type and the path array.
        DropTarget target = (DropTarget) shell.getData(DND.DROP_TARGET_KEY);
        Class<?> dndEventClass = Class.forName("org.eclipse.swt.dnd.DNDEvent");
        Constructor<?> dndEventConstructor = dndEventClass.getDeclaredConstructor();
        dndEventConstructor.setAccessible(true);
        Object dndEvent = dndEventConstructor.newInstance();
        setField(dndEvent, "widget", target);
        setField(dndEvent, "dataType", FileTransfer.getInstance().getSupportedTypes()[0]);
        setField(dndEvent, "data", files);
        Constructor<DropTargetEvent> constructor = DropTargetEvent.class.getDeclaredConstructor(dndEventClass);
        constructor.setAccessible(true);
        DropTargetEvent event = constructor.newInstance(dndEvent);
        // Every drop listener on the target receives the same event, with no dragEnter or dragOver
        // call first.
        for (DropTargetListener listener : target.getDropListeners()) {
            listener.drop(event);
        }
    }

    /**
     * Walks up the superclass chain until some class declares the field. For a name that no class
     * declares, getSuperclass eventually returns null and the next lookup throws a
     * NullPointerException.
     */
    private static void setField(Object object, String name, Object value) throws Exception {
        Class<?> type = object.getClass();
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                field.set(object, value);
                return;
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
            }
        }
    }
}

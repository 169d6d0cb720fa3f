/*
 * Holds the current TestModel and the file it came from as static state shared by the whole
 * application, and swaps them when a new model is loaded. A swap invalidates computed results,
 * posts the old/new pair on the event bus and disposes the old model's images after a delay. When
 * a DisplayHolder event arrives, the current model's images are disposed. Loading the class
 * creates and registers the validator and then this class's own subscriber.
 */
package com.altevik.testgrader.controllers;

import com.google.common.eventbus.Subscribe;
import com.altevik.testgrader.model.TestModel;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.ui.events.DisplayHolder;
import com.altevik.testgrader.ui.events.EventBusProvider;
import com.altevik.testgrader.ui.events.ModelPairEvent;
import com.altevik.testgrader.ui.grading.ComputedModelController;
import com.altevik.testgrader.workers.ScheduledThreadPool;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class ModelController {

    private static TestModel model = new TestModel();
    private static File file = null;

    static {
        // do before instantiate ModelController
        new ModelChangeValidator();

        // The single instance exists only to receive bus events; the private constructor keeps
        // others from being made.
        new ModelController();
    }


    public static TestModel getModel() {
        return model;
    }


    /**
     * The model is swapped and cached computations are invalidated before ModelPairEvent is
     * posted, so subscribers calling getModel() already see the new model.
     */
    public static void replaceModel(TestModel model, File file) {
        TestModel old = ModelController.model;
        ModelController.model = model;
        ComputedModelController.getInstance().invalidate();

        EventBusProvider.getEventBus().post(new ModelPairEvent(old, model));
        ModelController.file = file;

        // The replaced model's images are disposed 700 ms later on the shared scheduler, so code
        // still holding the old model must not use its images after that.
        ScheduledThreadPool.getExecutor().schedule(new Runnable() {
            @Override
            public void run() {
                ExamUtils.disposeImages(old);
            }
        }, 700, TimeUnit.MILLISECONDS);
    }

    public static File getFile() {
        return file;
    }

    public static void setFile(File file) {
        ModelController.file = file;
    }

    /**
     * Without a file, both the name and the directory read as empty strings, not null.
     */
    public static String getFileName() {
        if (file == null) {
            return "";
        }
        return ExamUtils.fileName(file);
    }

    public static String getFileDirectory() {
        if (file == null) {
            return "";
        }
        return file.getParent();
    }

    private ModelController() {
        EventBusProvider.getEventBus().register(this);
    }

    /**
     * Runs for any DisplayHolder posted to the bus and disposes the images of whichever model is
     * current at that moment.
     */
    @Subscribe()
    public void listentToApplicationShutDown(DisplayHolder displayHolder) {
        ExamUtils.disposeImages(model);
    }

}

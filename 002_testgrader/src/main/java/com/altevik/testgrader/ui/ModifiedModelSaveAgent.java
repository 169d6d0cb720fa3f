package com.altevik.testgrader.ui;

import com.google.common.eventbus.Subscribe;
import com.altevik.testgrader.core.events.AppEvent;
import com.altevik.testgrader.ui.dialog.MessageDialog2;
import com.altevik.testgrader.ui.events.EventBusProvider;
import com.altevik.testgrader.ui.events.FlagChangedEvent;
import com.altevik.testgrader.ui.events.ModelPairEvent;

import org.eclipse.swt.SWT;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracks whether the model has unsaved changes, using event bus subscriptions registered in the
 * constructor.
 */
public class ModifiedModelSaveAgent
{
    private static final Logger logger =
            LoggerFactory.getLogger(ModifiedModelSaveAgent.class);

    private final MainWindow model;

    /** True if the model has changed since it was last loaded or saved, else false. */
    private boolean modified;

    public ModifiedModelSaveAgent(MainWindow mainWindow) {
        this.model = mainWindow;
        this.modified = false;
        EventBusProvider.getEventBus().register(this);
    }

    /**
     * Posts a {@link FlagChangedEvent} on the event bus.
     *
     * @return always true
     */
    public static boolean postModifiedCheck() {
        FlagChangedEvent event = new FlagChangedEvent(false);
        EventBusProvider.getEventBus().post(event);
        return true;
    }

    /**
     * Asks the user whether to save a modified model.
     *
     * @return False if the user chose Cancel; the result of saving if the user
     *         chose Yes; otherwise True.
     */
    public final boolean confirmSaveChanges() {
        // postModifiedCheck always returns true, so only the modified flag decides. The event is
        // still posted on every call.
        if (! postModifiedCheck() || ! modified) {
            return true;
        }
        int responseId = new MessageDialog2()
                .retryMessage(String.format(
                        "%s has been modified. Save changes?",
                        MainWindow.getDocumentName()))
                .show();
        if (SWT.YES == responseId) {
            // A false result from saving is passed on, so the caller can stop instead of
            // discarding changes.
            return model.saveDocument();
        }
        if (SWT.CANCEL == responseId) {
            return false;
        }
        // Any other response, such as No, lets the caller go on without saving.
        return true;
    }

    /**
     * Loading a model counts as a clean state.
     */
    @Subscribe
    public void listenToModelLoaded(ModelPairEvent event) {
        modified = false;
        logger.debug("Setting modifed to False due to {}.",
                event);
    }

    /**
     * Any AppEvent posted on the bus counts as a change.
     */
    @Subscribe
    public void listenToModelChanged(AppEvent drawing) {
        modified = true;
        logger.debug("Setting modifed to True due to {}.", drawing);
    }

    /**
     * True while the model holds no unsaved changes, as right after a load or a save.
     */
    public final boolean isEnabled() {
        return !modified;
    }

    public final void markModelSaved() {
        modified = false;
        logger.debug("Setting modified to False, due to call to " +
                "modelIsSaved() method.");
    }

}

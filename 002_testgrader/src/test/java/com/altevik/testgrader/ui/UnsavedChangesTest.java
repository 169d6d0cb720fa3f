/*
 * Checks that File > New goes through the save agent when the model has changes. A
 * ModelComponentChangedEvent posted on the event bus marks the model changed, and the agent then
 * reports not enabled. The key typed into the save prompt by selectAnswering decides whether New
 * replaces the model. Once New has replaced it, the agent reports enabled again.
 */
package com.altevik.testgrader.ui;

import static com.altevik.testgrader.ui.MainShellFixture.menuItem;
import static com.altevik.testgrader.ui.MainShellFixture.selectAnswering;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.model.TestModel;
import com.altevik.testgrader.ui.events.EventBusProvider;
import com.altevik.testgrader.ui.events.ModelComponentChangedEvent;
import com.altevik.testgrader.ui.menu.MenuBuilder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UnsavedChangesTest {

    private static Shell shell;

    @BeforeAll
    static void createMenus() throws Exception {
        shell = MainShellFixture.install();
        MenuBuilder.createMenuBar();
    }

    @AfterAll
    static void dispose() {
        shell.dispose();
    }

    @Test
    void changedModelAsksBeforeNew() {
        ModifiedModelSaveAgent agent = MainWindow.getInstance().getSaveAgent();
        ModelController.replaceModel(new TestModel(), null);
        // Straight after replaceModel the agent is enabled, the state the test treats as no
        // pending changes.
        assertTrue(agent.isEnabled());

        TestModel model = ModelController.getModel();
        // The kept reference is compared after each New to tell whether the model was replaced.
        EventBusProvider.getEventBus().post(new ModelComponentChangedEvent<>("NotesChanged", "", "changed"));
        assertFalse(agent.isEnabled());

        // Cancel in the save prompt keeps the model.
        selectAnswering(menuItem(shell, "&File", "&New"), null, SWT.CR, '\r');
        assertSame(model, ModelController.getModel());

        // Closing the prompt without Cancel lets New go on without saving, and the new model has
        // no changes.
        selectAnswering(menuItem(shell, "&File", "&New"), null, SWT.ESC, (char) 27);
        assertNotSame(model, ModelController.getModel());
        assertTrue(agent.isEnabled());
    }
}

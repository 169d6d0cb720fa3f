/*
 * Replaces the model's class list and posts a SheetPairChangedEvent carrying the old and new
 * lists. When the new list equals the current one, nothing is stored and no event is posted, so
 * listeners see only real changes.
 */
package com.altevik.testgrader.ui.loadsheets;

import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.model.StudentList;
import com.altevik.testgrader.model.TestModel;
import com.altevik.testgrader.ui.events.EventBusProvider;
import com.altevik.testgrader.ui.events.SheetPairChangedEvent;

public final class SheetSourceUpdater {
	public static void updateSource(StudentList pairs) {

        TestModel model = ModelController.getModel();
        StudentList originalPairs = model.getClassList();

        if (originalPairs.equals(pairs)) {
            return;
        }
		model.setClassList(pairs);
		
        EventBusProvider.getEventBus().post(new SheetPairChangedEvent(originalPairs, pairs));
	}
}

/*
 * Keeps a combo filled with the class-list students who have no loaded answer sheet, recomputing
 * it when a model loads, the student list changes or the sheet set changes. Each refresh takes the
 * class list minus the registry's ids and rebuilds the combo from scratch.
 */
package com.altevik.testgrader.ui.loadsheets;

import com.google.common.eventbus.Subscribe;
import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.model.StudentList;
import com.altevik.testgrader.model.TestModel;
import com.altevik.testgrader.ui.events.EventBusProvider;
import com.altevik.testgrader.ui.events.ModelPairEvent;
import com.altevik.testgrader.ui.events.ReadOnlyAnswerSheetsEvent;
import com.altevik.testgrader.ui.events.SheetPairChangedEvent;

import java.util.Map;
import java.util.Set;

import org.eclipse.swt.widgets.Combo;

/**
 * <p>
 * 展示缺失的答题卡
 * </p>
 */
public class MissingAnswerSheetsController {
	/**
	 * List of students missing answer sheets
	 */
	private StudentList missingSheets = new StudentList();
	private final Combo combo;

	/**
	 * Constructor.
	 * 
	 * @param locationCombo
	 *            the combo that lists the students without answer sheets.
	 */
	public MissingAnswerSheetsController(Combo locationCombo) {
		missingSheets = new StudentList();
		this.combo = locationCombo;
		refreshMissingList();
		// Registration comes after the first fill, so the combo has content before any event
		// arrives.
		EventBusProvider.getEventBus().register(this);
	}

	@Subscribe
	public void listenToModelLoadedEvent(ModelPairEvent event) {
		refreshMissingList();
	}

	@Subscribe
	public void listenToClassListLoaded(SheetPairChangedEvent event) {
		refreshMissingList();
	}

	@Subscribe
	public void listenToAnswerSheetsChanged(ReadOnlyAnswerSheetsEvent event) {
		refreshMissingList();
	}

	private void refreshMissingList() {
		TestModel model = ModelController.getModel();
		Set<String> ids = model.getAnswerSheets().getKeys();
		missingSheets = model.getClassList().withoutIds(ids);
		this.combo.removeAll();
		// An empty result still puts one explanatory line in the combo, telling apart a missing
		// class list from a complete one, so select(0) has an item to show.
		if (missingSheets.isEmpty2()) {
			String msg = null;
			if (model.getClassList().isEmpty2()) {
				msg = "  (No student list has been loaded yet.)";
			} else {
				msg = "None. (All ids from loaded student list are in the table.)";
			}
			this.combo.add(msg);
		} else {
			Map<String, String> students = missingSheets.getStudents();
			for (Map.Entry<String, String> entry : students.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				// Each entry is shown as id=name, in the map's iteration order.
				String text = key + '=' + value;
				this.combo.add(text);
			}
		}
		this.combo.select(0);
	}
}

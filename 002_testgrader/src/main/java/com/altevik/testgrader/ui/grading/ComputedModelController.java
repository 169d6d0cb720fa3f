package com.altevik.testgrader.ui.grading;

import com.google.common.eventbus.Subscribe;
import com.altevik.testgrader.controllers.ModelController;
import com.altevik.testgrader.core.events.AppEvent;
import com.altevik.testgrader.grading.ComputedModel;
import com.altevik.testgrader.model.BonusColumn;
import com.altevik.testgrader.model.GradedSheet;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.ui.events.AnswerSheetDefinitionChangedEvent;
import com.altevik.testgrader.ui.events.EventBusProvider;
import com.altevik.testgrader.ui.events.GradingFlagEvent;
import com.altevik.testgrader.ui.events.ModelComponentChangedEvent;
import com.altevik.testgrader.ui.events.ReadOnlyAnswerSheetsEvent;
import com.altevik.testgrader.ui.events.SetChangedEvent;

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages a {@link ComputedModel} instance.
 * Maintains a ComputedModel and is notified of changes to any of the following:
 * <ul> <li>Answer sheets
 * <li>AnswerSheetDefinition
 * <li>Bonus columns
 * <li>Additional correct answers
 * <li>Questions to ignore
 * </ul>
 */
public class ComputedModelController {

	/**
	 * All answerSheetDefinition fields whose change notification should result in a new
	 * ComputedModel being generated.
	 */
	private static final String[] definitionFieldNames = {"numberOfQuestions", "numberOfChoicesPerQuestion",
		"numberOfSkipsAllowed", "requiredQuestions"};

	/**
	 * The Logger for this class.
	 */
	private static final Logger logger = LoggerFactory.getLogger("ui.ComputedModel");

	/**
	 * The single instance of this class.
	 */
	private static ComputedModelController INSTANCE = new ComputedModelController();

	/**
	 * This method gets this class's single instance.
	 * @return The single instance of this class.
	 */
	public static ComputedModelController getInstance() {
		return INSTANCE;
	}

	/**
	 * App-wide utility.
	 * @return the computed model that we have cached
	 */
	public static ComputedModel getComputedModel() {
		return INSTANCE.getOrCreateModel();
	}

	/**
	 * The ComputedModel for this controller.
	 */
	private ComputedModel computedModel;

	/**
	 * Class constructor. Registers this class with the event service.
	 * Note private constructor because we're a singleton.
	 */
	private ComputedModelController() {
		EventBusProvider.getEventBus().register(this);
	}

	/**
	 * This should be called anytime our model computed model should be regenerated (instead
	 * of incrementally updated) in response to an event notification.
	 */
	public final synchronized void invalidate() {
		computedModel = null;
	}

	/**
	 * This is a get or create which allows us to avoid creating the ComputedModel until
	 * it is first needed.
	 *
	 * @return the new or existing ComputedModel.
	 */
	private synchronized ComputedModel getOrCreateModel() {
		// This is null until first use or after invalidate(); the next caller rebuilds from the
		// current model and announces it.
		if (computedModel == null) {
			computedModel = new ComputedModel(ModelController.getModel());
			EventBusProvider.getEventBus().post(new GradingFlagEvent(computedModel));
		}
		return computedModel;
	}


	/**
	 * This updates the ComputedModel in response to an added, deleted or edited answer sheet.
	 * A change in the grader sheet rebuilds the model; any other change updates it in place.
	 *
	 * @param event The event holding the old and the new sheet.
	 */
	@Subscribe
	public void listenToAnswerSheetChanged(SetChangedEvent event) {
		// Guava dispatches by parameter type, so every SetChangedEvent reaches this handler and
		// the other three SetChangedEvent handlers in this class; each picks its own by the id.
		if (!"AnswerSheetChanged".equals(event.getEventId())) return;
		logger.debug("Received AnswerSheetChanged event.");
		logger.debug("Updating computed model.");

		GradedSheet oldSheet = (GradedSheet) event.getOldValue();
		GradedSheet newSheet = (GradedSheet) event.getNewValue();

		GradedSheet grader = ModelController.getModel().getSelectedAnswerSheet();
		// The model is rebuilt only when both the old and new sheet are the selected sheet;
		// otherwise the single sheet is swapped in place.
		if (ExamUtils.sameSheet(grader, oldSheet) && ExamUtils.sameSheet(grader, newSheet)) {
			logger.debug("A change in grader sheet answers.");
			synchronized (this) {
				// Assigned under the same lock that getOrCreateModel() and invalidate() use.
				computedModel = new ComputedModel(ModelController.getModel());
			}
		} else {
			logger.debug("A change in a regular sheet answers.");
			ComputedModel model = getOrCreateModel();
			model.replaceSheet(oldSheet, newSheet);
		}

		logger.debug("Sending ComputedModelChanged event.");
		// Posted after both branches, carrying whichever model is now current.
		EventBusProvider.getEventBus().post(new GradingFlagEvent(computedModel));
	}

	/**
	 * This handles an event which is sent when the answer sheets change.
	 *
	 * @param event The event which is causing this to happen
	 */
	@Subscribe
	public void listenToAnswerSheetsChanged(ReadOnlyAnswerSheetsEvent event) {
		notifyModelChanged(event, true);
	}

	/**
	 * This handles an event which is sent when a new a graderId is typed in.
	 *
	 * @param previousID
	 * @param graderId
	 */
	public final void onGraderIdChanged(String previousID, String graderId) {
		// This is not a bus subscriber, so callers invoke it directly. The event object is built
		// only to be logged.
		notifyModelChanged(new ModelComponentChangedEvent("GraderIdChanged", previousID, graderId), false);
	}


	/**
	 * This updates the ComputedModel in response to a change in the set of bonus questions.
	 * @param event
	 */
	@Subscribe
	public void listenToBonusColumnsChanged(SetChangedEvent event) {
		if (!"BonusColumnChanged".equals(event.getEventId())) return;
		logger.debug("Bonus column changed {}.", event);

		// The new value is taken as the list of bonus columns, and the model is rescored in place
		// rather than rebuilt.
		@SuppressWarnings("unchecked")
		List<BonusColumn> columns = (List<BonusColumn>) event.getNewValue();
		getOrCreateModel().rescore(ModelController.getModel(), columns);

		logger.debug("Sending ComputedModelChanged event.");
		EventBusProvider.getEventBus().post(new GradingFlagEvent(computedModel));
	}

	/**
	 * This handles an event which is sent when there is a change to the set of correct answers
	 * for a question.
	 *
	 * @param event The event
	 */
	@Subscribe
	public void listenToAdditionalCorrectAnswersChanged(SetChangedEvent event) {
		if (!"AdditionalCorrectAnswersChanged".equals(event.getEventId())) return;
		notifyModelChanged(event, false);
	}

	/**
	 * This handles an event which is sent when the questions to ignore change.
	 *
	 * @param event
	 */
	@Subscribe
	public void listenQuestionsToIgnoreChanged(SetChangedEvent event) {
		if (!"QuestionsToIgnoreChanged".equals(event.getEventId())) return;
		notifyModelChanged(event, false);
	}

	/**
	 * Regenerates the computed model from scratch and notifies the listeners.
	 */
	private synchronized void notifyModelChanged(AppEvent graphic, boolean orEmpty) {
		// The event argument is only logged, and orEmpty is passed through unchanged to
		// GradingFlagEvent.
		logger.debug("Model changed {}.", graphic);

		computedModel = new ComputedModel(ModelController.getModel());

		logger.debug("Sending ComputedModelChanged event.");
		EventBusProvider.getEventBus().post(new GradingFlagEvent(computedModel, orEmpty));
	}

	/**
	 * This method is called when the definition of the anser sheet changes.
	 * The model is regenerated only for the properties listed in definitionFieldNames.
	 *
	 * @param aev The event
	 */
	@Subscribe
	public void listenToAnswerSheetDefinitionChanged(AnswerSheetDefinitionChangedEvent aev) {
		// Changes to any other definition property leave the computed model as it is.
		if (ArrayUtils.contains(definitionFieldNames, aev.getName())) {
			notifyModelChanged(aev, true);
		}
	}

}

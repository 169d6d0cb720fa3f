/*
 * Guards changes to the answer sheet's number of questions against user-defined scoring
 * instructions that count a different number of items. The constructor registers both handlers on
 * the shared event bus. On the "changing" event the user is asked whether to reset the
 * instructions, and the event is marked through markChanging(true) unless they answer Yes. On the
 * "changed" event the scoring definition is replaced with a new default one if the counts still
 * differ.
 */
package com.altevik.testgrader.controllers;

import com.google.common.eventbus.Subscribe;
import com.altevik.testgrader.grading.ScoringMode;
import com.altevik.testgrader.model.GraderSheet;
import com.altevik.testgrader.model.ScorerDefinition;
import com.altevik.testgrader.ui.dialog.MessageDialog2;
import com.altevik.testgrader.ui.events.AnswerSheetDefinitionChangedEvent;
import com.altevik.testgrader.ui.events.AnswerSheetDefinitionChangingEvent;
import com.altevik.testgrader.ui.events.EventBusProvider;

import org.eclipse.swt.SWT;

public class ModelChangeValidator {
    public ModelChangeValidator() {
        EventBusProvider.getEventBus().register(this);
    }

    @Subscribe()
    public void listenToAnswerSheetDefinitionIsChanging(AnswerSheetDefinitionChangingEvent event) {
        // is number of test questions ?
        if ("numberOfQuestions".equals(event.getName())) {
            // Other scorer types pass without a prompt.
            ScorerDefinition pageLayout = ModelController.getModel().getGradingInfo().getPageLayout();
            if (pageLayout.getScorerType() == ScoringMode.USER_DEFINED) {
                // The new value is cast to Integer, so for this property the event must carry a
                // non-null Integer or the cast or unboxing throws.
                if (pageLayout.getTotalItems() != ((Integer) event.getNewValue()).intValue()) {
                    int result = new MessageDialog2().setTitle("Validation Error: Number of Test Questions Mismatch")
                        .setMessage(
                             "Number of Test Questions ("
                                + event.getNewValue() + "),\nas specfied on Prepare Answer Sheet tab\n"
                                + "does Not match\n"
                                + "Number of Test Questions (" + pageLayout.getTotalItems()
                                + "),\nas specified by user defined scoring instructions.\n\n"
                                + "Reset scoring instruction to default, whereby all " +  event.getNewValue()
                                + " test questions are evenly weighted?")
                        .setStyle(SWT.ICON_ERROR | SWT.CANCEL | SWT.YES|SWT.NO)
                        .show();

                    // No and Cancel (SWT.NO, SWT.CANCEL) both mark the event; only SWT.YES leaves
                    // it unmarked.
                    if (result != SWT.YES) {
                        event.markChanging(true);
                    }
                }
            }
        }
    }

    @Subscribe()
    public void listenToAnswerSheetDefinitionChanged(AnswerSheetDefinitionChangedEvent event) {
        GraderSheet gradingInfo = ModelController.getModel().getGradingInfo();
        ScorerDefinition pageLayout = gradingInfo.getPageLayout();
        // The same mismatch test as above decides it again against the layout as it is now, so a
        // count that already matches keeps the user-defined instructions.
        if (pageLayout.getScorerType() == ScoringMode.USER_DEFINED && "numberOfQuestions".equals(event.getName())) {
            if (pageLayout.getTotalItems() != ((Integer) event.getNewValue()).intValue()) {
                gradingInfo.setPageLayout(new ScorerDefinition());
            }
        }
    }

}

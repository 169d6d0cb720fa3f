/*
 * Names the layout lines that placements position; EnumMap iteration follows this declaration
 * order.
 */
package com.altevik.testgrader.layout.placement;

public enum PlaceType {
    TopMargin,
    TopStudentInfoBar,
    TopStudentName,
    TopId,
    BottomIdHeadRow,
    BottomId,
    TopAnswersInfoBar,
    TopAnswers,
    BottomAnswersHeadRow,
    BottomAnswers,
    TopFooter,
    BottomMargin;
}

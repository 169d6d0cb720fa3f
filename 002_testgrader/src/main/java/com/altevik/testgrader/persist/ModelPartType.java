/*
 * Names each kind of saved model part; ModelXml logs the types that are missing on load.
 */
package com.altevik.testgrader.persist;

public enum ModelPartType {
    AnswerSheetDefinition,
    AnswerSheets,
    GradingInfo,
    LetterGradeTable,
    StudentList,

    // optional values follow.
    PrintoutOptions,
    Notes,
}

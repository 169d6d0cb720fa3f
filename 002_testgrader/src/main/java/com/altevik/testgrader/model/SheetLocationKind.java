/*
 * Kinds of sheet location; their declaration order sets how SheetLocation values sort.
 */
package com.altevik.testgrader.model;

public enum SheetLocationKind {
	NONE,
	StudentName,
	IdBoxes,
	IdTable,
	AnswerTable 
}

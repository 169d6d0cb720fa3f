/*
 * Starts answer-sheet background work, then passes the command-line arguments to the main window.
 */
package com.altevik.testgrader.ui;

/**
 * Application entry point.
 */
public class App {
    public static void main(String[] args) {
        AnswerSheetBuilder.startBackgroundWork();
        MainWindow.getInstance().start(args);
    }
}

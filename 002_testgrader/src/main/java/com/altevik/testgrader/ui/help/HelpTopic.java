package com.altevik.testgrader.ui.help;

/**
 * Help pages the program opens, each a file in the help directory.
 */
public enum HelpTopic {
    FormattingByExample("FormattingByExample.html");

    private final String fileName;

    HelpTopic(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}

package com.altevik.testgrader.newpdf.exec;

/**
 * Outcome of an external command: its exit value and trimmed output, or the exception that kept it
 * from running.
 */
public final class CommandResult {
    private final int exitValue;
    private final String output;
    private final Exception exception;

    public CommandResult(int exitValue, String output) {
        this.exitValue = exitValue;
        this.output = output;
        this.exception = null;
    }

    public CommandResult(Exception exception) {
        this.exitValue = -1;
        this.output = null;
        this.exception = exception;
    }
}

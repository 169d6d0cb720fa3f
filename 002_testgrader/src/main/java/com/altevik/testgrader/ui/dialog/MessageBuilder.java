/*
 * Fluent helper that builds up dialog text. Every append method returns the same builder, and
 * build returns the text so far without clearing it.
 */
package com.altevik.testgrader.ui.dialog;

import java.io.File;

import org.apache.commons.lang3.exception.ExceptionUtils;

public final class MessageBuilder {

    private final StringBuilder builder;

    public MessageBuilder() {
        this.builder = new StringBuilder();
    }

    public MessageBuilder(String formatted) {
        this.builder = new StringBuilder(formatted);
    }

    public final MessageBuilder append(
        Object object
    ) {
        this.builder.append(object);
        return this;
    }

    /**
     * Relative files are shown as absolute paths, resolved against the working directory.
     */
    public final MessageBuilder appendPath(
        File path
    ) {
        this.builder.append('"')
            .append(path.getAbsolutePath())
            .append('"');
        return this;
    }

    public final MessageBuilder appendQuoted(
        String stuff
    ) {
        this.builder.append('"')
            .append(stuff)
            .append('"');
        return this;
    }

    public final MessageBuilder appendFailure(
        String message,
        File path,
        Throwable error
    ) {
        // Produces, in order: the message and a colon, a blank line, the quoted absolute path and
        // a period, another blank line, then the short class name and message of the error from
        // ExceptionUtils.getMessage.
        this.builder.append(message)
            .append(":\n\n\"")
            .append(path.getAbsolutePath())
            .append("\".\n\n")
            .append(ExceptionUtils.getMessage(error));
        return this;
    }

    public final String build() {
        return this.builder.toString();
    }
}

/*
 * An IOException subclass that carries a message and, optionally, a cause.
 */
package com.altevik.testgrader.ui;

import java.io.IOException;

public final class UiIOException extends IOException {


    public UiIOException(String message, Throwable cause) {
        super(message, cause);
    }

    public UiIOException(String message) {
        super(message);
    }

}

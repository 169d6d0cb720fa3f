/*
 * Supplies a template key and the text that replaces it.
 */
package com.altevik.testgrader.i.template;

public interface KeyValue {
    String getKey();

    String getValue();
}

/*
 * Immutable pair of a key and a string value. The constructor does no checks, so null or empty
 * values are stored and returned as given.
 */
package com.altevik.testgrader.i.template;

public final class StringValue implements KeyValue {
    private final String key;
    private final String value;

    public StringValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public final String getKey() {
        return key;
    }

    @Override
    public final String getValue() {
        return value;
    }
}

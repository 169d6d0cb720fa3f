/*
 * Pairs a template key with a date that is rendered as text through a DateFormat. By default that
 * format is the platform's long date style. Equality and hashing cover the key, the date and the
 * format together.
 */
package com.altevik.testgrader.i.template;

import java.text.DateFormat;
import java.util.Date;

public final class DateValue implements KeyValue {
    /**
     * Built once when the class loads, so the default locale at that moment sets the language of
     * every default-formatted value.
     */
    private static final DateFormat DEFAULT_FORMAT = DateFormat.getDateInstance(DateFormat.LONG);
    private String key;
    private Date value;
    private DateFormat format;

    public DateValue(String key, Date value) {
        this(key, value, DEFAULT_FORMAT);
    }

    /**
     * Private, so outside code can only get the default format. The date and the format are held
     * by reference.
     */
    private DateValue(String key, Date value, DateFormat df) {
        this.key = key;
        this.value = value;
        this.format = df;
    }

    @Override
    public final String getKey() {
        return key;
    }

    @Override
    public final String getValue() {
        // Formats on each call, so a later change to the held Date object shows up in the text
        // returned.
        return format.format(value);
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the three fields with a multiplier of 31, counting null fields as 0. It uses the
        // same fields that equals compares.
        result = prime * result + ((format == null) ? 0 : format.hashCode());
        result = prime * result + ((key == null) ? 0 : key.hashCode());
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same class, so no other KeyValue with the same key and text ever
        // equals a DateValue.
        if (getClass() != obj.getClass())
            return false;
        DateValue other = (DateValue) obj;
        if (format == null) {
            if (other.format != null)
                return false;
        } else if (!format.equals(other.format))
            return false;
        if (key == null) {
            if (other.key != null)
                return false;
        } else if (!key.equals(other.key))
            return false;
        if (value == null) {
            if (other.value != null)
                return false;
        } else if (!value.equals(other.value))
            return false;
        return true;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("DateValue [key=");
        builder.append(key);
        builder.append(", value=");
        builder.append(value);
        builder.append(", df=");
        builder.append(format);
        builder.append("]");
        return builder.toString();
    }
}

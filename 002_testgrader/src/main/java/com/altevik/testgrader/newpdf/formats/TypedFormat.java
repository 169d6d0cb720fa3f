/*
 * Pairs a format id with the builder that creates formats of that kind, and identifies the pair by
 * a normalized key, which is the id trimmed and lower-cased. Equality and hashing use only that
 * key, matching FormatRegistry's lookup.
 */
package com.altevik.testgrader.newpdf.formats;

import org.apache.commons.lang3.StringUtils;

public final class TypedFormat {

    //the format id as given
    private final String formatId;
    private final IFormatBuilder builder;
    //trimmed, lower-case formatId
    private final String key;

    // consistent with equals
    private final int hash;

    public TypedFormat(String id, IFormatBuilder builder) {
        // Rejects null, empty and whitespace-only ids, so key is never empty.
        if (StringUtils.isBlank(id)) {
            throw new IllegalArgumentException("Id cannot be blank.");
        }
        if (builder == null) {
            throw new IllegalArgumentException("Builider cannot be null.");
        }
        this.formatId = id;
        this.builder = builder;
        // For example, " IdBox " becomes "idbox".
        this.key = id.trim().toLowerCase();
        this.hash = key.hashCode();
    }

    public final IFormatBuilder getBuilder() {
        return builder;
    }

    public final String getKey() {
        return key;
    }

    @Override
    public final int hashCode() {
        return hash;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof TypedFormat))
            return false;
        // Entries with the ids "BubbleTable" and "bubbletable " are equal even if their builders
        // differ.
        final TypedFormat other = (TypedFormat) obj;
        if (key == null) {
            if (other.key != null)
                return false;
        } else if (!key.equals(other.key))
            return false;
        return true;
    }

    @Override
    public final String toString() {
        // Shows the id as given rather than the normalized key.
        return "TypedFormat [id=" + formatId + ", builder=" + builder.getClass().getName() + "]";
    }
}

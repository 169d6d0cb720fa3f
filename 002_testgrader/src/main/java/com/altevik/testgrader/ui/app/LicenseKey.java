/*
 * Immutable license key text paired with the build ID it belongs to; LicenseStore saves and
 * reloads both parts, while LicenseBuilder.decode reads only the text.
 */
package com.altevik.testgrader.ui.app;

import com.google.common.base.Strings;

public final class LicenseKey
{
    private final String key;
    private final int versionId;

    public LicenseKey(final String key, final int versionId) {
        // Null becomes "" and whitespace is trimmed, so isEmpty is true for null, empty or blank
        // input and getKey never returns null.
        this.key = Strings.nullToEmpty(key).trim();
        this.versionId = versionId;
    }
    
    public LicenseKey(final String key) 
    {
    	// Tags the key with the running build's ID from AppVersion.
    	this(key, AppVersion.getCurrent().getBuildId());
    }

    public final boolean isEmpty() {
        return this.key.isEmpty();
    }

    public final int getVersionId() {
        return this.versionId;
    }

    public final String getKey() {
        return this.key;
    }

    @Override
    public final String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("LicenseKey [key=");
        builder.append(this.key);
        builder.append(", versionId=");
        builder.append(this.versionId);
        builder.append("]");
        return builder.toString();
    }

    /**
     * Combines key and version ID exactly as equals compares them, so the same text under two
     * version IDs gives unequal keys.
     */
    @Override
    public final int hashCode() {
        int result = 1;
        result = 31 * result + ((this.key == null) ? 0 : this.key.hashCode());
        result = 31 * result + this.versionId;
        return result;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof LicenseKey)) {
            return false;
        }
        final LicenseKey other = (LicenseKey)obj;
        if (this.key == null) {
            if (other.key != null) {
                return false;
            }
        }
        else if (!this.key.equals(other.key)) {
            return false;
        }
        if (this.versionId != other.versionId) {
            return false;
        }
        return true;
    }
}

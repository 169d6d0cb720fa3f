/*
 * Persists one license key in the user's Preferences node for this package, as key text and
 * version ID under two entries; a shared instance is created when the class loads.
 */
package com.altevik.testgrader.ui.app;

import java.util.prefs.Preferences;

import org.apache.commons.lang3.StringUtils;

public class LicenseStore
{
    private static LicenseStore instance;
    private final Preferences preferences;
    
    static {
        LicenseStore.instance = new LicenseStore();
    }
    
    public static LicenseStore getInstance() {
        return LicenseStore.instance;
    }
    
    public LicenseStore() {
        this.preferences = Preferences.userNodeForPackage((Class)LicenseStore.class);
    }
    
    /**
     * A blank or missing stored key gives null; a missing version entry comes back as -1.
     */
    public final LicenseKey loadKey() {
        final String key = this.preferences.get("LICENSE_KEY", "");
        final int versionId = this.preferences.getInt("LICENSE_VERSION", -1);
        if (StringUtils.isBlank((CharSequence)key)) {
            return null;
        }
        return new LicenseKey(key, versionId);
    }
    
    /**
     * Null erases both entries, so the next loadKey returns null.
     */
    public final void saveKey(final LicenseKey key) {
        if (key == null) {
            this.preferences.remove("LICENSE_KEY");
            this.preferences.remove("LICENSE_VERSION");
        }
        else {
            this.preferences.put("LICENSE_KEY", key.getKey());
            this.preferences.putInt("LICENSE_VERSION", key.getVersionId());
        }
    }
}

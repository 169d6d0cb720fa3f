/*
 * Keeps a private copy of the given option values and exposes it only as a read-only view.
 */
package com.altevik.testgrader.ui.app.support;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class OptionMap
{
    private final Map<String, Object> values;
    
    public OptionMap(final String name, final Map<String, Object> values) {
        this.values = new HashMap<String, Object>(values);
    }
    
    public final Map<String, Object> getValues() {
        return Collections.unmodifiableMap(this.values);
    }
}

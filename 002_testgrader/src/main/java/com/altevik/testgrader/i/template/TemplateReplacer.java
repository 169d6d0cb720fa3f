package com.altevik.testgrader.i.template;

import com.google.common.collect.Maps;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public final class TemplateReplacer {
    /**
     * Keeps insertion order so both arrays in replace follow the order keys were first added.
     * Re-adding a key swaps its value but keeps its first position.
     */
    private final Map<String, KeyValue> replacements = Maps.newLinkedHashMap();

    /**
     * Adds a replacement pair to this object.
     *
     * @param keyValue
     *            An object that encapsulates a key value pair.
     *
     * @return The updated object.
     */
    public final TemplateReplacer add(KeyValue keyValue) {
        // A later pair with the same key replaces the earlier one, so each key has at most one
        // value.
        replacements.put(keyValue.getKey(), keyValue);
        return this;
    }

    /**
     * Adds a replacement pair to this object.
     *
     * @param key
     *            Each occurence of <code>{{key}}</code> in the template will be replaced by the
     *            corresponding <code>value</code>
     * @param value
     *            The value to replace <code>{{key}}</code> in the template.
     *
     * @return The updated object.
     */
    public final TemplateReplacer add(String key, String value) {
        return add(new StringValue(key, value));
    }

    /**
     * Given a template, this method replaces occurrences of <code>{{key}}</code> with the
     * configured values.
     *
     * @param template
     *            A text string with {{key}} template markers.
     *
     * @return A modified string with substitutions made.
     */
    public final String replace(String template) {
        // Null or blank templates are returned unchanged.
        if (StringUtils.isBlank(template)) {
            return template;
        }

        if (replacements == null || replacements.isEmpty()) {
            return template;
        }

        // Both arrays are filled in one pass, so index i in each refers to the same pair.
        String[] searchList = new String[replacements.size()];
        String[] replacementList = new String[replacements.size()];
        int i = 0;
        for (KeyValue keyValue : replacements.values()) {
            searchList[i] = new StringBuilder("{{").append(keyValue.getKey()).append("}}")
                    .toString();
            replacementList[i] = keyValue.getValue();
            i++;
        }
        // Runs in one pass: replacement text is not scanned again, so a value containing {{other}}
        // stays literal. For example, name=Ann turns "Hi {{name}}" into "Hi Ann".
        return StringUtils.replaceEach(template, searchList, replacementList);
    }
}

/*
 * Represents one hardware component as a name with ordered string properties. It renders as quoted
 * text for ComputerId's description and digest.
 */
package com.altevik.testgrader.ui.app;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ComputerComponent {

    private final String name;

    private final Map<String, String> properties;

    public ComputerComponent(
        String name
    ) {
        // Insertion order is kept, so the rendered text, and any digest taken over it, stays
        // stable. Adding an existing name replaces its value but keeps its original position.
        this.properties = new LinkedHashMap<String, String>();
        this.name = name;
    }

    public final void addProperty(
        String name,
        String value
    ) {
        this.properties.put(name, value);
    }

    private static void appendQuoted(
        StringBuilder builder,
        String stuff
    ) {
        builder.append('"')
            .append(stuff)
            .append('"');
    }

    /**
     * Example: name CPU with property Name=X renders as "CPU":{ then a newline then "Name":"X"}.
     * Each entry after the first is preceded by a comma and a newline.
     */
    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        ComputerComponent.appendQuoted(builder, this.name);
        builder.append(":{\n");
        boolean spaced = false;

        for (Map.Entry<String, String> kvp : this.properties.entrySet()) {
            if (spaced) {
                builder.append(",\n");
            }

            ComputerComponent.appendQuoted(builder, kvp.getKey());
            builder.append(':');
            ComputerComponent.appendQuoted(builder, kvp.getValue());
            spaced = true;
        }

        builder.append('}');
        return builder.toString();
    }
}

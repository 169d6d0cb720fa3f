/*
 * Looks up colours by name from a CSV resource read once when the class loads. Each row gives a
 * name and a hex value; names are trimmed and lower-cased both on load and on lookup, so matching
 * ignores case and surrounding spaces.
 */
package com.altevik.testgrader.newpdf.parse;

import au.com.bytecode.opencsv.CSVReader;

import com.altevik.testgrader.util.ResourceUtils;
import com.altevik.testgrader.newpdf.format.Color2;

import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

public final class NamedColors {

    /**
     * Singleton instance of this class.
     */
    private static final NamedColors INSTANCE = new NamedColors();

    /**
     * Map of names to colors.
     */
    private Map<String, Color2> colors = new HashMap<>();

    public static Color2 findColor(String name) {
        // A null name or an unknown one returns null.
        return (name == null) ? null : INSTANCE.colors.get(name.trim().toLowerCase());
    }

    private NamedColors() {
        try {
            List<String[]> lines = readTable();
            for (String[] fields : lines) {
                String name = fields[0].trim().toLowerCase();
                // The first character of the hex field is dropped before base-16 parsing, so a
                // field like #FF8000 gives 0xFF8000.
                String hex = fields[1].trim().substring(1);
                Color2 c = Color2.fromHex(Integer.parseInt(hex, 16));

                // A repeated name overwrites the earlier row.
                colors.put(name, c);
            }
        } catch (Exception _ex) {
            throw new RuntimeException("Failed to read named color table resource.");
        }
    }

    @SneakyThrows
    private List<String[]> readTable() {
        String table = ResourceUtils.readResourceAsString(getClass(), "/com/altevik/testgrader/newpdf/parse/NamedColorTable.csv");
        try (CSVReader r = new CSVReader(new StringReader(table))) {
            return r.readAll();
        }
    }

}

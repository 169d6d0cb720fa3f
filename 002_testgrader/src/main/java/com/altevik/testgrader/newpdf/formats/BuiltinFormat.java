/*
 * Lists the built-in format kinds, each paired with a builder, and registers every kind in a
 * FormatRegistry under its constant name.
 */
package com.altevik.testgrader.newpdf.formats;

public enum BuiltinFormat {
    BubbleTable(new BubbleTableFormatBuilder()),
    ColumnTitle(new ColTitleFormatBuilder()),
    RowTitle(new RowTitleFormatBuilder()),
    Bubble(new BubbleFormatBuilder()),
    IdBox(new IdBoxFormatBuilder());

    private final IFormatBuilder builder;

    private BuiltinFormat(IFormatBuilder builder) {
        this.builder = builder;
    }

    public static void registerAll(FormatRegistry registry) {
        for(BuiltinFormat bf: values()) {
            // Each entry gets a fresh default builder from newBuilder(), not the constant's own
            // builder instance.
            registry.register(new TypedFormat(bf.name(), bf.builder.newBuilder()));
        }
    }
}

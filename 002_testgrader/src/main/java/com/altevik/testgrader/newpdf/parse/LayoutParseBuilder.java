/*
 * Collects spec text and a document version, then runs LayoutSpecParser on them; build finishes
 * the returned layout builder, while buildLayout hands it back unfinished.
 */
package com.altevik.testgrader.newpdf.parse;

import com.altevik.testgrader.newpdf.viewport.DocLayout;
import com.altevik.testgrader.newpdf.viewport.DocLayoutBuilder;

public final class LayoutParseBuilder {

    /**
     * Left empty, this makes the parser return an empty layout builder without any version check.
     */
    private String text = "";
    private DocumentVersion version = null;
    private FlagsTable flags = null;

    public final LayoutParseBuilder setText(String text) {
        this.text = text;
        return this;
    }

    public final LayoutParseBuilder setVersion(DocumentVersion version) {
        this.version = version;
        return this;
    }

    public final DocLayout build() {
        return buildLayout().build();
    }
    
    public final DocLayoutBuilder buildLayout() {
        return LayoutSpecParser.parse(text, version).setFlags(new FlagsTable());
    }
    
}

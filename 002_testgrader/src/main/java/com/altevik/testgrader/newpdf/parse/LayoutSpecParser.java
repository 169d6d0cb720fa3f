/*
 * Turns layout spec text into a DocLayoutBuilder. The constructor runs the text through
 * FormatParser.readLayout and BlockParser into named blocks of name/value entries. parse then
 * walks the blocks, reading the version from layout-info, page settings from page-info and element
 * options from every other block. Errors are raised as SpecException tied to the offending token,
 * which SneakyThrows lets escape undeclared. A version must exist at the end, either from the
 * caller or from layout-info.
 */
package com.altevik.testgrader.newpdf.parse;

import com.altevik.testgrader.model.PaperSize;
import com.altevik.testgrader.newpdf.flex.options.LayoutOptions;
import com.altevik.testgrader.newpdf.flex.options.LayoutOptionsBuilder;
import com.altevik.testgrader.newpdf.format.Margin;
import com.altevik.testgrader.newpdf.format.MarginBuilder;
import com.altevik.testgrader.newpdf.formats.BuilderUpdaters;
import com.altevik.testgrader.newpdf.formats.Updatable;
import com.altevik.testgrader.newpdf.viewport.DocLayoutBuilder;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.ui.dialog.MessageBuilder;

import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;

public final class LayoutSpecParser {

    private final SourceText source;
    /**
     * Block name tokens mapped to each block's name/value entries, as built by BlockParser.
     */
    private final IndexedEntryMap<IndexedEntryMap<StringToken>> tree;
    private final DocLayoutBuilder layout = new DocLayoutBuilder();
    /**
     * Starts as the caller's version and is replaced if a layout-info block is read.
     */
    private DocumentVersion version;

    @SneakyThrows
    public static DocLayoutBuilder parse(String spec, DocumentVersion docVer) {
        // A blank spec skips both parsing and the version check, giving a builder with nothing
        // set.
        if (StringUtils.isBlank(spec)) {
            return new DocLayoutBuilder();
        }
        LayoutSpecParser parser = new LayoutSpecParser(spec, docVer);

        for (IndexedEntryMap.Entry<IndexedEntryMap<StringToken>> entry : parser.tree.getEntries()) {
            final StringToken name = entry.getKey();
            final IndexedEntryMap<StringToken> content = entry.getValue();

            // The version is only checked after the loop, so layout-info may come before or after
            // the other blocks.
            if ("layout-info".equals(name.getText())) {
                parser.readVersion(name, content);
            } else if ("page-info".equals(name.getText())) {
                for (IndexedEntryMap.Entry<StringToken> e1 : content.getEntries()) {
                    final StringToken n = e1.getKey();
                    final StringToken v = e1.getValue();

                    // Names go through ExamUtils.propertyName before matching; anything but the
                    // three names below fails on the name token.
                    switch (ExamUtils.propertyName(n)) {
                        case "margin":
                            MarginBuilder b = new MarginBuilder();
                            MarginParser.parse(v, b);
                            Margin value = b.build();
                            // A margin is refused if any side is relative, per the message only
                            // fixed units; the error points at the whole margin value token.
                            if (value.hasRelativeSide()) {
                                throw new SpecException("Only fixed units are allowed in page margin spec.", v);
                            }
                            parser.layout.setFormat(value);
                            break;

                        case "paper-size":
                            PaperSize p = PaperSize.forName(v.getText());
                            // forName signals an unknown name with null, which becomes an error at
                            // the value token.
                            if (p == null) {
                                throw new SpecException("Invalid paper size is specified: \"" + v.getText() + "\".", v);
                            }
                            parser.layout.setPaperSize(p);
                            break;

                        case "shrink-height-to-content":
                            Boolean b2 = Tokenizer.parseBoolean(v);
                            // Tokenizer.parseBoolean returns null for text it cannot read as a
                            // boolean.
                            if (b2 == null) {
                                throw new SpecException("Invalid boolean value is specified: \"" + v.getText() + "\".", v);
                            }
                            parser.layout.setPreserveRootHeight(b2);
                            break;

                        default:
                            throw new SpecException("Invalid layout spec name is specified: \"" + n.getText() + "\".", n);
                    }
                }
                
            } else {
                // Any other block name is treated as an element selector for readElement.
                parser.readElement(name, content);
            }
        }

        // Reached when neither the caller nor a layout-info block supplied a version.
        if (parser.version == null) {
            // The token has empty text and position -1, since no single spot in the source is at
            // fault.
            throw new SpecException("Required layout-info is not specified.", new StringToken(parser.source, "", -1));
        }

        return parser.layout;
    }

    /**
     * Reads one element block: an optional directive on the name yields a Flag and the remaining
     * body, the body is split on commas into size names, and every property is checked against the
     * LayoutOptionsBuilder updaters. One ElementOptions holding all the updaters is then added for
     * each size name, so a selector of two names gives both the same options.
     */
    private void readElement(StringToken token, IndexedEntryMap<StringToken> entries) throws SpecException, IllegalAccessException, InstantiationException {

        Directive directive = DirectiveParser.parse(token);
        Flag flag = null;
        // Without a directive the whole name is the selector and flag stays null.
        if (directive != null) {
            token = directive.body();
            flag = new Flag(directive.name());
        }

        List<StringToken> sizes = Tokenizer.splitCommas(token);

        Class<LayoutOptionsBuilder> cls = LayoutOptionsBuilder.class;

        // Maps property names to setters on LayoutOptionsBuilder; a key not in this table fails
        // with the name token.
        Map<String, Updatable> table = BuilderUpdaters.buildUpdaters(cls);

        ElementOptions<LayoutOptions> opts
                = new ElementOptions<>(flag, new LayoutOptionsBuilder());

        for (IndexedEntryMap.Entry<StringToken> e : entries.getEntries()) {
            final StringToken name = e.getKey();
            final StringToken value = e.getValue();

            String key = ExamUtils.propertyName(name);
            Updatable up = table.get(key);
            if (up == null) {
                throw new SpecException(
                        new MessageBuilder().append("Unable to recognize property name:").appendQuoted(key).append(".").build(), name);
            }

            // The updater is stored with its name and value tokens, not applied here.
            opts.addHandler(new PropUpdater(name, value, up));
        }

        for (StringToken size : sizes) {
            // Each size name receives the same opts object, so all listed sizes share one set of
            // handlers.
            ElementHandler h = layout.getOrCreateBuilder(size.getText());
            h.add(opts);
        }

    }

    private LayoutSpecParser(String text, DocumentVersion ver) {
        // The SourceText keeps the processed text and its position map so error positions can be
        // mapped back; kind LAYOUT tags errors from this spec.
        this.source = new SourceText(SourceKind.LAYOUT, text, FormatParser.readLayout(text));
        this.tree = BlockParser.parse(source);
        this.version = ver;
    }

    private void readVersion(StringToken name, IndexedEntryMap<StringToken> entries) throws SpecException {

        // A missing version entry fails on the block name token.
        StringToken ver = entries.getValue("version");
        if (ver == null) {
            throw new SpecException("Layout-info version is not specified.", name);
        }

        // An IllegalArgumentException from number parsing or the DocumentVersion constructor is
        // rethrown as SpecException pointing at the version value.
        try {
            this.version = new DocumentVersion(ExamUtils.parseNumberAttr(ver, "Invalid layout-info version \"%s\" is specified."));
        } catch (IllegalArgumentException _ex) {
            throw new SpecException(_ex.getMessage(), ver);
        }
    }

}

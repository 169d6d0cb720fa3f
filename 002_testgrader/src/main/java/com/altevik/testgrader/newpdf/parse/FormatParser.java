package com.altevik.testgrader.newpdf.parse;

import com.altevik.testgrader.newpdf.format.Format;
import com.altevik.testgrader.newpdf.format.FormatBuilder;
import com.altevik.testgrader.newpdf.formats.BuilderUpdaters;
import com.altevik.testgrader.newpdf.formats.FormatRegistry;
import com.altevik.testgrader.newpdf.formats.IFormatBuilder;
import com.altevik.testgrader.newpdf.formats.OwnedFormat;
import com.altevik.testgrader.newpdf.formats.TypedFormat;
import com.altevik.testgrader.newpdf.formats.Updatable;
import com.altevik.testgrader.newpdf.score.ExamUtils;
import com.altevik.testgrader.ui.dialog.MessageBuilder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;

/**
 * Provides parsing of documents or format specifications specified in a way
 * similar to style-sheets. Manages parsed data in table-objects:
 * {@link IndexedEntryMap}.
 */
public final class FormatParser {
    private final SourceText source;
    private final IndexedEntryMap<IndexedEntryMap<StringToken>> blocks;
    private final FlagsTable flags;
    private DocumentVersion version;

    /**
     * Parses given document source and provides parsing context. Please note
     * that given text can contain both styling and element's properties.
     * 
     * @param text
     *      the given document source.
     * @return parsing context for a document.
     */
    public static ParseContext parse(String text) {
        return parseWithFlags(text, null, 0, null);
    }

    /**
     * Parses given document source and provides parsing context using specified
     * version number as default version.
     * 
     * @param text
     *      the given document source.
     * @param version
     *      the version to use as default if format-info is not in text.
     * @return parsing context for a document.
     * @see #parse(String)
     */
    public static ParseContext parse(String text, DocumentVersion version) {
        return parseWithFlags(text, version, 0, null);
    }

    /**
     * Parses given document source with specified version number as default
     * document version and with specified initial position for this document.
     * 
     * @param text
     *      the document.
     * @param version
     *      the default version.
     * @param initialPos
     *      the initial position in the document.
     * @return parsing context for a document.
     */
    public static ParseContext parse(String text, DocumentVersion version, int initialPos) {
        return parseWithFlags(text, version, initialPos, null);
    }

    /**
     * Specific method to parse a document details. Creates new instance of
     * {@link ParseContext}, initializes its parameters with given document
     * source, version and a new flags-table.
     * 
     * @param text
     *      the document
     * @param version
     *      the default document version
     * @param initialPos
     *      the initial position of the document
     * @param flags
     *      the attributes-table of the document; not used, the parser always
     *      starts with an empty flags-table.
     * @return the {@link ParseContext} of the specified document
     */
    @SneakyThrows
    private static ParseContext parseWithFlags(String text, DocumentVersion version, int initialPos, FlagsTable flags) {
        // Blank input returns before the format-info check, so empty text yields EMPTY instead of
        // an error.
        if (StringUtils.isBlank(text)) {
            return ParseContext.DEFAULT;
        }

        FormatParser parser = new FormatParser(text, version, initialPos, null);

        ConditionalFormatBuilder ruleSet = new ConditionalFormatBuilder();
        Map<String, DefaultingMap<OwnedFormat>> typedFormats = new HashMap<>();

        for (IndexedEntryMap.Entry<IndexedEntryMap<StringToken>> block : parser.blocks.getEntries()) {
            StringToken blockSelectors = block.getKey();
            // Only a directive sets a flag. Plain blocks pass a null flag into their options.
            Flag flag = null;
            Directive directive = DirectiveParser.parse(blockSelectors);
            if (directive != null) {
                // The directive's inner token replaces the key before the format-info test, so a
                // format-info block wrapped in a directive is still recognized.
                blockSelectors = directive.body();
                flag = new Flag(directive.name());
            }

            IndexedEntryMap<StringToken> blockProperties = block.getValue();

            // A plain key written "Format-Info" also matches, since BlockParser lowercases keys.
            if ("format-info".equals(blockSelectors.getText())) {
                parser.readVersion(blockSelectors, blockProperties);
            } else {
                List<StringToken> selectorsLeft = Tokenizer.splitCommas(blockSelectors);

                // Typed selectors (those containing ':') are removed while looping, so only plain
                // selectors remain for FormatBuilder.
                for (Iterator<StringToken> it = selectorsLeft.iterator(); it.hasNext();) {
                    StringToken selector = it.next();
                    String selectorText = selector.getText();
                    if (selectorText.contains(":")) {
                        // A block can mix typed and plain selectors. Its properties are then
                        // checked against each builder type separately.
                        addFormatEntry(typedFormats, selector, blockProperties, flag);
                        it.remove();
                    }
                }

                // A block whose selectors are all typed creates no FormatBuilder options.
                if (!selectorsLeft.isEmpty()) {

                    FormatBuilder builder = new FormatBuilder();
                    // Every property name must match a FormatBuilder updater. One unknown name
                    // fails the whole parse before any selector gets the options.
                    Map<String, Updatable> propertyMap = BuilderUpdaters.buildUpdaters(builder.getClass());

                    // One options object is shared by all plain selectors of this block.
                    ElementOptions<Format> options = new ElementOptions<Format>(flag, builder);
                    for (IndexedEntryMap.Entry<StringToken> property : blockProperties.getEntries()) {
                        StringToken name = property.getKey();
                        StringToken value = property.getValue();

                        String propName = ExamUtils.propertyName(name);
                        Updatable updatable = propertyMap.get(propName);
                        if (updatable == null) {
                            throw new SpecException(new MessageBuilder().append("Unable to recognize property name:")
                                    .appendQuoted(propName).append(".").build(), name);
                        }
                        options.addHandler(new PropUpdater(name, value, updatable));
                    }

                    for (StringToken selector : selectorsLeft) {
                        ruleSet.builderFor(selector.getText()).add(options);
                    }
                }
            }
        }

        // Checked only after all blocks, so format-info may appear anywhere. A non-null default
        // version also satisfies this check.
        if (parser.version == null) {
            throw new SpecException("Required format-info is not specified.", new StringToken(parser.source, "", -1));
        }

        // Typed formats are added after all plain rules, in HashMap order, whatever the block
        // order was.
        if (!typedFormats.isEmpty()) {
            for (Map.Entry<String, DefaultingMap<OwnedFormat>> entry : typedFormats.entrySet()) {
                String selector = entry.getKey();
                DefaultingMap<OwnedFormat> formats = entry.getValue();
                ruleSet.builderFor(selector).addTypedBuilders(formats);
            }
        }

        return new ParseContext(parser.version, ruleSet, parser.flags);
    }

    /**
     * Reads layout spec text: its C comments are left out.
     */
    public static CommentStripper readLayout(String text) {
        return CommentStripper.stripCComments(text);
    }

    /**
     * Reads tagged content text: its XML comments are left out.
     */
    public static CommentStripper readContent(String text) {
        return CommentStripper.stripXmlComments(text);
    }

    /**
     * Initializes new instance of {@link FormatParser} with specified text,
     * where text is style-sheets of the document to be parsed, specified
     * version number of this document and specified initial position.
     * 
     * @param text
     *      the document source.
     * @param defaultVersion
     *      the default document version.
     * @param initialPos
     *      the initial position in the document.
     * @param flags
     *      the flags-table, or {@code null} to create an empty one.
     */
    private FormatParser(String text, DocumentVersion defaultVersion, int initialPos, FlagsTable flags) {
        source = new SourceText(SourceKind.FORMAT, text, initialPos, CommentStripper.stripCComments(text));
        blocks = BlockParser.parse(source);
        this.flags = flags == null ? new FlagsTable() : flags;
        // May be null. In that case parsing requires a format-info block with a version.
        version = defaultVersion;
    }

    /**
     * Adds a typed format to the map of all formats based on selector and flag.
     * During the adding process checks the format type and property names,
     * throws {@link SpecException} if they are not recognized.
     * 
     * @param formats
     *      the map of formats to document
     * @param selector
     *      the selector of the format
     * @param propMap
     *      the details map of this format
     * @param flag
     *      the flag of this format
     * 
     * @throws SpecException when the associated details list has a wrong format
     */
    @SneakyThrows
    private static void addFormatEntry(Map<String, DefaultingMap<OwnedFormat>> formats, StringToken selector,
            IndexedEntryMap<StringToken> propMap, Flag flag) {
        String selectorText = selector.getText();
        // For "p:bold", the type selector is "p" and the format name is "bold". Only the text
        // before the first ':' and the segment after it are used.
        String[] parts = selectorText.split(":", -1);
        String typeSelector = parts[0];

        String textFormatName = StringUtils.trimToEmpty(parts[1]);
        FormatRegistry fv = new FormatRegistry();
        TypedFormat fm = fv.find(textFormatName);
        if (fm == null) {
            throw new SpecException(new MessageBuilder().append("Unable to recognize format type:")
                    .appendQuoted(textFormatName).append(".").build(), selector);
        }

        IFormatBuilder builder = fm.getBuilder();
        Map<String, Updatable> propertyMap = BuilderUpdaters.buildUpdaters(builder.getClass());
        ElementOptions<OwnedFormat> options = new ElementOptions<OwnedFormat>(flag, builder);

        for (IndexedEntryMap.Entry<StringToken> property : propMap.getEntries()) {
            StringToken name = property.getKey();
            StringToken value = property.getValue();
            String propName = ExamUtils.propertyName(name);
            Updatable updatable = propertyMap.get(propName);
            if (updatable == null) {
                throw new SpecException(new MessageBuilder().append("Unable to recognize property name:")
                        .appendQuoted(propName).append(".").build(), name);
            }
            options.addHandler(new PropUpdater(name, value, updatable));
        }

        // Formats are grouped by type selector and then by format name, so repeated "p:bold"
        // blocks add options to the same entry.
        DefaultingMap<OwnedFormat> vals = formats.get(typeSelector);
        if (vals == null) {
            vals = new DefaultingMap<>();
            formats.put(typeSelector, vals);
        }
        vals.getOrCreate(textFormatName).add(options);
    }

    /**
     * Reads a {@link DocumentVersion version number} and saves it into
     * this {@link FormatParser}. Initialized format-info and throws
     * {@link SpecException} if the initialization process fails.
     * 
     * @param blockSelectors
     *      the source selectors.
     * @param properties
     *      the properties of format-info
     */
    private void readVersion(StringToken blockSelectors, IndexedEntryMap<StringToken> properties) throws SpecException {
        StringToken versionToken = properties.getValue("version");
        if (versionToken == null) {
            // Without a version property, the version already set (the default or an earlier
            // format-info) is kept. It fails only when there is none.
            if (version == null)
                throw new SpecException("Format-info version is not specified.", blockSelectors);
            return;
        }
        try {
            // Any IllegalArgumentException, including DocumentVersion rejecting an unsupported
            // number, is rethrown as a SpecException pointing at the version token.
            version = new DocumentVersion(ExamUtils.parseNumberAttr(versionToken, "Invalid format-info version \"%s\" is specified."));
        } catch (IllegalArgumentException e) {
            throw new SpecException(e.getMessage(), versionToken);
        }
    }
}

package com.altevik.testgrader.newpdf.parse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;

/**
 * Provides parsing of documents or format specifications specified in a way
 * similar to style-sheets. Manages parsed data in table-objects:
 * {@link IndexedEntryMap}.
 */
public final class BlockParser {
    /**
     * Splits a block body on ';' and drops the whitespace around it, so "a: 1 ; b: 2" gives two
     * definitions.
     */
    private static final Pattern SEPARATOR_PATTERN = Pattern.compile("\\s*;\\s*");
    private final SourceText source;

    /**
     * Converts specified document-source into structured form where document is
     * represented by a table of content of elements and each element is
     * represented by table of its properties.
     * 
     * @param source
     *      the source document.
     * @return the document converted to a table, where each element is
     *         represented as a list of its properties.
     */
    @SneakyThrows
    public static IndexedEntryMap<IndexedEntryMap<StringToken>> parse(SourceText source) {
        BlockParser converter = new BlockParser(source);

        IndexedEntryMap<IndexedEntryMap<StringToken>> res = new IndexedEntryMap<>();

        List<StringToken> curlyBracketTokens = new ArrayList<>();
        String styleText = converter.source.getText();
        // Separate all curly brackets.
        Pattern curleBracketPattern = Pattern.compile("[{}]");
        // Text before each bracket and the bracket itself become separate tokens, and blank pieces
        // are dropped, so "a{b}" gives [a, {, b, }].
        Matcher cbmatcher = curleBracketPattern.matcher(styleText);
        int pos = 0;
        while (cbmatcher.find()) {
            converter.addToken(curlyBracketTokens, styleText.substring(pos, cbmatcher.start()), pos);
            converter.addToken(curlyBracketTokens, cbmatcher.group(), cbmatcher.start());
            pos = cbmatcher.end();
        }
        // Any non-blank text after the last bracket becomes a key with no '{' and fails in
        // expectToken.
        converter.addToken(curlyBracketTokens, styleText.substring(pos), pos);

        // Group tokens into superTokens - these are non-separated blocks with
        // properties.
        IndexedEntryMap<List<StringToken>> superTokens = new IndexedEntryMap<>();

        // Each block must be key, '{', optional body, '}'. The iterator is also advanced inside
        // the loop, so each pass consumes one whole block.
        for (Iterator<StringToken> tokenIt = curlyBracketTokens.iterator(); tokenIt.hasNext();) {
            StringToken superToken = tokenIt.next();
            // Block keys are lowercased, so keys differing only in case are grouped together.
            StringToken key = superToken.lowerCased();
            StringToken openBracket = converter.expectToken("{", tokenIt, key);

            // With no token left to point at, the error is placed just after the '{'.
            if (!tokenIt.hasNext())
                throw new SpecException("Missing \"}\"", new StringToken(converter.source, "", openBracket.getEndPos() + 1));

            StringToken curTok = tokenIt.next();
            // An empty block "key{}" still records the key with an empty body, so it appears in
            // the result with no properties.
            if ("}".equals(curTok.getText())) {
                addToList(superTokens, key, new StringToken(converter.source, "", curTok.getPos()));
                continue;
            }

            converter.expectToken("}", tokenIt, curTok);
            // A repeated key does not replace earlier ones. Each body is appended to that key's
            // list in source order.
            addToList(superTokens, key, curTok);
        }

        // Separate each format definition.
        for (IndexedEntryMap.Entry<List<StringToken>> block : superTokens.getEntries()) {
            StringToken key = block.getKey();
            List<StringToken> properties = block.getValue();
            IndexedEntryMap<StringToken> localProperties = new IndexedEntryMap<>();

            for (StringToken blockDefinition : properties) {
                if (StringUtils.isBlank(blockDefinition.getText()))
                    continue;
                List<StringToken> definitions = Tokenizer.split(blockDefinition, SEPARATOR_PATTERN, false);
                for (StringToken definition : definitions) {
                    String formatText = definition.getText();
                    // Only the first ':' separates, so "url: a:b" gives attribute "url" and value
                    // "a:b".
                    int colonPos = formatText.indexOf(':');
                    if (colonPos == -1) {
                        throw new SpecException("Invalid format -- expecting \":\" separating format attribute and its value.",
                                definition);
                    }

                    StringToken attribute = converter.createToken(formatText.substring(0, colonPos), definition.getPos());
                    // The value starts after the colon. For a definition at position 10 reading
                    // "w: 5", the value begins at 12, and createToken moves it past the space to
                    // 13.
                    StringToken value = converter.createToken(formatText.substring(colonPos + 1),
                            definition.getPos() + colonPos + 1);

                    // Both sides are trimmed first, so " : x" and "w:" fail here.
                    if (attribute.getText().isEmpty() || value.getText().isEmpty()) {
                        throw new SpecException(
                                "Invalid format specified -- format attribute and its value cannot be blank.", definition);
                    }
                    localProperties.put(attribute, value);
                }
            }
            res.put(key, localProperties);
        }
        return res;
    }

    /**
     * Initializes new instance of {@link BlockParser}.
     * 
     * @param source
     *      the source document.
     */
    private BlockParser(SourceText source) {
        this.source = source;
    }

    /**
     * Adds the specified value coupled with specified key into result map. It
     * checks whether the key is already in the map, if so list of values
     * associated with key is retrieved and the value is added into
     * it; otherwise a new list of values is created and the value is
     * added to it. During both cases result map is updated.
     * 
     * @param list
     *      the map of keys to list of values.
     * @param key
     *      the key that is being added to map
     * @param value
     *      the value associated with specified key.
     */
    private static void addToList(IndexedEntryMap<List<StringToken>> list, StringToken key, StringToken value) {
        // Lookup is by text, which is already lowercased, so repeated keys share one list.
        List<StringToken> values = list.getValue(key.getText());
        if (values == null) {
            // The new list is stored in the map and kept in values, so the add below reaches the
            // map.
            list.put(key, values = new ArrayList<>());
        }
        values.add(value);
    }

    /**
     * Checks that there is the next element in the iterator. If its text is
     * equal to the specified string, the element is returned; otherwise
     * {@link SpecException} is thrown.
     * 
     * @param str
     *      the expected character: either { or }
     * @param it
     *      the iterator over tokens.
     * @param strippedToken
     *      the current token.
     * @return the next token.
     * @throws SpecException when iterator doesn't have the next element or next element is not
     *      equal to the specified string
     */
    private StringToken expectToken(String str, Iterator<StringToken> it, StringToken strippedToken) throws SpecException {
        if (!it.hasNext()) {
            // With no next token, the error position is just after the current token.
            throw new SpecException("Missing \"" + str + "\"", new StringToken(source, "", strippedToken.getEndPos() + 1));
        }

        StringToken ret = it.next();
        if (!str.equals(ret.getText())) {
            throw new SpecException("Missing \"" + str + "\"", ret);
        }
        return ret;
    }

    /**
     * Blank text between brackets is dropped, so whitespace between blocks never becomes a key.
     */
    private void addToken(List<StringToken> tokens, String value, int pos) {
        StringToken st = createToken(value, pos);
        if (!st.getText().isEmpty()) {
            tokens.add(st);
        }
    }

    /**
     * Moves pos past the leading whitespace so the position matches the trimmed text. For example,
     * "  w" at 10 becomes "w" at 12. Null is treated as empty.
     */
    private StringToken createToken(String value, int pos) {
        if (value == null)
            value = "";
        int pStart = 0;
        // expand token start indent.
        while (pStart < value.length() && Character.isWhitespace(value.charAt(pStart))) {
            pStart++;
            pos++;
        }
        return new StringToken(source, value.trim(), pos);
    }
}

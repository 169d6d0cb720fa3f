/*
 * Iterates a string by Unicode code point rather than by char, so a surrogate pair yields one
 * combined value.
 */
package com.altevik.testgrader.i.text;

import java.util.Iterator;

final class CodePointIterable implements Iterable<Integer> {
    final String text;

    CodePointIterable(String text) {
        this.text = text;
    }

    @Override
    public final Iterator<Integer> iterator() {
        return new Iterator<Integer>() {
            // Each iterator keeps its own index, so several iterations can run at once.
            private CodePointIterable owner = CodePointIterable.this;

            private int index = 0;

            @Override
            public boolean hasNext() {
                return index < owner.text.length();
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException();
            }

            @Override
            public Integer next() {
                int ch = owner.text.codePointAt(index);
                // Steps two chars past a supplementary character, such as an emoji stored as a
                // surrogate pair, and one char otherwise.
                index += Character.charCount(ch);
                return ch;
            }
        };
    }
}

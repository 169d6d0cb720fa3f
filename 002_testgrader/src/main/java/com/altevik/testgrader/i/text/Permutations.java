/*
 * Produces each ordering of a string's characters lazily, one per call to next, for n! results
 * from n characters. Repeated characters are not merged, so "aa" yields "aa" twice. An empty
 * string yields a single empty string.
 */
package com.altevik.testgrader.i.text;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class Permutations implements Iterable<String> {
    private final String value;

    public Permutations(String string) {
        if (string == null) {
            throw new NullPointerException();
        }
        this.value = string;
    }

    @Override
    public final Iterator<String> iterator() {
        return new PermutationIterator(value);
    }

    static final class PermutationIterator implements Iterator {
        private final char[] chars;
        /**
         * indices[i] is the current position of the character that level i moves. It slides from
         * position i down to 0 within chars[0..i].
         */
        private final int[] indices;
        private boolean hasMore = true;

        public PermutationIterator(String string) {
            this.chars = new char[string.length()];
            string.getChars(0, string.length(), chars, 0);

            this.indices = new int[string.length()];
            for (int i = 0; i < indices.length; i++) {
                indices[i] = i;
            }
        }

        @Override
        public final boolean hasNext() {
            return hasMore;
        }

        /**
         * Advances level n by one step. If the level's character is not yet at position 0, it
         * swaps one place left. Otherwise the prefix rotates back to where it was when that level
         * began, the level resets, and the next lower level advances. For "abc" this gives abc,
         * acb, cab, then bac, bca, cba. When level 0 is reached, every ordering has been produced
         * and chars is back in its starting order.
         */
        private void rotate(int n) {
            int i = n;
            while (i > 0) {
                int idx = indices[i];
                char c = chars[idx];
                if (idx > 0) {
                    chars[idx] = chars[idx - 1];
                    chars[idx - 1] = c;
                    indices[i] = idx - 1;
                    break;
                } else {
                    System.arraycopy(chars, 1, chars, 0, i);
                    chars[i] = c;
                    indices[i] = i;
                    i--;
                }
            }
            if (i <= 0) {
                hasMore = false;
            }
        }

        @Override
        public final void remove() {
            throw new UnsupportedOperationException("Remove operation is not supported.");
        }

        @Override
        public final Object next() {
            if (!hasMore) {
                throw new NoSuchElementException();
            } else {
                // Copies the buffer before rotate changes chars in place.
                String result = new String(chars);
                // For length 0 or 1 this passes -1 or 0, which skips the loop and ends iteration
                // after one result.
                rotate(indices.length - 1);
                return result;
            }
        }
    }
}

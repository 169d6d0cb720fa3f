package com.altevik.testgrader.newpdf.parse;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * An ordered set of flags. Iteration follows first insertion, and adding an equal flag again
 * changes nothing.
 */
public final class FlagsTable implements Iterable<Flag> {
    private final Set<Flag> flags = new LinkedHashSet<>();

    /**
     * Initializes new empty instance of {@link FlagsTable}.
     */
    public FlagsTable() {
    }

    /**
     * Initializes new instance by copying the other specified instance's
     * content.
     * 
     * @param other
     *            the other instance of {@link FlagsTable}
     */
    public FlagsTable(FlagsTable other) {
        // Copies the set rather than sharing it, so either table can gain flags without affecting
        // the other.
        flags.addAll(other.flags);
    }

    /**
     * Adds the specified {@link Flag flag} to this flags-table.
     * 
     * @param f
     *            the flag to be added
     * 
     * @return the same instance of {@link FlagsTable}
     */
    public final FlagsTable addFlag(Flag f) {
        // Returns this so calls can be chained. Adding a duplicate keeps the flag's original
        // position.
        flags.add(f);
        return this;
    }

    /**
     * It checks whether this flags-table contains the specified flag.
     * 
     * @param f
     *            the flag that is being checked.
     * @return whether the flag exists in this flags-table.
     */
    public final boolean hasFlag(Flag f) {
        return flags.contains(f);
    }

    @Override
    public final Iterator<Flag> iterator() {
        return flags.iterator();
    }

    @Override
    public final int hashCode() {
        int prime = 31;
        int result = 1;
        // Equality and hash depend only on set membership, so tables with the same flags added in
        // different orders are equal.
        result = prime * result + flags.hashCode();
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof FlagsTable)) {
            return false;
        }
        FlagsTable other = (FlagsTable) obj;
        if (!flags.equals(other.flags)) {
            return false;
        }
        return true;
    }

    @Override
    public final String toString() {
        return "FlagsTable [flags=" + flags + "]";
    }
}

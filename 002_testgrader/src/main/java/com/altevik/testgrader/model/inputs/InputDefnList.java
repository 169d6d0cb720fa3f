package com.altevik.testgrader.model.inputs;

import com.altevik.testgrader.newpdf.barcode.NumberingSequence;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections4.map.LinkedMap;

/**
 * Container for the input definitions of many answer sheets or exams,
 * keyed by bar code value, optionally limited in size.
 */
public final class InputDefnList
{
    /**
     * LinkedMap keeps insertion order, so the last key is the most recently set definition.
     */
    private final LinkedMap<Integer, InputDefn> definitionsByValue;
    private final int maxSize;

    /**
     * Create a list of input definitions unlimited in size.
     */
    public InputDefnList()
    {
        // Zero means unlimited.
        this(0);
    }

    public InputDefnList(
        final int theMaxSize)
    {
        // Negative sizes are rejected; zero is allowed and means unlimited.
        if (theMaxSize < 0)
        {
            throw new IllegalArgumentException("maxSize must be non-negative.");
        }

        this.maxSize = theMaxSize;
        this.definitionsByValue = new LinkedMap<>();
    }

    /**
     * Copy-constructor
     * 
     * @param other
     *            Any other instance.
     * 
     * @throws NullPointerException
     *            If other is null.
     * 
     */
    public InputDefnList(
        final InputDefnList other)
    {
        super();

        if (other == null)
        {
            throw new NullPointerException("Input defn list cannot be null.");
        }

        this.maxSize = other.maxSize;
        // The map is copied, but the InputDefn values are shared.
        this.definitionsByValue = new LinkedMap<>(other.definitionsByValue);
    }

    /**
     * Add the input definitions (in order) to this set.
     * <p>
     * NOTE: Null is never put into the set of defns, ever.
     * 
     * @param newDefns
     *            The new input definitions to add.
     * 
     * @return False if everything was null, 
     * or if all defns were the same as the final defn in the list.
     */
    public final boolean addAll(
        final List<InputDefn> newDefns)
    {
        boolean changed = false;

        if (newDefns != null) // No change if null param.
        {
            for (final InputDefn defn : newDefns)
            {
                // Only the bar code value is compared with the last entry. A different definition
                // with that same value is dropped. One matching an earlier, non-last entry
                // replaces it and moves to the end. The last key updates inside the loop, so
                // repeats in a row are added once.
                if ((defn != null) && // No change if new param is null.
                    // No change if the input defn is the same as last one in the list.
                    (this.definitionsByValue.isEmpty() || 
                        (defn.getBarCodeValue() != this.definitionsByValue.lastKey().intValue())))
                {
                    setDefn(defn);
                    changed = true;
                }
            }
        }

        return changed;
    }

    /**
     * Get the input definitions.
     * 
     * @return Copy of the current definitions, in insertion order.
     */
    public final List<InputDefn> getDefns()
    {
        // A new list, oldest first; changes to it do not affect this container.
        final List<InputDefn> defnList = new ArrayList<>(this.definitionsByValue.values());
        return defnList;
    }

    public final InputDefn getDefn(
        final int barCodeValue)
    {
        // Lookup is by key equality, so any Integer with the same value finds the entry.
        final Integer key = new Integer(barCodeValue);
        final InputDefn defn = this.definitionsByValue.get(key);

        return defn;
    }

    public final InputDefn getLast()
    {
        final InputDefn last;

        if (this.definitionsByValue.isEmpty())
        {
            last = null;
        }
        else
        {
            // The most recently set definition, since setDefn moves re-added keys to the end.
            last = this.definitionsByValue.get(this.definitionsByValue.lastKey());
        }

        return last;
    }

    /**
     * Returns the definition for the latest sequence whose total matches a stored bar code value.
     * Returns null if either side is empty or nothing matches.
     */
    public final InputDefn findLastMatching(
        final List<NumberingSequence> numSequences)
    {
        final InputDefn match;

        if (this.definitionsByValue.isEmpty() || CollectionUtils.isEmpty(numSequences))
        {
            match = null;
        }
        else
        {
            InputDefn found = null;

            /*
             * Walk the sequences from last to first.
             */
            final ListIterator<NumberingSequence> sequencesBackwards =
                numSequences.listIterator(numSequences.size());

            while (sequencesBackwards.hasPrevious())
            {
                final NumberingSequence last = sequencesBackwards.previous();

                // The total is converted with intValue before lookup.
                final int testValue = last.getTotal().intValue();

                final InputDefn testDefn = getDefn(testValue);

                if (testDefn != null)
                {
                    found = testDefn;
                    break;
                }
            }

            match = found;
        }

        return match;
    }

    public final boolean hasDefn(
        final int barCodeValue)
    {
        final boolean has;

        if (this.getDefn(barCodeValue) != null)
        {
            has = true;
        }
        else
        {
            has = false;
        }

        return has;
    }

    public final boolean isEmpty()
    {
        return this.definitionsByValue.isEmpty();
    }

    /**
     * Null is rejected here, so the map never holds a null definition.
     */
    private void setDefn(
        final InputDefn defn)
    {
        if (defn == null)
        {
            throw new NullPointerException("Input defn cannot be null.");
        }

        // Putting an existing key keeps its old position. Removing it first moves it to the end,
        // so lastKey and getLast see it as newest.
        this.definitionsByValue.remove(new Integer(defn.getBarCodeValue()));
        this.definitionsByValue.put(defn.getBarCodeValue(), defn);

        // Trimming runs after the insert and drops from the front, so the new definition is always
        // kept.
        trimToMaxSize();
    }

    private void trimToMaxSize()
    {
        if (this.maxSize == 0)
        {
            // No change if max size is unlimited.
        }
        else
        {
            // The literal 0 picks the remove-by-index overload. A boxed Integer would remove key 0
            // instead. Example: maxSize 3 with 4 entries drops only the oldest.
            while (this.definitionsByValue.size() > this.maxSize)
            {
                // Removes the oldest entry by index.
                this.definitionsByValue.remove(0);
            }
        }
    }

    @Override
    public final int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // maxSize is not part of the hash or equality.
        result = prime * result + this.definitionsByValue.hashCode();
        return result;
    }

    @Override
    public final boolean equals(
        final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (!(obj instanceof InputDefnList))
        {
            return false;
        }
        final InputDefnList other = (InputDefnList) obj;
        // Map equality compares the key-to-definition pairs and ignores the maxSize setting.
        if (!this.definitionsByValue.equals(other.definitionsByValue))
        {
            return false;
        }
        return true;
    }

    @Override
    public final String toString()
    {
        final StringBuilder builder = new StringBuilder();

        builder.append("InputDefnList ")
            .append(this.definitionsByValue.values());

        return builder.toString();
    }
}

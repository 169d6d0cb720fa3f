/*
 * Holds one row's bubble types, one per choice position, together with the row's choice state.
 * Equality and hashing compare the array element by element and the state by value. toString packs
 * the row into a short code made of the bubble symbols.
 */
package com.altevik.testgrader.newpdf.flex.choice;

import java.util.Arrays;

/* Represents the set of filled bubbles for one input row. */
public final class BubbleRow {

	private final BubbleType[] bubbles;
	private final ChoiceState state;
	
	/**
	 * The array is stored as given, so later changes by the caller show through getBubbles, equals
	 * and hashCode.
	 */
	public BubbleRow(final BubbleType[] bubbles,
			final ChoiceState choiceState)
	{
		this.bubbles = bubbles;
		this.state = choiceState;
	}

	public final BubbleType[] getBubbles()
	{
		return bubbles;
	}

	public final ChoiceState getState()
	{
		return state;
	}

	/**
	 * The array's content hash and the state's hash are combined with the prime 31; a null state
	 * adds 0.
	 */
	@Override
	public final int hashCode()
	{
		int hashCode;
		final int prime = 31;
		hashCode = prime * (prime + Arrays.hashCode(bubbles)) +
				((state == null) ? 0 : state.hashCode());
		return hashCode;
	}

	/**
	 * Two rows are equal when their arrays hold the same types in the same order and their states
	 * match. A null state equals only another null state.
	 */
	@Override
	public final boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof BubbleRow)) {
			return false;
		}
		final BubbleRow other = (BubbleRow) obj;
		if (!Arrays.equals(this.bubbles, other.bubbles)) {
			return false;
		}
		if (state == null) {
			if (other.state != null) {
				return false;
			}
		} else if (!state.equals(other.state)) {
			return false;
		}
		return true;
	}

	/**
	 * Example: EMPTY_CIRCLE, FILLED_CIRCLE with state YES gives "01,YES". A NONE or null state
	 * adds nothing, and a null array adds no symbols.
	 */
	@Override
	public final String toString()
	{
		final StringBuilder sb = new StringBuilder();
		if (bubbles != null) {
			for (final BubbleType type : bubbles) {
				sb.append(type.getSymbol());
			}
		}
		if (state != null && state != ChoiceState.NONE) {
			sb.append(',');
			sb.append(this.state);
		}
		return sb.toString();
	}

}

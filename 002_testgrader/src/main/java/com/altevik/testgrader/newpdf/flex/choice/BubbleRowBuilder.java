/*
 * Builds BubbleRow values for a fixed list of choice labels. It keeps one mutable array of bubble
 * types, sized to the labels, and one state. build copies the array, so the same builder can be
 * reset and reused for many rows.
 */
package com.altevik.testgrader.newpdf.flex.choice;

import java.util.Arrays;
import java.util.Collection;

import org.apache.commons.lang3.ArrayUtils;

public final class BubbleRowBuilder {

	private final String[] choices;
	private BubbleType[] bubbleTypes;
	private ChoiceState state = ChoiceState.NONE;


	/**
	 * A new builder starts with every bubble set to NONE, not EMPTY_CIRCLE; only reset and
	 * markFilled put in empty circles.
	 */
	public BubbleRowBuilder(final String[] choices)
	{
		this.choices = choices;
		bubbleTypes = new BubbleType[choices.length];
		Arrays.fill(bubbleTypes, BubbleType.NONE);
	}

	public final BubbleRowBuilder setBubbleTypes(final BubbleType[] bubbleTypes)
	{
		if (bubbleTypes == null) {
			throw new NullPointerException("Null bubble types are specified.");
		}
		// The array must match the number of choices exactly, and its contents are copied rather
		// than kept.
		if (bubbleTypes.length != this.bubbleTypes.length) {
			throw new IllegalArgumentException("Incorrect length of bubble type array.");
		}
		System.arraycopy(bubbleTypes, 0, this.bubbleTypes, 0, bubbleTypes.length);
		return this;
	}

	/**
	 * The index is not checked here; an index outside 0 to the number of choices minus 1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final BubbleRowBuilder setBubbleType(final int bubbleIndex,
			final BubbleType bubbleType)
	{
		this.bubbleTypes[bubbleIndex] = bubbleType;
		return this;
	}

	/**
	 * A null collection leaves the builder as it is. Otherwise reset clears every bubble to
	 * EMPTY_CIRCLE and the state to NONE, and then each label found in the choices becomes
	 * FILLED_CIRCLE. Example: choices A, B, C and chosen {B, Z} give EMPTY, FILLED, EMPTY, and Z
	 * is ignored.
	 */
	public final BubbleRowBuilder markFilled(final Collection<String> chosen)
	{
		if (chosen == null) {
			return this;
		}
		final String[] filled = chosen.toArray(new String[chosen.size()]);
		reset();
		for (final String element : filled) {
			final int index = ArrayUtils.indexOf(this.choices, element);
			if (index != -1) {
				this.bubbleTypes[index] = BubbleType.FILLED_CIRCLE;
			}
		}
		return this;
	}

	public final BubbleRowBuilder reset()
	{
		Arrays.fill(this.bubbleTypes, BubbleType.EMPTY_CIRCLE);
		this.state = ChoiceState.NONE;
		return this;
	}

	public final BubbleRowBuilder setState(final ChoiceState state)
	{
		this.state = state;
		return this;
	}

	/**
	 * The copy keeps rows already built unchanged when the builder is later reset or changed.
	 */
	public final BubbleRow build()
	{
		return new BubbleRow(this.bubbleTypes.clone(), this.state);
	}

}

/*
 * Has two roles. As an instance it is a fluent builder for ElemPos with defaults: grow and shrink
 * 0, min and max -1, start and len 0. As a static helper, distribute places a list of ElemPos
 * along a container length. If the original lengths fill the container, items are packed from 0
 * and cut to fit. Otherwise items with a positive grow factor expand in proportion to it, up to
 * their max, and any space still left is placed by the alignment setting.
 */
package com.altevik.testgrader.newpdf.flex.position;

import com.altevik.testgrader.newpdf.flex.FlexAlignment;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class FlexBuilder<T> {

	private T item;
	private double origLen;
	private double growFactor = 0;
	private double shrinkFactor = 0;
	/**
	 * -1 marks no limit; ElemPos.hasMax treats any negative value as unbounded.
	 */
	private double minLen = -1;
	private double maxLen = -1;
	private double start = 0;
	private double len = 0;
	
	public final FlexBuilder<T> setItem(final T item)
	{
		this.item = item;
		return this;
	}
	
	public final FlexBuilder<T> setOrigLen(final double origLen)
	{
		this.origLen = origLen;
		return this;
	}
	
	public final FlexBuilder<T> setGrowFactor(final double growFactor)
	{
		this.growFactor = growFactor;
		return this;
	}
	
	public final FlexBuilder<T> setShrinkFactor(final double shrinkFactor)
	{
		this.shrinkFactor = shrinkFactor;
		return this;
	}
	
	public final FlexBuilder<T> setMinLen(final double minLen)
	{
		this.minLen = minLen;
		return this;
	}
	
	public final FlexBuilder<T> setMaxLen(final double maxLen)
	{
		this.maxLen = maxLen;
		return this;
	}
	
	/* When a new ElemPos is built, its "start" and "len" values are 0. 
	 * These values need to be set by distribute(). */
	public final ElemPos<T> build()
	{
		return new ElemPos<T>(item, origLen, growFactor, shrinkFactor, minLen, 
				maxLen, start, len);
	}
	
	/* Sets the "start" and "len" values, i.e., the actual positions, in the positions 
	 * list based on the grow factors and maximum values. */
	public static <T> void distribute(
			final double containerLen,
			final List<ElemPos<T>> positions,
			final int align)
	{
		if (containerLen < 0) {
			throw new IllegalArgumentException("Container length must be non-negative.");
		}

		int effectiveAlignment;
		// An alignment of 0 falls back to FlexAlignment.DEFAULT.
		if (align == 0) {
			effectiveAlignment = FlexAlignment.DEFAULT;
		} else {
			effectiveAlignment = align;
		}
		
		// Shrink to fit if original length is too long.
		final double origLen = sumOrigLen(positions);
		// Equal sums also take this path, so each item gets exactly its original length. Example:
		// container 100 with items of 60 and 50 gives 0..60 and then start 60 with length 40.
		if (origLen >= containerLen) {
			shrinkToFit(containerLen, positions);
			return;
		}
		
		// Expand according to grow factor.
		double leftOver = containerLen - origLen;
		// This call also resets every item's len to its original length, which packSequentially
		// and distributeAlign depend on.
		leftOver = spreadRemaining(positions, leftOver, false);
		// 0 means growth used up all the spare space, so the items are simply placed end to end.
		if (leftOver == 0) {
			packSequentially(positions);
			return;
		}
		
		// Distribute extra space based on alignment setting.
		distributeAlign(positions, leftOver, effectiveAlignment);
	}

	/**
	 * Example: leftover 30 with 3 items gives gaps before each item of START 0,0,0; END 30,0,0;
	 * BETWEEN 0,15,15; AROUND 5,10,10; EVENLY 7.5,7.5,7.5, which also leaves 7.5 after the last
	 * item.
	 */
	private static <T> void distributeAlign(List<ElemPos<T>> items,
			final double leftOver, int effectiveAlignment)
	{
		double space = 0.0;
		final double[] spaceBefores = new double[items.size()];
		switch (effectiveAlignment) {
		case FlexAlignment.START:
			spaceBefores[0] = 0.0;
			break;
		case FlexAlignment.END:
			spaceBefores[0] = leftOver;
			break;
		case FlexAlignment.BETWEEN:
			space = leftOver / (items.size() - 1);
			Arrays.fill(spaceBefores, 1, spaceBefores.length, space);
			break;
		case FlexAlignment.AROUND:
			space = leftOver / items.size();
			spaceBefores[0] = space / 2;
			Arrays.fill(spaceBefores, 1, spaceBefores.length, space);
			break;
		case FlexAlignment.EVENLY:
			space = leftOver / (items.size() + 1);
			Arrays.fill(spaceBefores, space);
			break;
		case FlexAlignment.STRETCH:
		default:
			/* No extra space before any item. */
			break;
		}
		// Each start is the previous item's end plus its gap, so the lengths are kept and only the
		// positions move.
		int i = 0;
		double start = 0.0;
		for (final ElemPos<T> pos : items) {
			final double before = spaceBefores[i];
			final double newStart = start + before;			
			pos.setStart(newStart);
			start = newStart + pos.getLen();
			i++;
		}
	}

	private static <T> double sumOrigLen(final List<ElemPos<T>> positions)
	{
		double origLen = 0;
		for (final ElemPos<T> item : positions) {
			origLen += item.getOrigLen();
		}
		return origLen;
	}

	/**
	 * Each item takes the smaller of its original length and the space still left. Once the
	 * container is full, later items get length 0 at the container's end.
	 */
	private static <T> void shrinkToFit(final double containerLen,
			final List<ElemPos<T>> positions)
	{
		double start = 0;
		for (final ElemPos<T> item : positions) {
			item.setStart(start);
			final double leftOver = containerLen - start;
			final double thisLen = Math.min(item.getOrigLen(), leftOver);
			item.setLen(thisLen);
			start += thisLen;
		}
	}
	
	/**
	 * Uses len as it is, so the caller must already have set every length.
	 */
	private static <T> void packSequentially(final List<ElemPos<T>> positions)
	{
		double runningStart = 0;
		for (final ElemPos<T> item : positions) {
			item.setStart(runningStart);
			runningStart += item.getLen();
		}
	}
	
	/**
	 * Returns the space that could not be given to items. Example: 40 spare, A with grow 1,
	 * original 10, max 15, and B with grow 3, original 20. Each grow unit is worth 10, so A would
	 * reach 20, is capped at 15 and leaves 5; B reaches 50. A second pass gives B those 5, making
	 * 55 and returning 0.
	 */
	private static <T> double spreadRemaining(final List<ElemPos<T>> positions,
			final double totalRemaining, final boolean includeAll) {
		if (totalRemaining <= 0) {
			return 0;
		}
		List<ElemPos<T>> selectedPositions;
		// Later passes reuse the list of still-growing items and keep their current lengths
		// instead of resetting them.
		if (includeAll) {
			selectedPositions = positions;
		} else {
			selectedPositions = new LinkedList<ElemPos<T>>();		
			for (final ElemPos<T> pos : positions) {
				pos.setLen(pos.getOrigLen());
				if (pos.getGrowFactor() > 0) {
					selectedPositions.add(pos);
				}
			}
		}
		// No growable items leaves all of the space for alignment.
		if (selectedPositions.isEmpty()) {
			return totalRemaining;
		}
		
		final double unitGrow = sumGrowFactors(selectedPositions, totalRemaining);
		
		double extraRemaining = 0;
		for (final Iterator<ElemPos<T>> iter = selectedPositions.iterator(); iter.hasNext();) {
			final ElemPos<T> pos = iter.next();
			
			final double thisGrow = unitGrow * pos.getGrowFactor();
			if (pos.hasMax()) {
				if (pos.getLen() + thisGrow > pos.getMax()) {
					extraRemaining += (pos.getLen() + thisGrow - pos.getMax());
					pos.setLen(pos.getMax());
					// A capped item is dropped from the list, so the next pass spreads the
					// overflow only over items that can still grow.
					iter.remove();
				} else {
					pos.setLen(pos.getLen() + thisGrow);
				}
			} else {
				pos.setLen(pos.getLen() + thisGrow);
			}
		}
		
		if (extraRemaining == 0) {
			return 0;
		} else {
			// If every item was capped, the next call finds an empty list and returns the overflow
			// for alignment.
			return spreadRemaining(selectedPositions, extraRemaining, true);
		}
	}
	
	/**
	 * Returns the space for each unit of grow factor. The first pass only selects items with a
	 * positive factor, so the sum there is above 0.
	 */
	private static <T> double sumGrowFactors(final List<ElemPos<T>> selectedPositions,
			final double totalRemaining)
	{
		double growFactor = 0;
		for (final ElemPos<T> pos : selectedPositions) {
			growFactor += pos.getGrowFactor();
		}
		return totalRemaining / growFactor;
	}
	
}

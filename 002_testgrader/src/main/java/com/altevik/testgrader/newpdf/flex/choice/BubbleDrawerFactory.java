/*
 * Maps bubble types and row choice states to the Mark objects that draw them. The four
 * circle-style drawers depend on the BubbleFormat and are built once for each factory. The check,
 * cross-text and blank marks are static, so every instance shares them. Each resolve call returns
 * one of these existing objects and creates nothing new.
 */
package com.altevik.testgrader.newpdf.flex.choice;

import com.altevik.testgrader.newpdf.formats.BubbleFormat;
import com.altevik.testgrader.marks.CheckTextMark;
import com.altevik.testgrader.marks.CircleOutline;
import com.altevik.testgrader.marks.CrossMark;
import com.altevik.testgrader.marks.CrossTextMark;
import com.altevik.testgrader.marks.FilledCircle;
import com.altevik.testgrader.marks.Mark;
import com.altevik.testgrader.marks.NoMark;
import com.altevik.testgrader.marks.RingMark;

public final class BubbleDrawerFactory implements ValueResolver {

	/**
	 * Shared by every factory and returned for NONE and for any value with no case of its own, in
	 * both resolve methods.
	 */
	private static final NoMark blankDrawer = new NoMark();
	private static final CheckTextMark yesDrawer = new CheckTextMark();
	private static final CrossTextMark noDrawer = new CrossTextMark();
	
	private final CircleOutline emptyCircleDrawer;
	private final FilledCircle filledCircleDrawer;
	private final RingMark doughnutDrawer;
	private final CrossMark crossOutDrawer;

	/**
	 * Each drawer is built once here from the same format, and resolve hands out these same
	 * instances on every call.
	 */
	public BubbleDrawerFactory(final BubbleFormat format)
	{
		this.emptyCircleDrawer = new CircleOutline(format);
		this.filledCircleDrawer = new FilledCircle(format);
		this.doughnutDrawer = new RingMark(format);
		this.crossOutDrawer = new CrossMark(format);
	}
	
	@Override
	public final Mark resolve(final BubbleType bubbleType)
	{
		// Switching on a null enum value throws NullPointerException before the default branch is
		// reached.
		switch (bubbleType) {
		case EMPTY_CIRCLE:
			return this.emptyCircleDrawer;
		case FILLED_CIRCLE:
			return this.filledCircleDrawer;
		case DOUGHNUT:
			return this.doughnutDrawer;
		case CROSS_OUT:
			return this.crossOutDrawer;
		case NONE:
		default:
			return blankDrawer;
		}
	}

	@Override
	public final Mark resolve(final ChoiceState choiceState)
	{
		// YES maps to the check-text mark and NO to the cross-text mark; NONE and any other value
		// draw nothing.
		switch (choiceState) {
		case YES:
			return yesDrawer;
		case NO:
			return noDrawer;
		case NONE:
		default:
			return blankDrawer;
		}
	}
	
}

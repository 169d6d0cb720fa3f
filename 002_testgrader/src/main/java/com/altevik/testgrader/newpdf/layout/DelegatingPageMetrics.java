/*
 * Forwards every LayoutInfo query to a wrapped LayoutInfo, so a subclass can override only the
 * answer-table methods. The page size, layout style and both height getters are final and always
 * answer from the innermost object that is not a delegator.
 */
package com.altevik.testgrader.newpdf.layout;

import com.altevik.testgrader.layout.placement.RowCountCalculator;

import java.awt.Dimension;

/** Delegate implementation for the LayoutInfo interface. */
public class DelegatingPageMetrics implements LayoutInfo
{
	private LayoutInfo delegate;
	
	public DelegatingPageMetrics(LayoutInfo delegate)
	{
		LayoutInfo inner = delegate;
		
		// Unwrapping a chain of delegators makes each call a single hop: wrapping a wrapper
		// forwards straight to the innermost instance, and overrides in the wrappers in between
		// are not consulted.
		while (inner instanceof DelegatingPageMetrics)
		{
			inner = ((DelegatingPageMetrics) inner).delegate;
		}
		this.delegate = inner;
	}
	
	@Override
	public final Dimension getPageSize()
	{
		return delegate.getPageSize();
	}
	
	@Override
	public int[] getAnswerTableCounts()
	{
		return delegate.getAnswerTableCounts();
	}
	
	@Override
	public int getNumQuestions()
	{
		return delegate.getNumQuestions();
	}
	
	@Override
	public final RowCountCalculator getLayoutStyle()
	{
		return delegate.getLayoutStyle();
	}
	
	@Override
	public final int getFooterHeight()
	{
		return delegate.getFooterHeight();
	}
	
	@Override
	public final int getTitleHeight()
	{
		return delegate.getTitleHeight();
	}
}

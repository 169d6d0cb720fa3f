package com.altevik.testgrader.ui.loadsheets;

import com.google.common.base.Predicate;
import com.altevik.testgrader.ui.table.ColorProvider;
import com.altevik.testgrader.ui.table.ColorRuleProvider;
import com.altevik.testgrader.ui.table.RowFilter;
import com.altevik.testgrader.util.SwtResources;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * Colors a table row white on dark red when the row filter matches it; other rows get null and
 * keep the table's default colors.
 */
public final class HighlightColorProvider implements IColorProvider {
	private final Color foregroundColor;
	private final Color backgroundColor;
	private final RowFilter rowFilter;
	private final ColorProvider highlighter;

	/**
	 * <p>
	 * Creates a highlight color provider to highlight rows that match the
	 * specified row filter.
	 * </p>
	 * 
	 * @param display
	 *            the SWT display
	 * @param rowFilter
	 *            The row filter for evaluating rows
	 */
	public HighlightColorProvider(Display display, RowFilter rowFilter) {
		// This system color is owned by the display and must not be disposed here.
		this.foregroundColor = display.getSystemColor(SWT.COLOR_WHITE);
		this.backgroundColor = SwtResources.getColor(0x95, 0x37, 0x35);
		this.rowFilter = rowFilter;
		// The predicate uses the same matches test as getForeground and getBackground, so the
		// highlighter and this provider always mark the same rows.
		Predicate<Object> predicate = new Predicate<Object>() {

			@Override
			public final boolean apply(final Object value) {
				return matches(value);
			}
		};
		this.highlighter = new ColorRuleProvider(predicate, foregroundColor,
				backgroundColor);
	}

	@Override
	public final Color getForeground(final Object element) {
		if (matches(element)) {
			return this.foregroundColor;
		}
		return null;
	}

	@Override
	public final Color getBackground(final Object element) {
		if (matches(element)) {
			return this.backgroundColor;
		}
		return null;
	}

	/**
	 * <p>
	 * Returns a color provider that highlights with the same colors as
	 * {@link #getForeground(Object)} and {@link #getBackground(Object)}.
	 * </p>
	 * 
	 * @return the highlighting color provider.
	 */
	public final ColorProvider getHighlighter() {
		return this.highlighter;
	}

	/**
	 * <p>
	 * Returns the row filter for determining whether a row should be
	 * highlighted.
	 * </p>
	 * 
	 * @return the row filter.
	 */
	public final RowFilter getRowFilter() {
		return rowFilter;
	}

	/**
	 * <p>
	 * Tests whether the specified object should be highlighted.
	 * </p>
	 * 
	 * @param obj
	 *            the object
	 * @return the result of the evaluation
	 */
	private boolean matches(final Object obj) {
		// A row is highlighted only when the filter's evaluation reports a match.
		return rowFilter.evaluate(obj).matched();
	}
}

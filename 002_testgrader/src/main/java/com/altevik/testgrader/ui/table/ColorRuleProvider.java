package com.altevik.testgrader.ui.table;

import com.google.common.base.Predicate;

import org.eclipse.swt.graphics.Color;

/**
 * Gives the two colours to the rows that the rule matches, and null to the others.
 */
public final class ColorRuleProvider implements ColorProvider {
	private final Predicate<Object> rule;
	private final Color foreground;
	private final Color background;

	public ColorRuleProvider(Predicate<Object> rule, Color foreground, Color background) {
		this.rule = rule;
		this.foreground = foreground;
		this.background = background;
	}

	@Override
	public final Color getForeground(Object element) {
		return rule.apply(element) ? foreground : null;
	}

	@Override
	public final Color getBackground(Object element) {
		return rule.apply(element) ? background : null;
	}
}

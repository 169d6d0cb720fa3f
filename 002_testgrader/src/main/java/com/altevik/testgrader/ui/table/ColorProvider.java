package com.altevik.testgrader.ui.table;

import org.eclipse.swt.graphics.Color;

/**
 * Colours of a whole table row; null keeps the table's own colour.
 */
public interface ColorProvider {
	Color getForeground(Object element);

	Color getBackground(Object element);
}

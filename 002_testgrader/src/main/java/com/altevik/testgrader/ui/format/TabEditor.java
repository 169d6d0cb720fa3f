/*
 * Binds one sheet element type to the tab and styled text widget that edit its value. selectTab
 * brings the tab to the front of its folder, and applyTo writes the widget's current text back
 * into a FormatSourceProvider through the element type.
 */
package com.altevik.testgrader.ui.format;

import com.altevik.testgrader.model.sheetelements.SheetElementType;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.TabItem;

public final class TabEditor {
	private final SheetElementType document;
	private final TabItem tab;
	private final StyledText textArea;

	public TabEditor(SheetElementType document, TabItem tab, StyledText textArea) {
		this.document = document;
		this.tab = tab;
		this.textArea = textArea;
	}

	public final StyledText getTextArea() {
		return textArea;
	}

	public final void selectTab() {
		tab.getParent().setSelection(tab);
	}

	public final void applyTo(FormatSourceProvider s) {
		// The text is copied as it is in the widget, with no validation here.
		document.setValue(s, textArea.getText());
	}
}

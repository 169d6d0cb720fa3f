/*
 * Marks content that can be selected from a starting caret position.
 */
package com.altevik.testgrader.newpdf.format;

public interface Selectable {
	
	public void select(int initialCaret);
	
	public boolean isSelected();

}

/*
 * Page metrics read during layout: page size, answer table counts, question count, row-count
 * style, footer height and title height.
 */
package com.altevik.testgrader.newpdf.layout;

import java.awt.Dimension;

import com.altevik.testgrader.layout.placement.RowCountCalculator;

public interface LayoutInfo {
	
	Dimension getPageSize();

	int[] getAnswerTableCounts();

	int getNumQuestions();

	RowCountCalculator getLayoutStyle();

	int getFooterHeight();

	int getTitleHeight();
}

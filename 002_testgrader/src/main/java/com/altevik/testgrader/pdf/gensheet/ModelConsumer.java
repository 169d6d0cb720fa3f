/*
 * A single-method callback that takes a graded sheet.
 */
package com.altevik.testgrader.pdf.gensheet;

import com.altevik.testgrader.model.GradedSheet;

public interface ModelConsumer {

	void consume(GradedSheet sheet);

}

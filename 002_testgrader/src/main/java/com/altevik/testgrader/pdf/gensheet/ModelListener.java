/*
 * A callback for id-and-name pairs, plus a flag reporting whether it is active.
 */
package com.altevik.testgrader.pdf.gensheet;

import com.altevik.testgrader.model.IdNamePair;

public interface ModelListener {

	boolean isEnabled();

	void handle(IdNamePair idAndName);

}

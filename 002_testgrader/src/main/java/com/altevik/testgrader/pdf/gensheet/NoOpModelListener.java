/*
 * A listener that reports itself disabled and ignores every pair it is given.
 */
package com.altevik.testgrader.pdf.gensheet;

import com.altevik.testgrader.model.IdNamePair;

public final class NoOpModelListener implements ModelListener {

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public void handle(IdNamePair idAndName) {
		//no op
	}

}

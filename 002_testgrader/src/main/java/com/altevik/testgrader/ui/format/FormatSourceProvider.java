/*
 * Hands out the FormatSource built after edited text is applied.
 */
package com.altevik.testgrader.ui.format;

public interface FormatSourceProvider {

	FormatSource getSource();
}

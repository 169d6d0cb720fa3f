/*
 * Type of the value that each FileTask future yields; its constructor takes the page count.
 */
package com.altevik.testgrader.omr.batch;

public final class ResultCount {
	public ResultCount(int count) {
	}
}

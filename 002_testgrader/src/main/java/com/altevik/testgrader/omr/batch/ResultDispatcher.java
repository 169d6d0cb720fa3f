/*
 * Hands finished sheets to the group's listener on the single dispatch thread, so onResult calls
 * run one after another.
 */
package com.altevik.testgrader.omr.batch;

import java.util.concurrent.ExecutorService;

public final class ResultDispatcher {
	private static final ExecutorService executor = ExecutorHolder.getDispatchExecutor();

	public static void dispatch(final SheetResult result, TaskGroup collector) {
		final TaskGroup group = collector;

		// Acquiring the permit before queueing blocks the producer once the group has 25
		// undelivered results; the finally releases the permit even if the listener throws.
		group.acquirePermit();
		executor.execute(new Runnable() {
			public final void run() {
				try {
					group.getListener().onResult(result.getSheet(), result.getIds(), result.getAnswers(), result.getMetadata(), result.getUserData());
				}
				finally {
					group.releasePermit();
				}
			}
		});
	}
}

/*
 * Starts a batch on the single-thread request executor: submit creates the TaskGroup, queues one
 * BatchTask and returns the group at once. When the task runs, it submits one FileTask per batch
 * item and records their futures in the group.
 */
package com.altevik.testgrader.omr.batch;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public final class BatchTask implements Callable {
	private static final ExecutorService executor = ExecutorHolder.getRequestExecutor();

	private final TaskGroup task;

	public static TaskGroup submit(ImageBatch batch, ResultListener listener) {
		TaskGroup task = new TaskGroup(batch, listener);
		BatchTask work = new BatchTask(task);
		// The future is recorded before returning, so awaitAll on the returned group also waits
		// for this fan-out step.
		task.addCountFuture(executor.submit(work));
		return task;
	}

	private BatchTask(TaskGroup task) {
		this.task = task;
	}

	@Override
	public final Object call() {
		ImageBatch batch = this.task.getBatch();

		List<Future<ResultCount>> pageCountFutures = Lists.newArrayListWithCapacity(batch.items.size());

		for (FileInput i : batch.items) {
			pageCountFutures.add(FileTask.submit(i, this.task));
		}

		this.task.addProcessFutures(pageCountFutures);

		return Integer.valueOf(batch.items.size());
	}
}

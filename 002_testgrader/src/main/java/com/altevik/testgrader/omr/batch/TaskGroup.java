/*
 * Tracks one submitted batch: the futures of its three stages and a 25-permit semaphore that
 * limits undelivered results. awaitAll waits for the batch step, then the file steps, then the
 * sheet steps, then for delivery of every dispatched result. The order matters because each stage
 * adds futures to the next list while it runs.
 */
package com.altevik.testgrader.omr.batch;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskGroup {
	private static final Logger log = LoggerFactory.getLogger(TaskGroup.class);
	private final ImageBatch batch;
	private final ResultListener listener;
	private final List<Future<Integer>> countFutures = Collections.synchronizedList(Lists.<Future<Integer>> newArrayList());

	private final List<Future<ResultCount>> processFutures = Collections.synchronizedList(Lists.<Future<ResultCount>> newArrayList());

	private final List<Future<SheetResult>> sheetFutures = Collections.synchronizedList(Lists.<Future<SheetResult>> newArrayList());

	private final Semaphore permits = new Semaphore(25);

	public TaskGroup(ImageBatch batch, ResultListener listener) {
		this.batch = batch;
		this.listener = listener;
	}

	public final ImageBatch getBatch() {
		return this.batch;
	}

	public final ResultListener getListener() {
		return this.listener;
	}

	public final void awaitAll() {
		awaitFutures(this.countFutures);
		awaitFutures(this.processFutures);
		awaitFutures(this.sheetFutures);

		// Taking all 25 permits succeeds only after every dispatched result has released its
		// permit, meaning the listener has seen every result; the permits are then given back so
		// the group stays usable.
		this.permits.acquireUninterruptibly(25);
		this.permits.release(25);
	}

	public final void addCountFuture(Future<Integer> future) {
		this.countFutures.add(future);
	}

	public final void addProcessFutures(List<Future<ResultCount>> futures) {
		this.processFutures.addAll(futures);
	}

	public final void addSheetFuture(Future<SheetResult> future) {
		this.sheetFutures.add(future);
	}

	public final void acquirePermit() {
		this.permits.acquireUninterruptibly();
	}

	public final void releasePermit() {
		this.permits.release();
	}

	/**
	 * Each future is removed once it completes or fails, so a later awaitAll does not wait on it
	 * again; failures are logged, not rethrown.
	 */
	private static <T> void awaitFutures(List<Future<T>> futures) {
		for (ListIterator<Future<T>> it = futures.listIterator(); it.hasNext();) {
			Future<T> f = it.next();
			try {
				f.get();
			}
			catch (Exception e) {
				log.error("Error during execution.", e);
			}
			finally {
				it.remove();
			}
		}
	}
}

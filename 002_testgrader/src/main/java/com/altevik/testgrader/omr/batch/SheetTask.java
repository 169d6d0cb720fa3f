/*
 * Runs recognition of one page image on the io executor and dispatches the result. submit blocks
 * on a shared semaphore sized to the job thread count, and call releases the permit as soon as it
 * starts. At most that many sheets can be waiting to start, which keeps FileTask from producing
 * page images faster than they are processed.
 */
package com.altevik.testgrader.omr.batch;

import com.altevik.testgrader.model.AnswerSheet;
import com.altevik.testgrader.ui.AnswerSheetBuilder;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SheetTask implements Callable {
	private static final Logger log = LoggerFactory.getLogger(SheetTask.class);
	private static ExecutorService executor = ExecutorHolder.getIoExecutor();
	private static Semaphore semaphore = new Semaphore(ExecutorHolder.getOptions().getNumJobThreads());

	private final SheetInput input;
	private final TaskGroup collector;

	public static Future<SheetResult> submit(SheetInput source, TaskGroup collector) {
		semaphore.acquireUninterruptibly();
		Future<SheetResult> future = executor.submit(new SheetTask(source, collector));
		collector.addSheetFuture(future);
		return future;
	}

	private SheetTask(SheetInput source, TaskGroup collector) {
		this.input = source;
		this.collector = collector;
	}

	private static SheetResult processSheet(SheetInput input) {
		SheetProcessor p = new SheetProcessor(input.getSettings(), input.getImage(), input.getSource());

		SheetResult result;
		// Throwable is caught so that a failing page becomes an error sheet for the listener; the
		// getters still return whatever validate set, or empty collections.
		try {
			AnswerSheet sheet = p.process();
			result = new SheetResult(sheet, input.getUserData());
		}
		catch (Throwable t) {
			String message = String.format("Failed to process answer sheet file \"%s\".  %s", input.getSource().getLongName(), t.getMessage());

			AnswerSheet sheet = new AnswerSheetBuilder().fromSource(input.getSource(), message).build();
			result = new SheetResult(sheet, input.getUserData());
			log.error(message, t);
		}

		result.setResults(p.getIds(), p.getAnswers(), p.getMetadata());
		return result;
	}

	@Override
	public Object call() {
		semaphore.release();
		SheetResult result = processSheet(this.input);
		// Drops the page image before dispatch, so it can be collected while the result waits in
		// the dispatch queue.
		this.input.clearImage();

		ResultDispatcher.dispatch(result, this.collector);
		return result;
	}
}

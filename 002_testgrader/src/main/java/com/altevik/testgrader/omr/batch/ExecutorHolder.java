/*
 * Lazily creates and holds four process-wide executors: single-thread request and dispatch
 * executors and two fixed pools sized from ExecutorOptions. The executors come into being on the
 * first getter call, and shutdown and awaitTermination return at once when no getter has run yet,
 * so they never build executors just to stop them. getInstance uses double-checked locking on a
 * volatile field, so only one holder is built.
 */
package com.altevik.testgrader.omr.batch;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExecutorHolder {
	private static final Logger log = LoggerFactory.getLogger(ExecutorHolder.class);
	/**
	 * Read when the class is first initialised, so ExecutorOptions.setInstance changes the pool
	 * sizes only if it is called before this class is first used.
	 */
	private static ExecutorOptions options = ExecutorOptions.getInstance();
	private static volatile ExecutorHolder instance = null;

	private final ExecutorService requestExecutor;
	private final ExecutorService jobExecutor;
	private final ExecutorService ioExecutor;
	private final ExecutorService dispatchExecutor;

	public static void shutdown() {
		if (!isActive()) {
			return;
		}
		log.info("Requesting shut down of executor service.");
		getInstance().requestExecutor.shutdown();
		getInstance().jobExecutor.shutdown();
		getInstance().ioExecutor.shutdown();
		getInstance().dispatchExecutor.shutdown();
	}

	@SneakyThrows
	public static boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
		if (!isActive()) {
			return true;
		}
		log.info("Awaiting termination of executor service.");
		// The && chain short-circuits: once one executor times out, the later ones are not
		// awaited. Each wait may take the full timeout, so the total can reach four times the
		// timeout.
		boolean completedNoTimeout = getInstance().requestExecutor.awaitTermination(timeout, unit)
				&& getInstance().jobExecutor.awaitTermination(timeout, unit)
				&& getInstance().ioExecutor.awaitTermination(timeout, unit)
				&& getInstance().dispatchExecutor.awaitTermination(timeout, unit);
		log.info("Termination of executor service completed with no timeouts.");
		return completedNoTimeout;
	}

	private static ExecutorHolder getInstance() {
		if (instance != null) {
			return instance;
		}

		synchronized (ExecutorHolder.class) {
			if (instance == null) {
				instance = new ExecutorHolder();
			}
			return instance;
		}
	}

	private static synchronized boolean isActive() {
		if (instance != null) {
			return true;
		}
		return false;
	}

	/**
	 * The request and dispatch executors have one thread each, so tasks on them run one at a time
	 * in submission order.
	 */
	private ExecutorHolder() {
		log.info("Starting executor service with {}.", options);
		this.requestExecutor = Executors.newSingleThreadExecutor();
		this.jobExecutor = Executors.newFixedThreadPool(options.getNumRequestThreads());
		this.ioExecutor = Executors.newFixedThreadPool(options.getNumJobThreads());
		this.dispatchExecutor = Executors.newSingleThreadExecutor();
	}

	public static ExecutorOptions getOptions() {
		return options;
	}

	public static ExecutorService getRequestExecutor() {
		return getInstance().requestExecutor;
	}

	public static ExecutorService getJobExecutor() {
		return getInstance().jobExecutor;
	}

	public static ExecutorService getIoExecutor() {
		return getInstance().ioExecutor;
	}

	public static ExecutorService getDispatchExecutor() {
		return getInstance().dispatchExecutor;
	}
}

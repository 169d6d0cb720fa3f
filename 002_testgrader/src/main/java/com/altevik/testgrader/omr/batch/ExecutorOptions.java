/*
 * Holds the two thread counts used to size the batch pools, as a lazily created process-wide
 * instance that a caller may replace with setInstance.
 */
package com.altevik.testgrader.omr.batch;

public final class ExecutorOptions {
	private static ExecutorOptions instance;

	private final int numRequestThreads;

	private final int numJobThreads;

	public static synchronized void setInstance(ExecutorOptions options) {
		instance = options;
	}

	public static synchronized ExecutorOptions getInstance() {
		if (instance == null) {
			long heapMemory = Runtime.getRuntime().maxMemory();
			int numCores = Runtime.getRuntime().availableProcessors();
			// Picks 2 and 4 threads only when the maximum heap exceeds 750,000,000 bytes and there
			// are at least three cores; for example, a 512 MB heap on eight cores gets 1 and 2.
			if ((heapMemory > 750000000L) && (numCores > 2)) {
				instance = new ExecutorOptions(2, 4);
			}
			else {
				instance = new ExecutorOptions(1, 2);
			}
		}
		return instance;
	}

	public ExecutorOptions(int numRequestThreads, int numJobThreads) {
		this.numRequestThreads = numRequestThreads;
		this.numJobThreads = numJobThreads;
	}

	public final int getNumRequestThreads() {
		return this.numRequestThreads;
	}

	public final int getNumJobThreads() {
		return this.numJobThreads;
	}

	public final String toString() {
		return new StringBuilder().append("ExecutorServiceOptions [_numRequestThreads=").append(this.numRequestThreads).append(", _numJobThreads=")
				.append(this.numJobThreads).append("]").toString();
	}
}

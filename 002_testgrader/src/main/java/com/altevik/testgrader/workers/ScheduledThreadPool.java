/*
 * Holds one process-wide scheduled executor of two threads, created when the class loads, and
 * shuts it down when any EmptyEvent is posted on the shared event bus.
 */
package com.altevik.testgrader.workers;

import com.google.common.eventbus.Subscribe;
import com.altevik.testgrader.ui.events.EmptyEvent;
import com.altevik.testgrader.ui.events.EventBusProvider;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Shared pool of scheduled threads, shut down when the application shuts down.
 */
public class ScheduledThreadPool {

    private static ScheduledThreadPool instance = new ScheduledThreadPool();

    private final ScheduledExecutorService executor;

    private ScheduledThreadPool() {

        executor = Executors.newScheduledThreadPool(2);

        // Without this registration the subscriber below never receives events and the executor is
        // never shut down.
        EventBusProvider.getEventBus().register(this);
    }

    public static ScheduledExecutorService getExecutor() {

        return instance.executor;
    }

    @Subscribe
    public void listenToApplicationShuttingDown(EmptyEvent event) {

        // New submissions are rejected from here on, while work already submitted may still run.
        executor.shutdown();
        try {
            // Waits at most two seconds and does not cancel tasks still running after that.
            executor.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException interruptedException) {
        }
    }

}

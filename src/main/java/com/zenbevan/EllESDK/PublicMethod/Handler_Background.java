package com.zenbevan.EllESDK.PublicMethod;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs tasks on shared background threads, now or after a delay in milliseconds.
 */
public class Handler_Background {

    /**
     * Two threads in all; further tasks wait their turn, so a long task delays the others.
     */
    private static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);

    public static void execute(Runnable task) {
        executor.execute(task);
    }

    /**
     * A delay of 0 or less runs the task as soon as a thread is free.
     */
    public static void execute(Runnable task, int delayMs) {
        executor.schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }
}

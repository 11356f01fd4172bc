package com.p2p.rtdoobell;

/**
 * Worker loop that runs while isRunning and ends after stop().
 */
public abstract class BaseRunnable implements Runnable {

    /**
     * volatile so that stop() called from another thread is seen by the loop.
     */
    protected volatile boolean isRunning = true;

    public boolean isRunning() {
        return isRunning;
    }

    public void stop() {
        isRunning = false;
    }
}

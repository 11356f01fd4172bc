package com.rallaria.util;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * Bounded queue of audio frames between the SDK callback thread and the playback thread.
 * add throws IllegalStateException when the queue is full; take blocks, then hands the frame
 * to onTake.
 */
public abstract class ECAudioFrameQueue {

    /**
     * Frame keeps the caller's data array itself, not a copy, so the caller must not refill that
     * array until the frame has been taken.
     */
    private final ArrayBlockingQueue<Frame> queue;

    /**
     * capacity must be at least 1, or ArrayBlockingQueue throws IllegalArgumentException.
     */
    public ECAudioFrameQueue(int capacity) {
        queue = new ArrayBlockingQueue<>(capacity);
    }

    protected abstract boolean onTake(byte[] data, int dataLen, int payloadType, long timestamp, int playbackSession);

    public boolean add(byte[] data, int dataLen, int payloadType, long timestamp, int playbackSession) {
        // Never returns false: it returns true, or throws IllegalStateException when the queue is
        // full, and the frame is dropped.
        return queue.add(new Frame(data, dataLen, payloadType, timestamp, playbackSession));
    }

    /**
     * Blocks until a frame arrives and returns onTake's result; an interrupt while waiting leaves
     * the queue unchanged.
     */
    public boolean take() throws InterruptedException {
        Frame f = queue.take();
        return onTake(f.data, f.dataLen, f.payloadType, f.timestamp, f.playbackSession);
    }

    public int size() {
        return queue.size();
    }

    public void clear() {
        queue.clear();
    }

    private static class Frame {
        final byte[] data;
        final int dataLen;
        final int payloadType;
        final long timestamp;
        final int playbackSession;

        Frame(byte[] data, int dataLen, int payloadType, long timestamp, int playbackSession) {
            this.data = data;
            this.dataLen = dataLen;
            this.payloadType = payloadType;
            this.timestamp = timestamp;
            this.playbackSession = playbackSession;
        }
    }
}

/*
 * Hands video frames from a producer thread to a consumer thread. add wraps each frame's bytes and
 * metadata in a Frame and enqueues it without waiting. take waits for the oldest Frame, passes its
 * fields unchanged to the subclass's onTake, and returns onTake's result. The queue is the only
 * shared state, and the capacity fixed in the constructor bounds how many frames can wait.
 */
package com.rallaria.util;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * Bounded queue of video frames between the SDK callback thread and the render thread.
 * add throws IllegalStateException when the queue is full; take blocks, then hands the frame
 * to onTake.
 */
public abstract class ECVideoFrameQueue {

    private final ArrayBlockingQueue<Frame> queue;

    public ECVideoFrameQueue(int capacity) {
        queue = new ArrayBlockingQueue<>(capacity);
    }

    protected abstract boolean onTake(byte[] data, int dataLen, int payloadType, long timestamp, int frameType,
                                      int videoWidth, int videoHeight, int wifiQuality, int playbackSession);

    public boolean add(byte[] data, int dataLen, int payloadType, long timestamp, int frameType,
                       int videoWidth, int videoHeight, int wifiQuality, int playbackSession) {
        // The data array is kept by reference, not copied, so the caller must not reuse it until
        // this frame has been taken.
        return queue.add(new Frame(data, dataLen, payloadType, timestamp, frameType, videoWidth, videoHeight,
                wifiQuality, playbackSession));
    }

    public boolean take() throws InterruptedException {
        // Frames come out in arrival order. A thread blocked here leaves only when a frame arrives
        // or when it is interrupted, which surfaces as InterruptedException.
        Frame f = queue.take();
        return onTake(f.data, f.dataLen, f.payloadType, f.timestamp, f.frameType, f.videoWidth, f.videoHeight,
                f.wifiQuality, f.playbackSession);
    }

    public int size() {
        return queue.size();
    }

    public void clear() {
        queue.clear();
    }

    private static class Frame {
        final byte[] data;
        final int dataLen, payloadType, frameType, videoWidth, videoHeight, wifiQuality, playbackSession;
        final long timestamp;

        Frame(byte[] data, int dataLen, int payloadType, long timestamp, int frameType,
              int videoWidth, int videoHeight, int wifiQuality, int playbackSession) {
            this.data = data;
            this.dataLen = dataLen;
            this.payloadType = payloadType;
            this.timestamp = timestamp;
            this.frameType = frameType;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.wifiQuality = wifiQuality;
            this.playbackSession = playbackSession;
        }
    }
}

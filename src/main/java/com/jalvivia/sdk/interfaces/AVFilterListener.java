package com.jalvivia.sdk.interfaces;

/**
 * Tap of the media pipeline: receives each recorded audio frame (talk-back audio).
 */
public interface AVFilterListener {
    /**
     * Called once per recorded frame; data holds only that frame.
     */
    void audioFramelen(byte[] data);
}

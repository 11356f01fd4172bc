package com.rallaria.linkbell.sdk.decoder;

import java.nio.ByteBuffer;

/**
 * Stand-in for the LinkBell native software H.264 decoder. It decodes nothing: the picture
 * size stays 0, so the caller draws no frame.
 */
public class H264Decoder {

    public H264Decoder(int colorFormat) {
    }

    public void consumeNalUnitsFromDirectBuffer(ByteBuffer nalUnits, int length, long timestamp) {
    }

    public void decodeFrameToDirectBuffer(ByteBuffer out) {
    }

    public int getWidth() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }

    public int getOutputByteSize() {
        return 0;
    }
}

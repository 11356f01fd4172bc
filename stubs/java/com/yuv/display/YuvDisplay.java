// Stand-in for the com.yuv.display frame feeder: takes decoded YUV (I420) frames for the renderer,
// which shows none of them.
package com.yuv.display;

public class YuvDisplay {
    public YuvDisplay(YuvRenderer renderer) {
    }

    public void displayFrame(byte[] yuv, int[] size) {
    }
}

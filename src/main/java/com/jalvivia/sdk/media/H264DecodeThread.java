/*
 * Decodes queued H264 frames for display: while the owner's h264Running flag holds, the head of
 * h264Queue is decoded to YUV natively and stored on the owner with its size, then shown through
 * the YUV display, and only then removed. An empty queue means a 40 ms sleep, and the queue is
 * cleared on exit.
 */
package com.jalvivia.sdk.media;

import com.jalvivia.sdk.FFmpegNative;
import com.jalvivia.sdk.H264Frame;

/**
 * H264 decoding thread.<br>
 * 
 *
 */
public final class H264DecodeThread extends Thread {

	private MediaPipeline owner;

	public H264DecodeThread(MediaPipeline owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		super.run();
		while (owner.h264Running) {
			synchronized (this) {
				if (owner.h264Queue.size()>0) {
					H264Frame h264Frame = (H264Frame)owner.h264Queue.get(0);
					if (h264Frame != null) {
						// The native decoder fills decodeSize with the width at index 0 and height
						// at index 1; saveSnapshot later converts yuvFrame using the frameWidth
						// and frameHeight copied from it.
						owner.yuvFrame = FFmpegNative.decodevideo(h264Frame.h264, h264Frame.h264.length, 0, owner.decodeSize);
						owner.frameWidth = owner.decodeSize[0];
						owner.frameHeight = owner.decodeSize[1];
						owner.yuvDisplay.displayFrame(owner.yuvFrame, owner.decodeSize);
						// Size is checked again before the head is removed.
						if (owner.h264Queue.size()>0) {
							owner.h264Queue.remove(0);
						}
					} else {
						// Null entries are removed without decoding.
						if (owner.h264Queue.size()>0) {
							owner.h264Queue.remove(0);
						}
					}
				} else {
					try {

						Thread.sleep(40);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} 
				}
			}
		} 		

		owner.h264Queue.clear();
	}
}

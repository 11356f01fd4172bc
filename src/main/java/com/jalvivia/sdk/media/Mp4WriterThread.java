/*
 * Writes the frames queued for recording to the MP4 file that startMp4Recording opened: each head
 * of mp4Queue goes to the native writer and is then removed, with 40 ms sleeps when the queue is
 * empty.
 */
package com.jalvivia.sdk.media;

import com.jalvivia.sdk.FFmpegMPNative;
import com.jalvivia.sdk.H264Frame;

/**
 * MP4 saving thread.<br>
 * 
 *
 */
public final class Mp4WriterThread extends Thread {

	private MediaPipeline owner;

	public Mp4WriterThread(MediaPipeline owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		super.run();
		while (owner.mp4Running) {
			synchronized (this) {
				if (owner.mp4Queue.size()>0) {
					H264Frame h264Frame = (H264Frame)owner.mp4Queue.get(0);
					FFmpegMPNative.writeMP4Video(h264Frame.h264, h264Frame.h264.length);
					owner.mp4Queue.remove(0);
				} else {
					try {
						
						Thread.sleep(40);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		// After stopMp4Recording clears mp4Running, frames still queued are not written; the file
		// is closed and the queue emptied.
		FFmpegMPNative.closeMP4File();
		owner.mp4Queue.clear();
	}
}

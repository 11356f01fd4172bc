/*
 * Plays received G.711 audio: the thread starts the owner's AudioTrack, then repeatedly takes the
 * head of the owner's audioQueue, decodes it to PCM with the native decoder and writes it to the
 * track. It sleeps 40 ms when the queue is empty and loops while the owner's audioEnabled flag
 * holds.
 */
package com.jalvivia.sdk.media;

import com.jalvivia.sdk.FFmpegNative;

/**
 * Audio playback thread for the class.<br>
 * 
 *
 */
public final class AudioPlaybackThread extends Thread {

	private MediaPipeline owner;

	public AudioPlaybackThread(MediaPipeline owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		super.run();
		try {
			owner.audioTrack.play();
		} catch (Exception e) {
			e.printStackTrace();
		}

		while (owner.audioEnabled) {
			synchronized (this) {
				if (owner.audioQueue.size()>0) {
					try {
						byte[] g711data = (byte[])owner.audioQueue.get(0);
						owner.audioQueue.remove(0);

						if (g711data != null) {
							byte [] pcmshort = FFmpegNative.decode711a(g711data, g711data.length);
							if (pcmshort != null) {
								if(owner.audioTrack.getState() == android.media.AudioTrack.STATE_INITIALIZED){
									// This is the byte[] overload, so the count is in bytes; the
									// whole buffer is written.
									owner.audioTrack.write(pcmshort, 0, pcmshort.length);
								}
							}
						}

					} catch (Exception e) {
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
		// Blocks still queued when playback is disabled are dropped, so the next playback starts
		// from an empty queue.
		owner.audioQueue.clear();
	}
}

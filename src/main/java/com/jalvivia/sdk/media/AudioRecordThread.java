/*
 * Captures microphone audio for talkback: each buffer read from the owner's AudioRecord into the
 * shared audioBuffer is encoded to G.711 natively and handed to the listener's audioFramelen.
 */
package com.jalvivia.sdk.media;

import android.media.AudioRecord;

import com.jalvivia.sdk.FFmpegNative;

/**
 * Audio recording thread.<br>
 * 
 *
 */
public final class AudioRecordThread extends Thread {

	private MediaPipeline owner;

	public AudioRecordThread(MediaPipeline owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run()	{
		super.run();
		
		android.os.Process.setThreadPriority(
				android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

		AudioRecord record = owner.audioRecord;
		if (record == null)
			return;

		try {
			record.startRecording();
		} catch (Exception e) {
		}

		// The loop ends once stopAudioRecording calls stop on the recorder and its recording state
		// changes.
		while (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {

			record.read(owner.audioBuffer, 0, owner.audioBuffer.length);
			byte [] encoded = FFmpegNative.encodePCM(owner.audioBuffer, owner.audioBuffer.length);
			if (encoded != null) {
				owner.listener.audioFramelen(encoded);
			}

		}
	}
}

package com.jalvivia.sdk;

import android.content.Context;
import android.media.AudioRecord;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;
import android.opengl.GLSurfaceView;

import com.jalvivia.sdk.media.MediaPipeline;
import com.jalvivia.sdk.interfaces.AVFilterListener;

public class XmMovieViewController {
	
	/** Constructor.<br>
	 * 
	 * This constructor must be called before using the media processing module.
	 * 
	 * parameters:<br>
	 * listener 	: should provide a class that implements the AVFilterlistener interface. 
	 *             The class must also implement the intefaces' abstract method.<br>
	 * glSurfaceView: a GLSurfaceView in your UI that will present the actual video.<br>
	 * context 	: your Activity context.
	 */
	public XmMovieViewController(AVFilterListener listener,
			GLSurfaceView glSurfaceView, Context context) {
		// The pipeline constructor also initializes the native decoder and installs the renderer,
		// so the surface view must not already have a renderer set.
		pipeline = new MediaPipeline(listener, glSurfaceView, context);
	}
	
	/**Input one video frame.<br>
	 * 
	 *   You should call this method when your client app receives a video frame.
	 *   The parameter must be an object of class H264Frame. 
	 *   @param frame the video frame to be processed.
	 */
	public void InputMediaH264(H264Frame frame) {
		// Returns right away; decoding happens later on the decode thread, which only consumes
		// frames after play().
		pipeline.queueH264Frame(frame);
	}
	
	/**Input one block of audio data.<br>
	 * 
	 *  You should call this method when your client app receives a block of G.711 data. 
	 * @param data One block of G.711 data
	 */
	public void InputMediaG711 (byte[] data) {
		// Frames queued here are only consumed while audio playback is enabled.
		pipeline.queueAudioFrame(data);
	}
	
	/** Start the video decoding thread, which runs until you call stop().<br>
	 *  
	 *  Queued H264 frames are decoded and presented on the GLSurfaceView.
	 */
	public void play() {
		pipeline.startDecoding();
	}
	
	/**Stop the video decoding thread and release audio resources.<br>
	 * 
	 * To decode video again, call play() first.
	 */
	public void stop() {
		pipeline.stopDecoding();
	}

	/**Snap one frame and save to local JPEG image file.<br>
	 *   You should call this method when you want to save or send a snapshot of the current video.
	 *   The parameter is the path of the image to be saved.
	 *   @param filename The image path
	 *   @return true on success, false otherwise.
	 */
	public boolean SnapImageFile(String filename) {
		return pipeline.saveSnapshot(filename);
	}

	/**Start or stop audio recording for talkback.<br>
	 * 
	 * Starting launches an audio recording thread in the audio module. The thread constantly reads audio data
	 * from the microphone and encodes the data with G.711 coder. The audio module then calls audioFramelen
	 * from AVFilterlistener interface, which is your implementation of the interface, and passes your
	 * implementation the generated G.711 data.<br>
	 * 
	 * @param active true to start recording, false to stop it
	 */
	public void talkback(boolean active) {
		// Both branches are no-ops unless initAudioRecordAndTrack() has created the recorder.
		if (active)
			pipeline.startAudioRecording();
		else
			pipeline.stopAudioRecording();
	}

	/**
	 * Returns whether audio recording for talkback is currently active.
	 * @return true if the recorder is recording.
	 */
	public boolean isTalkback() {
		// Reads the recorder field directly, so this stays false after releaseAudio() has cleared
		// it.
		return pipeline.audioRecord != null && pipeline.audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
	}

	/**Start recording video to a local MP4 file. Width, height and bit rate of the MP4 can be customized.<br>
	 * 
	 * Recording starts with the next I frame.
	 * @param filename MP4 file path
	 * @param width MP4 video width
	 * @param height MP4 video height
	 * @param bit_rate MP4 video bit rate
	 */
	public void startRecordToMP4(String filename, int width, int height, int bit_rate) {
		
		// Opens the file and starts a writer thread on every call, so calling this twice without
		// stopRecordToMP4() starts a second writer.
		pipeline.startMp4Recording(filename, width, height, bit_rate);
	}

	/**Stop current MP4 recording if any.
	 */
	public void stopRecordToMP4() {
		
		// Only clears flags; the writer thread closes the file after its current loop pass.
		pipeline.stopMp4Recording();
	}

	/**Get whether the audio module is enabled.<br>
	 *    Note that audio module and audio recording is different. The audio module will start in a disabled
	 *    state when class instance is created.
	 * @return the enabled flag
	 */
	public boolean isEnableAudio() {
		return pipeline.isAudioEnabled();
	}

	/**Initialize audio system for future playback and recording.<br>
	 * 
	 * After you instantiated class, you should invoke initAudioRecordAndTrack() first, then
	 * enableAudio(true) to enable audio playback.<br>
	 * 
	 * Acoustic echo cancellation is enabled on the recorder when the device supports it.<br>
	 *<br>
	 * When all needs are satisfied, you should do things in the following sequence:<br>
	 *   enableAudio(false), releaseAudio().
	 *
	 */
	public void initAudioRecordAndTrack() {
		// Replaces any existing recorder and track without releasing them, so call releaseAudio()
		// before calling this again.
		pipeline.initAudio();
	}

	/**Release all audio related resources.<br>
	 * 
	 * This call reverses the effects of initAudioRecordAndTrack(). After you called this method, you can no
	 * longer talk or hear audio. To start again, you need to call initAudioRecordAndTrack(), then enableAudio(true).
	 * 
	 * When all needs are satisfied, you should do things in the following sequence:<br>
	 *   enableAudio(false), releaseAudio().
	 */
	public void releaseAudio() {
		// Also reached through stop(), so stopping video ends audio too.
		pipeline.releaseAudio();
	}

	/**Poll AEC availability of the device.
	 * @return True if AEC is available, false otherwise
	 */
	public boolean isAECAailable() {
		return AcousticEchoCanceler.isAvailable();
	}

	/**Poll NS availability of the device.
	 * @return True if NS is available, false otherwise
	 */
	public boolean isNSAvailable() {
		return NoiseSuppressor.isAvailable();
	}

	/**Enable or disable audio playback.<br>
	 * 
	 * Disabling does not release any resources. You can enable again by calling enableAudio(true).
	 * Remember that you should call releaseAudio before quitting your application, to release resources.
	 * @param enable toggle flag
	 */
	public void enableAudio(boolean enable) {
		// Enabling does nothing until initAudioRecordAndTrack() has created the track.
		if (enable) pipeline.enableAudioPlayback(); else pipeline.disableAudioPlayback();
	}

	/**Get current version of the library
	 * @return The verion code
	 */
	public String getVersion() {
		// Fixed string returned as is; it is not read from the native library.
		return "v1.0.1-20170710";
	}

	private MediaPipeline pipeline;

	/**
	 * Same as SnapImageFile()
	 * @param filename The image path
	 * @return true on success, false otherwise.
	 */
	public boolean getBitmap(String filename) {
		// Same snapshot path as SnapImageFile, with the same return rules.
		return pipeline.saveSnapshot(filename);
	}

}

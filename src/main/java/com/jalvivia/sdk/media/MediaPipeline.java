package com.jalvivia.sdk.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.audiofx.AcousticEchoCanceler;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.jalvivia.sdk.FFmpegMPNative;
import com.jalvivia.sdk.FFmpegNative;
import com.jalvivia.sdk.H264Frame;
import com.jalvivia.sdk.interfaces.AVFilterListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The packed pipeline of various media processing threads.<br>
 * 
 * The methods of this class will be called by the XmMovieViewController class.
 * 
 */
public class MediaPipeline {

	private com.yuv.display.YuvRenderer renderer;

	private H264DecodeThread h264Thread ;

	private Mp4WriterThread mp4Thread;
	public AudioRecord audioRecord;

	private AudioRecordThread recordThread;

	private AudioPlaybackThread playbackThread;

	public byte[] audioBuffer;

	AudioTrack audioTrack;

	com.yuv.display.YuvDisplay yuvDisplay;

	/**
	 * Lists shared between the caller thread and worker threads. The synchronized blocks in the
	 * threads lock each thread object, so the lists are synchronized lists: each call on them holds
	 * the list's lock.
	 */
	List audioQueue = Collections.synchronizedList(new ArrayList());

	boolean audioEnabled = false;

	List h264Queue = Collections.synchronizedList(new ArrayList());

	byte [] yuvFrame;

	int frameWidth;

	int frameHeight;

	boolean h264Running;

	List mp4Queue = Collections.synchronizedList(new ArrayList());

	boolean 	mp4Running;

	private boolean keyFrameSeen;

	int [] decodeSize = new int [2];

	/**
	 * Static, so one successful check covers every pipeline in the process.
	 */
	private static boolean sdkVerified = false;

	private boolean mp4Recording = false;
	
	AVFilterListener listener;

	/** Constructor
	 * @param listener The instance of the implementation of the AVFilterListener interface.
	 * The code should call the implementation back to do audio transfer to the server.
	 * @param glSurfaceView The GLSurfaceView you use for presenting video.
	 * @param ctx The activity context.
	 */
	public MediaPipeline(AVFilterListener listener, GLSurfaceView glSurfaceView, Context ctx) {

		// Fixed initial size and frame rate; the real frame size comes back from each decode call
		// through decodeSize.
		FFmpegNative.ffmpeginit(1280, 920, 10);
		this.listener = listener;
		
		// Must run before setRenderer, which the GLSurfaceView requires for the context version to
		// take effect.
		glSurfaceView.setEGLContextClientVersion(2);

		WindowManager windowManager = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);

		renderer = new com.yuv.display.YuvRenderer(null,
				glSurfaceView, displayMetrics);
		glSurfaceView.setRenderer(renderer);

		yuvDisplay = new com.yuv.display.YuvDisplay(renderer);

	}

	private static Bitmap rgbToBitmap(byte[] imageRGB, int width,
			int height) {

		//rgb数组转换成像素数组
		int [] pix = rgb2pix(imageRGB);

		if (pix == null) {
			return null;
		}
		Bitmap bitmap = null;

		try {
			bitmap = Bitmap.createBitmap(pix
					, 0, width
					, width, height, Bitmap.Config.ARGB_8888);


		} catch (Exception e) {
			return null;
		}
		return bitmap;
	}

	private static int[] rgb2pix(byte[] rgb) {
		int[] pix = null;
		int len = rgb.length;

		if (len == 0) {
			return pix;
		}
		// A length that is not a multiple of 3 gets one extra pixel, for example 7 bytes gives 3
		// pixels.
		int n = len % 3 != 0 ? 1 : 0;
		pix = new int[len / 3 + n];
		if (n == 0) {
			for (int i = 0; i < pix.length; i++) {
				// Masks drop the sign extension of Java bytes; alpha is forced to opaque.
				int r = 0xff << 24 | (rgb[3 * i] << 16 & 0xff0000)
						| (rgb[3 * i + 1] << 8 & 0xff00)
						| (rgb[3 * i + 2] & 0xff);
				pix[i] = r;
			}
		} else {
			for (int i = 0; i < pix.length - 1; i++) {
				int r = 0xff << 24 | (rgb[3 * i] << 16 & 0xff0000)
						| (rgb[3 * i + 1] << 8 & 0xff00)
						| (rgb[3 * i + 2] & 0xff);
				pix[i] = r;
			}
			// The extra pixel takes none of the leftover bytes and is written as opaque black.
			pix[pix.length - 1] = 0xff << 24;
		}
		return pix;
	}

	/** Called by the XmMovieViewController to start the decoding thread 
	 */
	public final void startDecoding() {

		Log.e("YUV", h264Running+"=h264Thread");
		// Guards against a second decode thread while the flag is still set.
		if (!h264Running) {
			h264Running = true;
			h264Thread = new H264DecodeThread(this);
			h264Thread.start();
		}
	}

	/** Called by the XmMovieViewController to hand over a newly received h264 frame
	 * 
	 * @param h264Frame The frame object who's h264 field will be queued.
	 */
	public final void queueH264Frame(H264Frame h264Frame) {

		if (!sdkVerified) {
			if (h264Frame.frameType == 1 /*  I frame */ ) {
				sdkVerified = true;
				int result = FFmpegNative.checkSDK(h264Frame.h264, h264Frame.h264.length);
				if (result != 1) {
					sdkVerified = false;
				}
			}
		}

		// Frames are queued whether or not the decode thread is running, so the queue grows until
		// play() is called.
		h264Queue.add(h264Frame);

		if (mp4Recording) {
			if (h264Frame.frameType == 1 /*  I frame */ ) {
				keyFrameSeen = true;
				mp4Queue.add(h264Frame);
			} else {
				if (keyFrameSeen) {
					mp4Queue.add(h264Frame);
				}
			}
		}
	}

	/** Called by the XmMovieViewController to start the MP4 thread
	 * 
	 * @param filename The output MP4 video file path
	 * @param width The frame width to use
	 * @param height The frame height to use
	 * @param bit_rate The frame bit rate to use
	 */
	public final void startMp4Recording(String filename, int width, int height, int bit_rate) {
		FFmpegMPNative.openMP4File(filename, width, height, bit_rate);
		mp4Recording = true;
		mp4Running = true;
		mp4Thread = new Mp4WriterThread(this);
		mp4Thread.start();
	}

	/** Called by the XmMovieViewController to hand over one buffer of audio data
	 * 
	 * @param audioFrame One block of G.711 data
	 */
	public final void queueAudioFrame(byte[] audioFrame) {
		audioQueue.add(audioFrame);
	}

	/** Take an image snapshot from the last decoded frame and save it as a JPEG file.
	 * 
	 * @param filePath The output image path
	 * @return true on success, false otherwise
	 */
	public final boolean saveSnapshot(String filePath) {

		if (yuvFrame != null) {
			BufferedOutputStream bos = null;
			try {
				// Uses the size from the last decode, which may differ from the size the caller
				// expects.
				Bitmap bitmap = rgbToBitmap(FFmpegNative.YUVtoRGB(yuvFrame, frameWidth, frameHeight), frameWidth, frameHeight);
				File file = new File(filePath);
				bos = new BufferedOutputStream(new FileOutputStream(file));
				// JPEG quality is fixed at 80.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.flush();
				bos.close();
				bitmap.recycle();
			} catch (Exception e) {
				e.printStackTrace();
				if (bos != null)
					try {
						bos.close();
					} catch (IOException ie) {
						ie.printStackTrace();
						return false;
					}
				return false;
			}
			return true;
		}
		return false;
	}

	/** Stop the decoding thread and release audio resources
	 */
	public final void stopDecoding() {
		h264Running = false;
		// Stopping video also releases audio, so audio must be initialized again afterwards.
		releaseAudio();
	}

	/** Stop the MP4 thread
	 */
	public final void stopMp4Recording() {
		mp4Recording = false;
		mp4Running = false;
		keyFrameSeen = false;
	}

	/** Check if audio is enabled
	 * @return the enabled flag
	 */
	public final boolean isAudioEnabled() {
		return this.audioEnabled;
	}

	/** Start recording thread
	 */
	public final void startAudioRecording() {

		// A new thread starts only when the recorder is missing or not recording; if the recorder
		// is missing, the thread just exits.
		if (audioRecord == null || audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
			recordThread = new AudioRecordThread(this);
			recordThread.start();
		}


	}

	/** Stop audio recording
	 */
	public final void stopAudioRecording() {

		if (recordThread != null && audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
			audioRecord.stop();
		}

	}

	/** Start audio playback
	 */
	public final void enableAudioPlayback() {
		if (audioTrack != null) {
			audioTrack.play();
			playbackThread = null;
			// A new playback thread starts on each call to enable, even if one is already running.
			playbackThread = new AudioPlaybackThread(this);
			audioEnabled = true;
			playbackThread.start();				
		}
	}

	/** Stop audio playback
	 */
	public final void disableAudioPlayback() {
		audioEnabled = false;
		if (audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
			audioTrack.stop();
		}
	}

	/** Init all audio player and recorder context
	 */
	public final void initAudio() {

		// 8000 is the sample rate in Hz; the same rate is used for the playback track below.
		int sampleSizeInBytes =8000;
		final int bufferSize = AudioRecord.getMinBufferSize(sampleSizeInBytes, 
				AudioFormat.CHANNEL_IN_MONO, 
				AudioFormat.ENCODING_PCM_16BIT);

		audioBuffer = new byte[bufferSize];
		audioRecord = new AudioRecord(
				android.media.MediaRecorder.AudioSource.MIC, sampleSizeInBytes,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
				bufferSize);
		//Init AEC
		try {
			if (AcousticEchoCanceler.isAvailable()) {

				AcousticEchoCanceler aec = AcousticEchoCanceler.create(audioRecord.getAudioSessionId());
				if (aec != null) {
					aec.setEnabled(true);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		final int trackbuffsize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		audioTrack =  new AudioTrack(AudioManager.STREAM_MUSIC, 8000, 
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, 
				trackbuffsize, AudioTrack.MODE_STREAM, audioRecord.getAudioSessionId());

	}

	/** Release all audio resources
	 */
	public final void releaseAudio() {
		// Clearing the flag first ends the playback loop before the track it writes to is
		// released.
		audioEnabled = false;
		if (audioRecord != null) {
			audioRecord.release();
			audioRecord = null;
		}

		if (audioTrack != null) {
			audioTrack.release();
			audioTrack = null;
		}
	}
}

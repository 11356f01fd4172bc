package com.jalvivia.sdk;

/**
 * FFmpeg 原生方法绑定。封装 MP4 录制方法的原生端调用。
 * 调用前需要提供：mp4 文件的完整路径，以及视频宽、高、码率。
 * 
 * FFmpeg native method binding for MP4 recording.
 * 
 */
public class FFmpegMPNative {

	static {
		// Both binding classes load the same library; the native methods below are unusable until
		// this static block has run.
		System.loadLibrary("XMMedia");
	}

	/**
	 * Start recording MP4 file
	 * 开始录制 MP4 文件
	 * @param strRecordfile Complete directory (file name '.mp4')
	 * @param width Video frame width
	 * @param height Video frame height
	 * @param bitrate Video bit rate
	 */
	public static native int openMP4File(String strRecordfile, int width,
			int height, int bitrate);

	/**
	 * Write H264 data
	 * 写入H264数据
	 * @param h264Data H264 frame data
	 * @param buffsize H264 frame data length
	 */
	public static native int writeMP4Video(byte[] h264Data, int buffsize);

	/**
	 * Complete binary MP4 file. Quit recording immediately after call.
	 * 完成二进制的 MP4 文件. 调用后立即退出录制。
	 */
	public static native int closeMP4File();

}

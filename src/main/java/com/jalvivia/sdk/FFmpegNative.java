package com.jalvivia.sdk;

/*
 * FFmpeg 原生方法绑定
 * FFmpeg native method binding
 * 这里依循 c 风格导出方法签名.
 * method signatures are exported in c style.
 */
public class FFmpegNative {

	static {
		// Loads the same native library as FFmpegMPNative; the static methods here depend on it
		// being present at class load.
		System.loadLibrary("XMMedia");
	}

	/**decode g.711 a-law audio
	 * 解码g.711a音频
	 * @param g711data 711 data
	 * @param size 711 data length
	 * @return pcm data
	 */
	public static native byte[] decode711a(byte[] g711data, int size);
	
	/**verify sdk
	 * 验证sdk
	 * @param avcc_sps_pps_nal h264 key frame data
	 * @param size h264 data length
	 * @return 1 if verify success, else verify fail.
	 */
	public static native int checkSDK(byte[] avcc_sps_pps_nal, int size);
	
	/**init ffmpeg params
	 * 初始化FFmpeg
	 * @param width source width
	 * @param height source height
	 * @param framerate frame per second of source
	 */
	public static native int ffmpeginit(final int width, final int height,
			final int framerate);
	
	/**encode L16 to g.711a data
	 * L16 转 g.711a
	 * @param pcmdata 16bit pcm little endian data
	 * @param pcmdatasize pcm byte size
	 * @return g.711a data
	 */
	public static native byte[] encodePCM(byte[] pcmdata, int pcmdatasize);
	
	/**decode h264 frame to yuv
	 * 解码h264为yuv
	 * @param h264data single h264 frame data
	 * @param dataSize h264 data length
	 * @param whatFor decode mode (0 when decoding for display)
	 * @param imageSize int[], get width and height of size
	 * @return YUV data
	 */
	public static native byte[] decodevideo(byte[] h264data,int dataSize,
			int whatFor, int[] imageSize);

	/**yuv to rgb888 format for capture bitmap
	 * yuv图片转RGB
	 * @param yuvimage YUV frame data
	 * @param width image width
	 * @param height image height
	 * @return RGB data
	 */
	public static native byte[] YUVtoRGB(byte[] yuvimage, int width, int height);

}

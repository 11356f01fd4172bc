package com.jalvivia.sdk;

/**
 * Plain holder passed from the caller into the decode and MP4 queues; the same instance may sit in
 * both queues.
 */
public class H264Frame {
	
	/**
	 * Only the value 1 is treated as a key frame by the pipeline; any other value counts as a
	 * non-key frame.
	 */
	public int frameType; // 1 for I frame
	
	public byte[] h264;

}

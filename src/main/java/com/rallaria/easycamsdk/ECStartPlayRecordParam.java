/*
 * Holds the outcome of a request to start playing a recorded file: a result code, a flag for
 * session-number support, the file name, the video size and the total length in time and frames.
 * Fields are set one by one through setters and read back through getters, with no checks between
 * them.
 */
package com.rallaria.easycamsdk;

public class ECStartPlayRecordParam {
	
	/**
	 * Failure codes are negative and success is zero, so a caller can test for failure with result
	 * < 0.
	 */
	public static final int START_PLAY_RECORD_SD_NOT_EXIST = -1;
	public static final int START_PLAY_RECORD_RESULT_FAIL_ALREADY_STARTED = -2;
	public static final int START_PLAY_RECORD_RESULT_OPEN_FILE_FAIL = -3;
	public static final int START_PLAY_RECORD_RESULT_EXCEED_MAX_CONNECTION = -4;
	public static final int START_PLAY_RECORD_RESULT_FAIL_UNKOWN = -5;
	public static final int START_PLAY_RECORD_RESULT_FAIL_FILE_NOT_EXIST = -6;
	public static final int START_PLAY_RECORD_RESULT_SUCCESS = 0;
	
	/**
	 * An int field starts at 0, so a result that was never set reads the same as
	 * START_PLAY_RECORD_RESULT_SUCCESS.
	 */
	private int mResult;
	/**
	 * Starts false, so the flag only reads true after setSupportSessionNo(true) is called.
	 */
	private boolean mSupportSessionNo = false;
	private String mFileName;
	private int mVideoWidth;
	private int mVideoHeight;
	/**
	 * Units of total time and total frames are not fixed here; the setters store whatever value
	 * they are given.
	 */
	private int mTotalTime;
	private int mTotalFrame;
	public boolean getSupportSessionNo() {
		return mSupportSessionNo;
	}
	public void setSupportSessionNo(boolean supportSessionNo) {
		this.mSupportSessionNo = supportSessionNo;
	}
	public int getResult() {
		return mResult;
	}
	public void setResult(int result) {
		this.mResult = result;
	}
	public String getFileName() {
		return mFileName;
	}
	public void setFileName(String fileName) {
		this.mFileName = fileName;
	}
	public int getVideoWidth() {
		return mVideoWidth;
	}
	public void setVideoWidth(int videoWidth) {
		this.mVideoWidth = videoWidth;
	}
	public int getVideoHeight() {
		return mVideoHeight;
	}
	public void setVideoHeight(int videoHeight) {
		this.mVideoHeight = videoHeight;
	}
	public int getTotalTime() {
		return mTotalTime;
	}
	public void setTotalTime(int totalTime) {
		this.mTotalTime = totalTime;
	}
	public int getTotalFrame() {
		return mTotalFrame;
	}
	public void setTotalFrame(int totalFrame) {
		this.mTotalFrame = totalFrame;
	}
	
	
}

/*
 * Defines numeric command IDs and result codes, and turns a command ID into a small JSON text for
 * sending.
 */
package com.rallaria.easycamsdk;

public class EasyCamCmd {
	
	/**
	 * The high byte groups the IDs: 0x01xx for talk, 0x02xx for device settings, and 0x03xx for
	 * records and upgrade.
	 */
	public static final int EC_CMD_ID_OPEN_TALK = 0x0100;
	public static final int EC_CMD_ID_CLOSE_TALK= 0x0101;
	public static final int EC_CMD_ID_GET_DEV_INFO = 0x0200;
	public static final int EC_CMD_ID_SET_DEV_INFO = 0x0201;
	public static final int EC_CMD_ID_CHANGE_PASSWORD = 0x0202;
	public static final int EC_CMD_ID_VIDEO_MIRROR = 0x0203;
	public static final int EC_CMD_ID_VIDEO_FLIP = 0x0204;
	public static final int EC_CMD_ID_GET_PIR_INFO = 0x0205;
	public static final int EC_CMD_ID_SET_PIR_INFO = 0x0206;
	public static final int EC_CMD_ID_RESTORE_TO_FACTORY = 0x0207;
	public static final int EC_CMD_ID_FORMAT_SD_CARD = 0x0208;
	public static final int EC_CMD_ID_RECORD_BITMAP_BY_MON = 0x0300;
	public static final int EC_CMD_ID_GET_PLAY_RECORD_LIST = 0x0301;
	public static final int EC_CMD_ID_START_PLAY_EVENT_RECORD = 0x0302;
	public static final int EC_CMD_ID_START_PLAY_RECORD = 0x0303;
	public static final int EC_CMD_ID_STOP_PLAY_RECORD = 0x0304;
	public static final int EC_CMD_ID_UPGRADE = 0x0306;
	/**
	 * EC_SUCCESS is an int set to 1, while the byte results below use 0 for success and negative
	 * values for failure.
	 */
	public static final int EC_SUCCESS = 1;
	public static final byte PASSWORD_CHANGE_SUCCESS = 0;
	public static final byte PASSWORD_CHANGE_FAILED = -1;
	public static final byte SD_FORMAT_RESULT_SUCCESS = 0;
	public static final byte SD_FORMAT_RESULT_FAIL_NOT_EXIST = -1;
	public static final byte SD_FORMAT_RESULT_FAIL_UMOUNT_FAIL = -2;
	public static final byte SD_FORMAT_RESULT_FAIL_UNKOWN = -3;
	
	/**
	 * Writes the ID in decimal inside a JSON object, so EC_CMD_ID_GET_DEV_INFO (0x0200) gives
	 * {"cmdId": 512}.
	 */
	public static String ECformatCmd(int cmdId) {
		return "{\"cmdId\": " + cmdId +"}";
	}
	
}

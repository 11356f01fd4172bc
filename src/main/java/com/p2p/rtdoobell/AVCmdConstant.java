/*
 * Shared numeric codes for the doorbell command protocol: header sync words, audio and video codec
 * IDs, channel IDs, command codes, message codes, status enums and error types. Codes that fit a
 * signed byte are declared as bytes, larger command codes as shorts, and error types as ints.
 * AnalysisCmdStreamPacket writes one of the two sync words into the first four header bytes and
 * maps it back when parsing.
 */
package com.p2p.rtdoobell;

public class AVCmdConstant {

	public static final int CMD_DELAY_TIME = 10000;
	/**
	 * AnalysisCmdStreamPacket writes QA when a packet's sync code is 1 and PUSH otherwise. On
	 * parse it reads back 1 for QA and 2 for any other word.
	 */
	public static final int SYNC_MODEL_QA = 0x55AA55AA;
	public static final int SYNC_MODEL_PUSH = 0x55BB55BB;

	/**
	 * An audio marker held as a 16-bit pattern in an int; the codec IDs that follow are single
	 * bytes numbered 0 to 4.
	 */
	public static final int AUDIO_HEAD = 0x5AA5;
	public static final byte AUDIO_CODEC_PCM = 0x00;
	public static final byte AUDIO_CODEC_G711A = 0x01;
	public static final byte AUDIO_CODEC_G711U = 0x02;
	public static final byte AUDIO_CODEC_AAC = 0x03;
	public static final byte AUDIO_CODEC_OPUS = 0x04;

	/**
	 * Video codec IDs use their own numbering, separate from the audio codecs, so 0x00 means H264
	 * here but PCM there.
	 */
	public static final byte VIDEO_CODEC_H264 = 0x00;
	public static final byte VIDEO_CODEC_MJPEG = 0x01;
	public static final byte VIDEO_CODEC_H265 = 0x02;

	/**
	 * Channel IDs 0 to 4 keep command traffic apart from live and recorded video and audio.
	 */
	public static final byte CHANNEL_PPCS_CMD = 0x00;
	public static final byte CHANNEL_PPCS_REAL_VIDEO = 0x01;
	public static final byte CHANNEL_PPCS_REAL_AUDIO = 0x02;
	public static final byte CHANNEL_PPCS_RECORD_VIDEO = 0x03;
	public static final byte CHANNEL_PPCS_RECORD_AUDIO = 0x04;

	/**
	 * One-byte command codes, with each open and close pair taking consecutive values, for example
	 * OPENMIC 0x04 and CLOSEMIC 0x05. They are widened to fill the 2-byte command field of the
	 * header.
	 */
	public static final byte xMP2P_CMD_LOGIN = 0x01;
	public static final byte xMP2P_CMD_OPENVIDEO = 0x02;
	public static final byte xMP2P_CMD_CLOSEVIDEO = 0x03;
	public static final byte xMP2P_CMD_OPENMIC = 0x04;
	public static final byte xMP2P_CMD_CLOSEMIC = 0x05;
	public static final byte xMP2P_CMD_OPENSPEAKER = 0x06;
	public static final byte xMP2P_CMD_CLOSESPEAKER = 0x07;
	public static final byte xMP2P_CMD_OPENAUDIO = 0x08;
	public static final byte xMP2P_CMD_CLOSEAUDIO = 0x09;
	public static final byte xMP2P_CMD_OPENTALK = 0x0a;
	public static final byte xMP2P_CMD_CLOSETALK = 0x0B;


	/**
	 * Query commands start at 0x64 (100), well apart from the basic 0x01 to 0x0B controls.
	 */
	public static final byte xMP2P_CMD_GATEWAYINFO = 0x64;
	public static final byte xMP2P_CMD_GET_BATTERY = 0x65;
	public static final byte xMP2P_CMD_SDINFO = 0x66;
	public static final byte xMP2P_CMD_CAMERAINFO = 0x67;

	/**
	 * Record commands run 0x74 to 0x78; GET_UPDATE_STATUS at 0x73 sits just below this run, even
	 * though it is declared after it.
	 */
	public static final byte xMP2P_CMD_RECORDDATE_SEARCH = 0x74;
	public static final byte xMP2P_CMD_RECORDLIST_SEARCH = 0x75;
	public static final byte xMP2P_CMD_RECORD_IMG = 0x76;
	public static final byte xMP2P_CMD_RECORD_IMG_STOP = 0x77;
	public static final byte xMP2P_CMD_RECORD_DEL = 0x78;
	public static final byte xMP2P_CMD_GET_UPDATE_STATUS = 0x73;

	/**
	 * Message codes are a separate space from commands: 0x64 means RECORD_PLAYEND here but
	 * GATEWAYINFO as a command.
	 */
	public static final byte xMP2P_MSG_VOLTAGE = 0x00;
	public static final byte xMP2P_MSG_LOW_POWER = 0x01;
	public static final byte xMP2P_MSG_SDNEEDFORMAT = 0x02;
	public static final byte xMP2P_MSG_RECORD_PLAYEND = 0x64;

	/**
	 * These need short because they exceed a byte; for example, 0x012D is 301, beyond the byte
	 * maximum of 127.
	 */
	public static final short xMP2P_CMD_CHANGEPASSWD = 0x012D;
	public static final short xMP2P_CMD_FORMAT_STORAGE = 0x012E;

	/**
	 * Declared short because 0xC8 is 200; stored as a byte it would wrap to -56.
	 */
	public static final short xMP2P_CMD_RECORD_PLAY = 0xC8;
	public static final short xMP2P_CMD_RECORD_PLAY_CTRL = 0xC9;

	/**
	 * 0x3E8 is 1000 and 0x03EA is 1002, so both need the short range.
	 */
	public static final short xMP2P_CMD_RESET_FACTORY = 0x3E8;
	public static final short xMP2P_CMD_GATEWAY_REBOOT = 0x139;
	public static final short xMP2P_CMD_SET_LANGUAGE = 0x012C;
	public static final short xMP2P_CMD_TIME_SYCN = 0x0139;
	public static final short xMP2P_CMD_SYSTEM_NEWVESION = 0x03EA;

	public static final byte xMP2P_LANGUAGE_ENGLISH = 0;
	public static final byte xMP2P_LANGUAGE_CHINESE = 1;

	/**
	 * HORIZVERTI is 3, the sum of HORIZONTALLY 1 and VERTICALLY 2.
	 */
	public static final byte xMP2P_VIDEO_MIRR_NORMAL = 0;
	public static final byte xMP2P_VIDEO_MIRR_HORIZONTALLY = 1;
	public static final byte xMP2P_VIDEO_MIRR_VERTICALLY = 2;
	public static final byte xMP2P_VIDEO_MIRR_HORIZVERTI = 3;

	/**
	 * Update states are numbered 0 to 9 in the order listed, starting with IDLE at 0.
	 */
	public static final byte xMP2P_UPDATE_IDLE = 0;
	public static final byte xMP2P_UPDATE_CONNECT_SERVER = 1;
	public static final byte xMP2P_UPDATE_CONNECT_ERR = 2;
	public static final byte xMP2P_UPDATE_LOADING = 3;
	public static final byte xMP2P_UPDATE_LOAD_ERR = 4;
	public static final byte xMP2P_UPDATE_LOAD_FINISH = 5;
	public static final byte xMP2P_UPDATE_CRCERR = 6;
	public static final byte xMP2P_UPDATE_UPGRADING = 7;
	public static final byte xMP2P_UPDATE_SUCCESS = 8;
	public static final byte xMP2P_UPDATE_FAIL = 9;

	/**
	 * Search types and response types share names but not values: ALARM is 2 in a search and 1 in
	 * a response, so a value must be read against the right set.
	 */
	public static final byte xMP2P_RECORD_SEARCH_TYPE_ALL = 0;
	public static final byte xMP2P_RECORD_SEARCH_TYPE_ALLTIME = 1;
	public static final byte xMP2P_RECORD_SEARCH_TYPE_ALARM = 2;
	public static final byte xMP2P_RECORD_SEARCH_TYPE_CAPTURE = 3;
	public static final byte xMP2P_RECORD_SEARCH_TYPE_IMG = 4;

	/**
	 * Each response value is one lower than the search value of the same name, and response sets
	 * have no ALL entry.
	 */
	public static final byte xMP2P_RECORD_RESP_TYPE_ALLTIME = 0;
	public static final byte xMP2P_RECORD_RESP_TYPE_ALARM = 1;
	public static final byte xMP2P_RECORD_RESP_TYPE_CAPTURE = 2;
	public static final byte xMP2P_RECORD_RESP_TYPE_IMG = 3;

	/**
	 * SD card status runs 0 to 3, and camera status is a 0/1 flag.
	 */
	public static final byte xMP2P_SD_STATUS_NOCRAD = 0x00;
	public static final byte xMP2P_SD_STATUS_HAVECRAD = 0x01;
	public static final byte xMP2P_SD_STATUS_BADCRAD = 0x02;
	public static final byte xMP2P_SD_STATUS_NEEDFROMAT = 0x03;

	public static final byte xMP2P_CAMERA_STATUS_OFFLINE = 0x00;
	public static final byte xMP2P_CAMERA_STATUS_ONLINE = 0x01;

	/**
	 * Error types are ints. Device-side errors run 0x01 to 0x19 (1 to 25) with no gaps.
	 */
	public static final int xMP2P_ERRTYPE_NODE_NULL = 0x01;
	public static final int xMP2P_ERRTYPE_NODE_VAL_CROSS = 0x02;
	public static final int xMP2P_ERRTYPE_USERNAME_INVALID = 0x03;
	public static final int xMP2P_ERRTYPE_GET_PARAM_FAIL = 0x04;
	public static final int xMP2P_ERRTYPE_FILE_OPENFAIL = 0x05;
	public static final int xMP2P_ERRTYPE_AUTH_FAIL = 0x06;
	public static final int xMP2P_ERRTYPE_TALK_NOIDLE = 0x07;
	public static final int xMP2P_ERRTYPE_TALK_INVALID = 0x08;
	public static final int xMP2P_ERRTYPE_RECORDFILE_NOTFIND = 0x09;
	public static final int xMP2P_ERRTYPE_DELFILE_FAIL = 0x0a;

	public static final int xMP2P_ERRTYPE_PLAYBACK_NOIDLE = 0x0b;
	public static final int xMP2P_ERRTYPE_PLAYBACK_FIAL = 0x0c;
	public static final int xMP2P_ERRTYPE_PLAYBACK_CTRL_INVALID = 0x0d;
	public static final int xMP2P_ERRTYPE_TOKEN_INVALID = 0x0e;
	public static final int xMP2P_ERRTYPE_MIC_NOOPEN = 0x0f;
	public static final int xMP2P_ERRTYPE_SPEAKER_NOOPEN = 0x10;
	public static final int xMP2P_ERRTYPE_PASSWD_CROSS = 0x11;

	public static final int xMP2P_ERRTYPE_NOSD = 0x12;
	public static final int xMP2P_ERRTYPE_FORMAT_SD_FAIL = 0x13;
	public static final int xMP2P_ERRTYPE_MOUNT_SD_FAIL = 0x14;
	public static final int xMP2P_ERRTYPE_TIMESYNC_SERTIME_ERR = 0x15;
	public static final int xMP2P_ERRTYPE_TIMESYNC_SETNTP_ERR = 0x16;
	public static final int xMP2P_ERRTYPE_CAMERA_BUSY = 0x17;
	public static final int xmP2P_ERRTYPE_PARAMCHECK_ERR = 0x18;

	public static final int xMP2P_ERRTYPE_DIRCHRCK_ERR = 0x19;

	/**
	 * Lock errors resume at 0x64 (100), after the gap above 0x19.
	 */
	public static final int xMP2P_ERRTYPE_GATEWAY_LOCK = 0x64;
	public static final int xMP2P_ERRTYPE_CAMERA_LOCK = 0x65;
	/**
	 * Errors from 1000 up cover 0x03E8 to 0x03F1 with no gaps, though 0x03F1 is declared before
	 * 0x03EF and 0x03F0.
	 */
	public static final int xMP2P_ERRTYPE_JSON_ERR = 0x03E8;
	public static final int xMP2P_ERRTYPE_XMHAL_ERR = 0x03E9;

	public static final int xMP2P_ERRTYPE_CMD_NOCONNECT = 0x03EA;
	public static final int xMP2P_ERRTYPE_COMMUNICATION_FAIL = 0x03EB;
	public static final int xMP2P_ERRTYPE_CAMERA_WAKEUP_FAIL = 0x03EC;

	public static final int xMP2P_ERRTYPE_SETPARAM_TIMEOUT = 0x03ED;
	public static final int xMP2P_ERRTYPE_SETPARAM_FAIL = 0x03EE;
	public static final int xMP2P_ERRTYPE_PTHREAD_CREATEFAIL = 0x03F1;

	public static final int xMP2P_ERRTYPE_CAMERA_NOMATCH = 0x03EF;
	public static final int xMP2P_ERRTYPE_CAMERA_NOONLINE = 0x03F0;

	/**
	 * 0x270F is 9999, the highest error type here.
	 */
	public static final int xMP2P_ERRTYPE_NOSUPPORT = 0x270F;
}

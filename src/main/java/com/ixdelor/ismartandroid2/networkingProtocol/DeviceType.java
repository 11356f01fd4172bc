/*
 * Translates between text names for device kinds and a pair of numeric codes, a type and a
 * version, in both directions. getDeviceType(String) picks the type code and getDeviceVersion
 * picks the version code for the same name, and getDeviceType(int, int) takes both codes and
 * rebuilds a name. Many names share one type code, so on the way back the version is what tells
 * them apart, and a name survives the round trip only when both forward methods and the reverse
 * switch agree on that pair. The class holds only static constants and static methods, so calls
 * share no state and need no particular order.
 */
package com.ixdelor.ismartandroid2.networkingProtocol;

public class DeviceType {
	/**
	 * Despite the name, this is the type code returned for every gateway name, and 0 is also the
	 * case in the reverse switch where the gateway version picks the exact gateway kind.
	 */
	public static final int DEVICE_GATEWAY_VER = 0;
	public static final byte DEVICE_GATEWAY = 0;

	/**
	 * Codes like this one exceed the byte range and are declared int, while many small single-byte
	 * codes further down are declared byte; both kinds meet as labels of the same int switch in
	 * getDeviceType(int, int).
	 */
	public static final int DEVICE_SWEEPER = 0xFB20;// 64288
	public static final int DEVICE_LIGHT_GROUP = 0xF720;// 63264
	public static final int DEVICE_MUSIC = 0xF880;// 63616

	public static final int DEVICE_WINDOW_SLIDING_DEV_TCHAIN_VERSION = 16;

	/**
	 * Gateway version codes (0x10, 32, 48, 64, 144 and 0x60) are matched in the gateway branch of
	 * the reverse switch after the version is masked to its low 8 bits.
	 */
	public static final int DEVICE_GATEWAY_LOCK_VER = 32;// 锁类型
	public static final int DEVICE_GATEWAY_INTELBOX_VER = 48;

	public static final int DEVICE_GATE_FEIBI = 0x0001;
	public static final int DEVICE_SMART_LOCK = 0x0070;// 智能门锁
	public static final int DEVICE_SMART_LOCK_FEIBI = 0x0071;// 智能门锁
	public static final int DEVICE_SMART_FACE = 0x00A0;// 人脸识别门锁
	/**
	 * Declared as byte yet used as an int case label in the gateway branch of the reverse switch,
	 * where it widens to 96; getDeviceVersion returns it for LOCKBELL_GATEWAY.
	 */
	public static final byte DEVICE_GATEWAY_LOCKBELL_VER = 0x0060;// 智能门铃

	public static final int DEVICE_CUSTOM = 0xF620;// 63008


	/**
	 * BEDDO maps to 0x49 and back; getDeviceVersion has no branch for it, so its version is 0.
	 */
	public static final int  DEVICE_SMART_BED = 0x49;
	public static final int	DEVICE_SMART_ROOM_SENSOR_V1 = 0x64;


	public static final int DEVICE_OPEN_DOOR_MACHINE=0x46;
	/* 安全防护 */
	public static final int DEVICE_SECURITY = 0xF372;// 62322
	public static final int DEVICE_SECURITY_MAGNET_DOOR = 0xF231;// 62001
	public static final int DEVICE_SECURITY_MAGNET_WIN = 0xF331;// 62257
	public static final byte DEVICE_MAGNET_SENSOR = 0X31;// 门磁


	/* 移动门 */
	public static final int DEVICE_WINDOW_SLIDING_DEV_V1 = 0x0043;
	/**
	 * TransWindowSlidingDev_v1 and ChainWindowSlidingDev_v1 share type 0x43; only the version, 0
	 * for trans and 16 for chain, separates them when decoding.
	 */
	public static final String CHAIN_WINDOW_SLIDING_DEV_V1 = "ChainWindowSlidingDev_v1";
	public static final String TRANS_WINDOW_SLIDING_DEV_V1 = "TransWindowSlidingDev_v1";
	public static final int DEVICE_WINDOW_SLIDING_DEV_TRANS_VERSION = 0;


	/* 空调 */
	public static final int DEVICE_AIRCOND = 0xF220;// 61984

	public static final int DEVICE_LIGHTCONTROL_SINGLE = 0xF221;// 61985

	public static final int DEVICE_LIGHTCONTROL_MUTI = 0xF222; // 61986


	public static final String OPEN_DOOR_MACHINE = "OpenDoorMachine";// 开门机
	public static final String SMART_ROOM_SENSOR_V1 = "SmartRoomSensor_v1";

	public static final String BED_DO ="BEDDO";

	public static final String MINI_DOORBELL = "MINI_DOORBELL";
	public static final String RT_DOORBELL = "DOORBELL";
	public static final int DEVICE_DOORBELL_MINI_V = 0xF840;
	public static final int DEVICE_DOORBELL_RT_V = 0xF830;
	public static final String CAT_DOORBELL = "CAT_DOORBELL";
	public static final int DEVICE_CAT_DOORBELL_RT_V = 0xF930;
	public static final String SECURITY = "SECURITY";
	public static final String SECURITY_AUDIBLE_AND_VISUAL_ALARM = "AUDIBLE_AND_VISUAL_ALARM";
	public static final String SECURITY_SOS_FLAG = "SOS_BUTTON";
	public static final String SECURITY_WINDOW_FLAG = "WINDOW";
	public static final String SECURITY_DOOR_FLAG = "DOOR";
	public static final String SECURITY_GAS_FLAG = "GAS";
	public static final String SECURITY_LIQUID_FLAG = "LIQUID";
	public static final String SECURITY_RAIN_FLAG = "RAIN";
	public static final String SECURITY_HUMAN_FLAG = "PIR_SENSOR";
	public static final String SECURITY_INFRARED_FLAG = "INFRARED";
	public static final String SECURITY_CO_SENSOR_FLAG = "CO_SENSOR";
	public static final String SECURITY_WATER_SENSOR_FLAG = "WATER_SENSOR";
	public static final String SECURITY_GAS_SENSOR_FLAG = "GAS_SENSOR";
	public static final String SECURITY_SMOKE_SENSOR_FLAG = "SMOKE_SENSOR";

	public static final String SECURITY_SHOCK_FLAG = "SHOCK";
	public static final String SECURITY_MAGNET_DEVICE_FLAG = "MAGNET";
	public static final String SECURITY_SMOKE_FLAG = "SMOKE";
	public static final String PIR = "PIR";

	public static final String GATEWAY_FEIBI = "GATEWAY_FEIBI";
	public static final String SMART_LOCK_FEIBI = "SMART_LOCK_FEIBI";
	public static final String SMART_FACE_DETECT = "FACE_RECOGNITION_LOCK"; //人脸识别
	
	/**
	 * 0x10 is shared with DEVICE_YWLIGHT, DEVICE_YWLIGHT_CONTROL and DEVICE_2_4g_LIGHT_CONTROL, so
	 * every light name decodes through the one DEVICE_YWLIGHT case and is told apart by version;
	 * it is also the fallback type for any name getDeviceType(String) does not recognise.
	 */
	public static final byte DEVICE_RGBLIGHT = 0x10;

	public static final String LIGHT_GROUP_RGBLIGHT_FALG = "RGBLIGHT_GROUP";
	public static final String LIGHT_GROUP_RGBYWLIGHT_FALG = "RT_DIMMER5_GROUP";

	public static final String IRMOTE_FALG = "IRMOTE";
	public static final String IRMOTE_V2_FLAG = "IRMOTE_V2";
	public static final String IRMOTE_PLUG_FLAG = "IRMOTE_PLUG";// 新智能插座
	public static final byte DEVICE_IRMOTE_PLUG = 0x45;
	public static final int DEVICE_IRMOTE_VER = 0;
	public static final byte DEVICE_IRMOTE = 0x20;
	public static final byte DEVICE_BOX_CENTER = 1;

	public static final String LIGHT_FALG = "RGBLIGHT";
	public static final String LIGHT = "LIGHT";

	public static final String ENVIRONMENT = "ENVIRONMENT";
	public static final String ENVSENSER_FALG = "ENVSENSER";
	public static final byte DEVICE_ENVIRONMENT = 0x30;
	public static final byte DEVICE_ENVIRONMENT_VER = 0;
	public static final byte DEVICE_SMART_SWITCH_VER = 0x10;

	public static final String ENVSENSER_V2_FALG = "ENVSENSER_V2";
	/**
	 * Same value as DEVICE_ENVIRONMENT; ENVSENSER and ENVSENSER_V2 share type 0x30 and differ only
	 * by version, 0 versus 0x10.
	 */
	public static final byte DEVICE_ENVIRONMENT_V2 = 0x30;
	public static final byte DEVICE_ENVIRONMENT_VER2 = 0x10;

	public static final String GATEWAY_PLUG_FLAG = "GATEWAY_PLUG";
	public static final byte DEVICE_GATE_PLUG = 0x0000;
	public static final int DEVICE_GATEWAY_PLUG_VER = 0x0010;

	public static final String GATEWAY_LOCK = "GATEWAY_LOCK";

	public static final String GATEWAY_INTEL_BOX = "GATEWAY_INTEL_BOX";

	public static final String GATEWAY_ROUTER_BOX = "GATEWAY_ROUTER_BOX";
	public static final int DEVICE_GATEWAY_ROUTER_BOX_VER = 64;

	public static final String GATEWAY_LINKAGE_BOX = "GATEWAY_LINKAGE_BOX";
	/**
	 * 144 does not fit in a signed byte; the gateway branch of the reverse switch masks the
	 * version with 0xFF so that a byte holding it as -112 still matches.
	 */
	public static final int DEVICE_GATEWAY_LINKAGE_BOX_VER = 144;
	
	public static final String AROMATHERAPY_MACHINE_FLAG = "AROMATHERAPY_MACHINE";
	public static final int DEVICE_ARTY_MACHINE = 0xF820;

	public static final String POWER_CONTROL_1_FLAG = "POWERCONTROL1";
	public static final byte DEVICE_POWER_CONTROL = 0x41;
	public static final byte DEVICE_POWER_CONTROL_VERSION = 0x20;

	public static final String POWER_CONTROL_VER2_FLAG = "POWERCONTROL_V2";
	/**
	 * Equal to DEVICE_OUTLET_VER2 (0x40 is 64), so POWERCONTROL_V2 decodes through the OUTLET_V2
	 * case and is recognised there by version 0x10.
	 */
	public static final byte DEVICE_POWER_CONTROL_VER2 = 0x40;
	public static final byte DEVICE_POWER_CONTROL_VERSION2 = 0x10;

	public static final String OUTLET_V2_FLAG = "OUTLET_V2";
	public static final byte DEVICE_OUTLET_VER2 = 64;
	public static final byte DEVICE_OUTLET_VERSION2 = 0x00;

	public static final String SMART_BLUE_LOCK = "BLUETOOTH_LOCK";
	public static final String SMART_BLUE_LOCK4 = "BLUETOOTH_LOCK4";


	public static final String TOUCH_SWITCH_1_FLAT = "TouchSwitch1";
	public static final String TOUCH_SWITCH_2_FLAT = "TouchSwitch2";
	public static final String TOUCH_SWITCH_3_FLAT = "TouchSwitch3";
	public static final String TOUCH_SWITCH_4_FLAT = "TouchSwitch4";
	public static final String TOUCH_SWITCH_5_FLAT = "TouchSwitch5";
	public static final String TOUCH_SWITCH_6_FLAT = "TouchSwitch6";

	public static final byte DEVICE_TOUCHSWITCH = 98;


	public static final String SWITCH = "SWITCH";

	public static final String SWITCH_ONE_FALG = "WallSwitch1";
	public static final String SWITCH_TWO_FALG = "WallSwitch2";
	public static final String SWITCH_THREE_FALG = "WallSwitch3";
	public static final String SWITCH_FOUR_FALG = "WallSwitch4";

	public static final String SWITCH_ONES_FALG = "WallSwitch1s";
	public static final String SWITCH_TWOS_FALG = "WallSwitch2s";
	public static final String SWITCH_THREES_FALG = "WallSwitch3s";
	public static final String SWITCH_FOURS_FALG = "WallSwitch4s";

	public static final String YWLIGHT_FALG = "YWLIGHT";
	public static final String YWLIGHTCONTROL_FALG = "YWLIGHTCONTROL";
	public static final String LIGHT_GROUP_YWLIGHT_FALG = "YWLIGHT_GROUP";
	public static final byte DEVICE_YWLIGHT = 0x10;
	public static final byte DEVICE_YWLIGHT_VER = 0x10;
	public static final byte DEVICE_YWLIGHT_CONTROL = 0x10;
	public static final byte DEVICE_YWLIGHT_CONTROL_VER1 = 0x20;
	public static final byte DEVICE_YWLIGHT_CONTROL_VER2 = 0x21;

	public static final String SMART_SWITCH_ONE_FALG = "SmartWallSwitch1";
	public static final String SMART_SWITCH_TWO_FALG = "SmartWallSwitch2";
	public static final String SMART_SWITCH_THREE_FALG = "SmartWallSwitch3";
	public static final String SMART_SWITCH_FOUR_FALG = "SmartWallSwitch4";

	public static final String SMART_SWITCH_ONES_FALG = "SmartWallSwitch1s";
	public static final String SMART_SWITCH_TWOS_FALG = "SmartWallSwitch2s";
	public static final String SMART_SWITCH_THREES_FALG = "SmartWallSwitch3s";
	public static final String SMART_SWITCH_FOURS_FALG = "SmartWallSwitch4s";

	public static final String LIGHTCONTROL_FALG = "LIGHTCONTROL";
	public static final String LIGHT_CONTROL_2_4g_ONE = "2.4GDimmer1";
	public static final String LIGHT_CONTROL_2_4g_TWO = "2.4GDimmer2";
	public static final String LIGHT_CONTROL_2_4g_THREE = "2.4GDimmer3";
	public static final String LIGHT_CONTROL_2_4g_FOUR = "2.4GDimmer4";
	public static final String LIGHT_CONTROL_2_4g_FIVE = "2.4GDimmer5";
	public static final String CUSTOM_FALG = "CUSTOM";
	public static final String IRRFMOTE_FLAG = "IRRFMOTE";
	public static final String TVBOX_FALG = "TVBOX";
	public static final int DEVICE_TVBox = 0xF420;// 62496
	public static final String ROBOT = "ROBOT";

	public static final String CURTAIN_OPENCLOSE_DOUBLE = "CURTAIN_OPENCLOSE_DOUBLE";
	public static final String CURTAIN_OPENCLOSE_SINGLE = "CURTAIN_OPENCLOSE_SINGLE";
	public static final String CURTAIN_ROLL_DOUBLE = "CURTAIN_ROLL_DOUBLE";
	public static final String CURTAIN_ROLL_SINGLE = "CURTAIN_ROLL_SINGLE";
	public static final String CURTAIN = "CURTAIN";
	public static final String CURTAIN_ELEC = "CURTAIN_ELEC";
	public static final String CELLING_LAMP = "CELLING_LAMP";
	public static final String CELLING_LAMP_SINGLE = "SINGLE_CELLING_LAMP";

	/**
	 * Each curtain kind has its own type code, but the reverse switch folds all four, plus
	 * DEVICE_CURTAIN_ELEC, into the single CURTAIN_ELEC name.
	 */
	public static final int DEVICE_CURTAIN_OPENCLOSE_SINGLE = 0xF642;
	public static final int DEVICE_CURTAIN_OPENCLOSE_SINGLE_OLD = 0xF610;
	public static final int DEVICE_CURTAIN_OPENCLOSE_DOUBLE = 0xF742;
	public static final int DEVICE_CURTAIN_OPENCLOSE_DOUBLE_OLD = 0xF710;
	public static final int DEVICE_CURTAIN_ROLL_SINGLE = 0xF442;
	public static final int DEVICE_CURTAIN_ROLL_SINGLE_OLD = 0xF410;
	public static final int DEVICE_CURTAIN_ROLL_DOUBLE = 0xF542;
	public static final int DEVICE_CURTAIN_ROLL_DOUBLE_OLD = 0xF510;
	public static final String CURTAIN_FALG = "CURTAIN";

	public static final String OUTLET_FALG = "OUTLET";
	public static final byte DEVICE_OUTLET_VERSION = 0x00;
	/**
	 * 0x41 is also DEVICE_POWER_CONTROL and DEVICE_LAMPHOLDER; the reverse switch labels the case
	 * with this constant and splits outlet, lampholder and POWERCONTROL1 by version.
	 */
	public static final byte DEVICE_OUTLET_VER1 = 0x41;


	public static final String CAMERA_FLAG = "CAMERA";
	public static final byte DEVICE_IRMOTE_V2 = 0x20;
	public static final int DEVICE_IRMOTE_VER2 = 0x10;

	public static final String MUSIC = "MUSIC";
	public static final String SMART_LOCK = "SMART_LOCK";
	public static final String SMART_HOTEL_LOCK = "SMART_HOTEL_LOCK";
	public static final byte DEVICE_FACE_VER = 0x0;



	public static final String IR_BOX = "IR_BOX";



	public static final String LAMPHOLDER_FALG = "LAMPHOLDER";
	public static final byte DEVICE_LAMPHOLDER_VERSION = 0x10;
	public static final byte DEVICE_LAMPHOLDER = 0x41;



	/**
	 * 0x42 tags CURTAIN_ELEC in both directions; getDeviceVersion has no branch for that name, so
	 * it gets version 0 from the final else.
	 */
	public static final byte DEVICE_CURTAIN_ELEC = 0x42;

	public static final String AIR_FALG = "KT";


	public static final String IR = "IR";


	public static final String YW_LIGHT = "YW_LIGHT";
	public static final String DVD_FALG = "DVD";
	public static final int DEVICE_DVD = 0xF320;//62240
	public static final String TV_FALG = "TV";
	public static final int DEVICE_TV = 0xF120;//61728
	public static final int DEVICE_FAN = 0xF520;//62752
	public static final String PROJECTOR = "PJT";
	public static final int DEVICE_PROJECTOR = 0xF920;//63776
	public static final String IPTV = "IPTV";
	public static final int DEVICE_IPTV = 0xFA20;//64032
	public static final int DEVICE_CAMERA = 0xF730;//63280
	public static final String FAN_FALG = "FAN";
	public static final String GATEWAY = "GATEWAY_ALL";
	public static final String GATEWAY_FALG = "GATEWAY";
	public static final int DEVICE_GATE_LOCKBELL = 0x0000;// 智能门铃
	public static final String GATEWAY_LOCKBELL = "LOCKBELL_GATEWAY";

	public static final int DEVICE_VOICE_SCENE_BOX = 0x0063;

	public static final String VOICE_SCENE_BOX = "VoiceScene";
	public static final String VOICE_BOX = "VOICE_BOX";
	public static final byte DEVICE_VOICE_CONTROL_CENTER = 0x50;
	public static final String HTX_RF_FLAG = "SmartHotelSwitch";
	public static final String SMART_NB_LOCK = "NB_AGREEMENT_SMART_LOCK";
	public static final String SMART_NB_ZIGBEE_LOCK = "BLUETOOTH_LOCK1";
	public static final String SMART_HOTEL_RCU = "SmartHotelRCU";

	/**
	 * Same value as DEVICE_SWITCH_ONES (0x18). Java rejects duplicate case labels, so the reverse
	 * switch has no case of its own for this code; SmartHotelSwitch is recognised inside the
	 * DEVICE_SWITCH_ONES case by version 0x30 instead.
	 */
	public static final byte DEVICE_HTX_RF = 0x18;
	public static final byte DEVICE_HTX_RF_VERSION = 0x30;
	public static final byte DEVICE_NB_LOCK_VER = 0X30;
	public static final byte DEVICE_HOTEL_RCU = 0X14;
	/**
	 * Besides the plain lock, this 0 is the version getDeviceVersion gives the four curtain names
	 * and the security sensors.
	 */
	public static final byte DEVICE_LOCK_VER = 0X00;
	/**
	 * 0x10 doubles as the marker that a wall-switch type code belongs to a SmartWallSwitch name;
	 * it equals DEVICE_SMART_SWITCH_VER, which getDeviceVersion returns for those names.
	 */
	public static final byte DEVICE_HOTEL_LOCK_VER = 0X10;
	public static final byte DEVICE_SWITCH_ONES = 0x18;
	public static final byte DEVICE_SWITCH_TWOS = 0x19;
	public static final byte DEVICE_SWITCH_THREES = 0x1A;
	public static final byte DEVICE_SWITCH_FOURS = 0x1B;

	public static final byte DEVICE_AIR_SWITCH = 0x15;
	public static final byte DEVICE_AIR_SWITCH_VERSION = 0X00;

	public static final byte DEVICE_NB_ZIGBEE_LOCK_VER = 0X40;
	/**
	 * 0x20 is also what getDeviceVersion returns for YWLIGHTCONTROL and POWERCONTROL1, matching
	 * DEVICE_YWLIGHT_CONTROL_VER1 and DEVICE_POWER_CONTROL_VERSION, so both decode back to their
	 * own names.
	 */
	public static final byte DEVICE_BULE_LOCK_VER = 0X20;
	public static final byte DEVICE_BULE_LOCK_VER4 = 0X50;
	public static final byte DEVICE_FEIBI_VER = 0x0000;
	/**
	 * Version 0 goes with the plain WallSwitch names; in the reverse switch any version other than
	 * 0x10, and for WallSwitch1s also other than 0x30, gives the plain name.
	 */
	public static final byte DEVICE_SEITCH_VER = 0x00;
	/**
	 * SWITCH_FOUR is 0x1C, below ONE to THREE at 0x1D to 0x1F, so these codes do not follow the
	 * order of the names.
	 */
	public static final byte DEVICE_SWITCH_ONE = 0x1D;
	public static final byte DEVICE_SWITCH_TWO = 0x1E;
	public static final byte DEVICE_SWITCH_THREE = 0x1F;
	public static final byte DEVICE_SWITCH_FOUR = 0x1C;
	
	public static final byte DEVICE_SOS_BUTTON = 0X38;
	public static final byte DEVICE_CO_SENSOR = 0X36;
	public static final byte DEVICE_WATER_SENSOR = 0X37;
	public static final byte DEVICE_GAS_SENSOR = 0X39;
	public static final byte DEVICE_SMOKE_SENSOR = 0X35;
	/**人体红外感应器为0x33**/
	public static final byte DEVICE_PIR_SENSOR = 0X33;
	/**蜂鸣器**/
	public static final int DEVICE_AUDIBLE_AND_VISUAL = 0X90;

	public static final byte DEVICE_RGBLIGHT_VER = 0X00;

	/**2.4G调光**/
	public static final byte DEVICE_2_4g_LIGHT_CONTROL = 0x10;
	/**
	 * Dimmer versions run 0x81 to 0x85, one per name 2.4GDimmer1 to 2.4GDimmer5; under the shared
	 * light type 0x10 these versions alone pick the dimmer name.
	 */
	public static final int DEVICE_2_4g_LIGHT_CONTROL_ONE_VER = 0x81;
	public static final int DEVICE_2_4g_LIGHT_CONTROL_TWO_VER = 0x82;
	public static final int DEVICE_2_4g_LIGHT_CONTROL_THREE_VER = 0x83;
	public static final int DEVICE_2_4g_LIGHT_CONTROL_FOUR_VER = 0x84;
	public static final int DEVICE_2_4g_LIGHT_CONTROL_FIVE_VER = 0x85;
	
	public static final String SMART_AIR_SWITCH = "SmartAirSwitch";

	/**
	 * Maps a device name to its type code by testing it against known names in a fixed order and
	 * returning on the first match. Most tests ignore case, but some use equals and accept only
	 * the exact spelling, for example OUTLET_V2, PJT, the security sensors and three of the four
	 * curtain names. A name matching nothing returns DEVICE_RGBLIGHT (0x10) rather than signalling
	 * an error, and a null name throws NullPointerException at the first call made on it.
	 */
	public static int getDeviceType(String deviceType) {
		// The dimmer test is a substring check, so any name containing 2.4GDimmer, such as
		// 2.4GDimmer3, takes the light code 0x10 here before any later test runs; the version from
		// getDeviceVersion then tells the dimmers apart.
		if (deviceType.equalsIgnoreCase(LIGHT_FALG)
				|| deviceType.equalsIgnoreCase(YWLIGHTCONTROL_FALG)
				||deviceType.contains("2.4GDimmer")) {
			return DEVICE_RGBLIGHT;
		}
		// OUTLET, LAMPHOLDER and LIGHTCONTROL all give 0x41. The version is the only thing that
		// separates the outlet from the other two afterwards; LIGHTCONTROL is driven as a
		// lampholder and shares its version 0x10.
		if (deviceType.equalsIgnoreCase(OUTLET_FALG)
				|| deviceType.equalsIgnoreCase(LAMPHOLDER_FALG)
				|| deviceType.equalsIgnoreCase(LIGHTCONTROL_FALG)) {
			return DEVICE_OUTLET_VER1;
		}
		// Case-sensitive, so outlet_v2 in lower case matches no test and ends at the
		// DEVICE_RGBLIGHT fallback.
		if (deviceType.equals(OUTLET_V2_FLAG)) {
			return DEVICE_OUTLET_VER2;
		}
		if (deviceType.equalsIgnoreCase(ENVSENSER_FALG)
				|| deviceType.equalsIgnoreCase(ENVSENSER_V2_FALG)) {
			return DEVICE_ENVIRONMENT;
		}
		// Plain and smart variants of a switch get the same type; getDeviceVersion returns 0 for
		// WallSwitch names and 0x10 for SmartWallSwitch names. Example: SmartWallSwitch2 gives
		// type 0x1E and version 0x10, and getDeviceType(0x1E, 0x10) returns SmartWallSwitch2.
		if (deviceType.equalsIgnoreCase(SWITCH_ONE_FALG) || deviceType.equalsIgnoreCase(SMART_SWITCH_ONE_FALG)) {
			return DEVICE_SWITCH_ONE;
		}
		if (deviceType.equalsIgnoreCase(SWITCH_TWO_FALG) || deviceType.equalsIgnoreCase(SMART_SWITCH_TWO_FALG)) {
			return DEVICE_SWITCH_TWO;
		}
		if (deviceType.equalsIgnoreCase(SWITCH_THREE_FALG) || deviceType.equalsIgnoreCase(SMART_SWITCH_THREE_FALG)) {
			return DEVICE_SWITCH_THREE;
		}
		if (deviceType.equalsIgnoreCase(SWITCH_FOUR_FALG) || deviceType.equalsIgnoreCase(SMART_SWITCH_FOUR_FALG)) {
			return DEVICE_SWITCH_FOUR;
		}
		// The names with a trailing s take codes 0x18 to 0x1B in order from one to four.
		if (deviceType.equalsIgnoreCase(SWITCH_ONES_FALG) || deviceType.equalsIgnoreCase(SMART_SWITCH_ONES_FALG)) {
			return DEVICE_SWITCH_ONES;
		}
		if (deviceType.equalsIgnoreCase(SWITCH_TWOS_FALG) || deviceType.equalsIgnoreCase(SMART_SWITCH_TWOS_FALG)) {
			return DEVICE_SWITCH_TWOS;
		}
		if (deviceType.equalsIgnoreCase(SWITCH_THREES_FALG) || deviceType.equalsIgnoreCase(SMART_SWITCH_THREES_FALG)) {
			return DEVICE_SWITCH_THREES;
		}
		if (deviceType.equalsIgnoreCase(SWITCH_FOURS_FALG) || deviceType.equalsIgnoreCase(SMART_SWITCH_FOURS_FALG)) {
			return DEVICE_SWITCH_FOURS;
		}
		// All these gateways share type 0; the version from getDeviceVersion (0x10, 32, 48, 64 or
		// 144, or 0 for plain GATEWAY) picks the kind on the way back.
		if (deviceType.equalsIgnoreCase(GATEWAY_FALG)
				|| deviceType.equalsIgnoreCase(GATEWAY_PLUG_FLAG)
				|| deviceType.equalsIgnoreCase(GATEWAY_LOCK)
				|| deviceType.equalsIgnoreCase(GATEWAY_INTEL_BOX)
				|| deviceType.equalsIgnoreCase(GATEWAY_ROUTER_BOX)
				|| deviceType.equalsIgnoreCase(GATEWAY_LINKAGE_BOX)) {
			return DEVICE_GATEWAY_VER;
		}
		if (deviceType.equalsIgnoreCase(POWER_CONTROL_1_FLAG)) {
			return DEVICE_POWER_CONTROL;
		}
		if (deviceType.equalsIgnoreCase(POWER_CONTROL_VER2_FLAG)) {
			return DEVICE_POWER_CONTROL_VER2;
		}
		// All six touch switch names collapse to the one code 98, so the number in the name is not
		// carried in the type.
		if (deviceType.equalsIgnoreCase(TOUCH_SWITCH_1_FLAT)
				|| deviceType.equalsIgnoreCase(TOUCH_SWITCH_2_FLAT)
				|| deviceType.equalsIgnoreCase(TOUCH_SWITCH_3_FLAT)
				|| deviceType.equalsIgnoreCase(TOUCH_SWITCH_4_FLAT)
				|| deviceType.equalsIgnoreCase(TOUCH_SWITCH_5_FLAT)
				|| deviceType.equalsIgnoreCase(TOUCH_SWITCH_6_FLAT)) {
			return DEVICE_TOUCHSWITCH;
		}

		if (deviceType.equalsIgnoreCase(CAMERA_FLAG)) {
			return DEVICE_CAMERA;
		}

		if (deviceType.equalsIgnoreCase(TV_FALG)) {
			return DEVICE_TV;
		}

		if (deviceType.equalsIgnoreCase(IPTV)) {
			return DEVICE_IPTV;
		}
		if (deviceType.equalsIgnoreCase(DVD_FALG)) {
			return DEVICE_DVD;
		}

		if (deviceType.equalsIgnoreCase(FAN_FALG)) {
			return DEVICE_FAN;
		}

		if (deviceType.equalsIgnoreCase(TVBOX_FALG)) {
			return DEVICE_TVBox;
		}
		if (deviceType.equalsIgnoreCase(AIR_FALG)) {
			return DEVICE_AIRCOND;
		}
		// Exact match only, unlike its neighbours; pjt in lower case falls through to the
		// fallback.
		if(deviceType.equals(PROJECTOR)){
			return DEVICE_PROJECTOR;
		}

		if (deviceType.equalsIgnoreCase(CUSTOM_FALG)) {
			return DEVICE_CUSTOM;
		}
		// IRMOTE and IRMOTE_V2 share type 0x20 and differ by version: 0x10 for V2, 0 otherwise.
		if (deviceType.equalsIgnoreCase(IRMOTE_FALG)||deviceType.equalsIgnoreCase(IRMOTE_V2_FLAG)) {
			return DEVICE_IRMOTE;
		}
		if (deviceType.equalsIgnoreCase(IRMOTE_PLUG_FLAG)) {
			return DEVICE_IRMOTE_PLUG;
		}

		// These literals equal CELLING_LAMP and CELLING_LAMP_SINGLE, which the reverse switch
		// returns for the same two codes.
		if (deviceType.equalsIgnoreCase("CELLING_LAMP")) {
			return DEVICE_LIGHTCONTROL_MUTI;
		}
		if (deviceType.equalsIgnoreCase("SINGLE_CELLING_LAMP")) {
			return DEVICE_LIGHTCONTROL_SINGLE;
		}
		if (deviceType.equalsIgnoreCase(ROBOT)) {
			return DEVICE_VOICE_CONTROL_CENTER;
		}
		// Only the double open-close curtain is matched ignoring case; the other three curtain
		// names below need the exact spelling. All four decode back as CURTAIN_ELEC rather than
		// their own names.
		if (deviceType.equalsIgnoreCase(CURTAIN_OPENCLOSE_DOUBLE)) {
			return DEVICE_CURTAIN_OPENCLOSE_DOUBLE;
		}
		if (deviceType.equals(CURTAIN_OPENCLOSE_SINGLE)) {
			return DEVICE_CURTAIN_OPENCLOSE_SINGLE;
		}
		if (deviceType.equals(CURTAIN_ROLL_DOUBLE)) {
			return DEVICE_CURTAIN_ROLL_DOUBLE;
		}
		if (deviceType.equals(CURTAIN_ROLL_SINGLE)) {
			return DEVICE_CURTAIN_ROLL_SINGLE;
		}
		// DOOR and WINDOW map to the magnet codes 0xF231 and 0xF331, which the reverse switch
		// turns back into the DOOR and WINDOW names; MAGNET gets the separate byte code 0x31
		// below.
		if (deviceType.equals("DOOR")) {
			return DEVICE_SECURITY_MAGNET_DOOR;
		}

		if (deviceType.equals("WINDOW")) {
			return DEVICE_SECURITY_MAGNET_WIN;
		}

		if (deviceType.equals("PIR_SENSOR")) {
			return DEVICE_PIR_SENSOR;
		}

		if (deviceType.equals(SECURITY_SOS_FLAG)) {
			return DEVICE_SOS_BUTTON;
		}

		if (deviceType.equals(SECURITY_CO_SENSOR_FLAG)) {
			return DEVICE_CO_SENSOR;
		}
		
		if (deviceType.equals(SECURITY_GAS_SENSOR_FLAG)) {
			return DEVICE_GAS_SENSOR;
		}
		if (deviceType.equals(SECURITY_SMOKE_SENSOR_FLAG)) {
			return DEVICE_SMOKE_SENSOR;
		}
		if (deviceType.equals(SECURITY_WATER_SENSOR_FLAG)) {
			return DEVICE_WATER_SENSOR;
		}
		if (deviceType.equals(SECURITY_MAGNET_DEVICE_FLAG)) {
			return DEVICE_MAGNET_SENSOR;
		}

		if (deviceType.equals(SECURITY_AUDIBLE_AND_VISUAL_ALARM)) {
			return DEVICE_AUDIBLE_AND_VISUAL;
		}

		// Every lock name shares type 0x70; the lock version from getDeviceVersion picks the name
		// when decoding. SMART_LOCK itself is matched case-sensitively while the other five ignore
		// case.
		if (deviceType.equals("SMART_LOCK") || deviceType.equalsIgnoreCase("SMART_HOTEL_LOCK") || deviceType.equalsIgnoreCase(SMART_BLUE_LOCK)
				|| deviceType.equalsIgnoreCase(SMART_NB_LOCK) || deviceType.equalsIgnoreCase(SMART_NB_ZIGBEE_LOCK) ||
				deviceType.equalsIgnoreCase(SMART_BLUE_LOCK4)) {
			return DEVICE_SMART_LOCK;
		}


		// VoiceScene needs the exact spelling; code 0x63 decodes back to it.
		if(deviceType.equals(VOICE_SCENE_BOX)){
	    	return (DEVICE_VOICE_SCENE_BOX);
	    }
		if (deviceType.equals(SMART_ROOM_SENSOR_V1)) {
			return(DEVICE_SMART_ROOM_SENSOR_V1);
		}

		if(deviceType.equals(TRANS_WINDOW_SLIDING_DEV_V1)||deviceType.equals(CHAIN_WINDOW_SLIDING_DEV_V1)){
			return(DEVICE_WINDOW_SLIDING_DEV_V1);
		}

		if (deviceType.equals(CURTAIN_ELEC)) {
			return DEVICE_CURTAIN_ELEC;
		}
		// MINI_DOORBELL and DOORBELL get distinct codes 0xF840 and 0xF830, each with its own
		// reverse case; CAT_DOORBELL below needs the exact spelling.
		if (deviceType.equalsIgnoreCase(MINI_DOORBELL)) {
            return DEVICE_DOORBELL_MINI_V;
        }
		
		if (deviceType.equalsIgnoreCase(OPEN_DOOR_MACHINE)!=false) {
            return DEVICE_OPEN_DOOR_MACHINE;
        }
		if (deviceType.equalsIgnoreCase(RT_DOORBELL)) {
            return DEVICE_DOORBELL_RT_V;
        }
        if (deviceType.equals(CAT_DOORBELL)) {
            return DEVICE_CAT_DOORBELL_RT_V;
        }

		// GATEWAY_FEIBI and SMART_LOCK_FEIBI need the exact spelling here, although
		// getDeviceVersion compares them ignoring case; both get version 0.
		if (deviceType.equals(GATEWAY_FEIBI)) {
			return DEVICE_GATE_FEIBI;
		}
		
		if (deviceType.equals(SMART_LOCK_FEIBI)) {
			return DEVICE_SMART_LOCK_FEIBI;
		}
		// LOCKBELL_GATEWAY is tested apart from the other gateways and only by exact spelling; it
		// still gets gateway type 0, and its version 0x60 restores the name.
		if (deviceType.equals(GATEWAY_LOCKBELL)) {
			return DEVICE_GATEWAY_VER;

		}

		// From here to the fallback every test ignores case.
		if (deviceType.equalsIgnoreCase(SMART_AIR_SWITCH)) {

			return DEVICE_AIR_SWITCH;
		}
		if (deviceType.equalsIgnoreCase(HTX_RF_FLAG)) {
 			return DEVICE_HTX_RF;
		}
		if(deviceType.equalsIgnoreCase(BED_DO)){
			return DEVICE_SMART_BED;
		}
		if(deviceType.equalsIgnoreCase(AROMATHERAPY_MACHINE_FLAG)){
			return DEVICE_ARTY_MACHINE;
		}
		// SWEEPER_FLAG is declared after this method; a forward reference to a static field is
		// allowed inside a method body.
		if(deviceType.equalsIgnoreCase(SWEEPER_FLAG)){
			return DEVICE_SWEEPER;
		}
		if(deviceType.equalsIgnoreCase(SMART_FACE_DETECT)){
			return DEVICE_SMART_FACE;
		}
		if(deviceType.equalsIgnoreCase(SMART_HOTEL_RCU)){
			return DEVICE_HOTEL_RCU;
		}
		// Fallback for names with no test above, for example YWLIGHT, which relies on it to get
		// the light type 0x10; getDeviceVersion gives YWLIGHT 0x10, and getDeviceType(0x10, 0x10)
		// returns YWLIGHT again.
		return DEVICE_RGBLIGHT;

	}
	/**
	 * Returned for DEVICE_SWEEPER by the reverse switch; getDeviceVersion has no branch for it, so
	 * its version is 0.
	 */
	public static final String SWEEPER_FLAG = "SWEEPER";
	
	/**
	 * Returns the version code that goes with a name, so that together with getDeviceType(String)
	 * it yields the pair getDeviceType(int, int) expects. Branches test the name in a fixed
	 * if-else order, the first match wins, and a name with no branch gets 0. The early branches
	 * call equals on the constant and accept null, but from the curtain branches on the call is
	 * made on deviceType, so a null name that gets that far throws NullPointerException.
	 */
	public static int getDeviceVersion(String deviceType,int deviceVersion){
		       if(LIGHT_FALG.equals(deviceType)){
			return DEVICE_RGBLIGHT_VER;
		}else if(YWLIGHT_FALG.equals(deviceType)){
			return DEVICE_YWLIGHT_VER;
		}
		else if(YWLIGHTCONTROL_FALG.equals(deviceType)){
			// Worked pair: YWLIGHTCONTROL goes out as type 0x10 with version 0x20, and
			// getDeviceType(0x10, 0x20) matches DEVICE_YWLIGHT_CONTROL_VER1 and returns
			// YWLIGHTCONTROL.
			return DEVICE_BULE_LOCK_VER;
		}
		else if(IRRFMOTE_FLAG.equals(deviceType)){
			return 2;
		}
		else if(POWER_CONTROL_1_FLAG.equals(deviceType)){
			// Type 0x41 with this 0x20 matches DEVICE_POWER_CONTROL_VERSION in the reverse switch,
			// so POWERCONTROL1 decodes to itself rather than to OUTLET.
			return DEVICE_BULE_LOCK_VER;
		}
		else if(LAMPHOLDER_FALG.equals(deviceType) || LIGHTCONTROL_FALG.equals(deviceType)){
			return DEVICE_LAMPHOLDER_VERSION;
		}

		else if(deviceType.equals(CURTAIN_OPENCLOSE_DOUBLE)){
			// All four curtain names return 0 here; the reverse switch does not look at the
			// version for curtains.
			return DEVICE_LOCK_VER;
		}
		else if(deviceType.equals(CURTAIN_OPENCLOSE_SINGLE)){
			return DEVICE_LOCK_VER;
		}else if(deviceType.equals(CURTAIN_ROLL_DOUBLE)){
			return DEVICE_LOCK_VER;
		}else if(deviceType.equals(CURTAIN_ROLL_SINGLE)){
			return DEVICE_LOCK_VER;
		}
		else if(deviceType.equals(POWER_CONTROL_VER2_FLAG)){
			return DEVICE_POWER_CONTROL_VERSION2;
		}

		else if(deviceType.equals("DOOR")){
			// The security sensors all use version 0; their type codes alone identify them in the
			// reverse switch.
			return DEVICE_LOCK_VER;
		}else if(deviceType.equals("WINDOW")){
			return DEVICE_LOCK_VER;
		}else if(deviceType.equals("PIR_SENSOR")){
			return DEVICE_LOCK_VER;
		}else if(deviceType.equals("SMOKE_SENSOR")){
			return DEVICE_LOCK_VER;
		}else if(deviceType.equals("SOS_BUTTON")){
			return DEVICE_LOCK_VER;
		}
		else if(deviceType.equals("GAS_SENSOR")){
			return DEVICE_LOCK_VER;
		}else if(deviceType.equals("WATER_SENSOR")){
			return DEVICE_LOCK_VER;
		}
		else if(deviceType.equals("SMOKE_SENSOR")){
			return DEVICE_LOCK_VER;
		}else if(deviceType.equals("MAGNET")){
			return DEVICE_LOCK_VER;
		}
		else if(ENVSENSER_V2_FALG.equals(deviceType)){
			return DEVICE_ENVIRONMENT_VER2;
		}else if(GATEWAY_PLUG_FLAG.equals(deviceType)){
			// 0x10 is the plug gateway's version, matched after masking with 0xFF in the gateway
			// branch of the reverse switch.
			return DEVICE_GATEWAY_PLUG_VER;
		}else if(deviceType.equals(IRMOTE_V2_FLAG)){
			return DEVICE_IRMOTE_VER2;
		}

		else if(GATEWAY_LOCK.equals(deviceType)){
			// Gateway versions are the only thing separating gateway kinds, since all of them
			// share type 0.
			return DEVICE_GATEWAY_LOCK_VER;
		}else if(GATEWAY_INTEL_BOX.equals(deviceType)){
			return DEVICE_GATEWAY_INTELBOX_VER;
		}else if(GATEWAY_ROUTER_BOX.equals(deviceType)){
			return DEVICE_GATEWAY_ROUTER_BOX_VER;
		}else if(GATEWAY_LINKAGE_BOX.equals(deviceType)){
			return DEVICE_GATEWAY_LINKAGE_BOX_VER;
		}else if(DeviceType.OUTLET_V2_FLAG.equals(deviceType)){
				return DEVICE_OUTLET_VERSION2;
			}
		else if(LIGHT_CONTROL_2_4g_ONE.equals(deviceType)){
			return DEVICE_2_4g_LIGHT_CONTROL_ONE_VER;
		}else if(LIGHT_CONTROL_2_4g_TWO.equals(deviceType)){
			return DEVICE_2_4g_LIGHT_CONTROL_TWO_VER;
		}else if(LIGHT_CONTROL_2_4g_THREE.equals(deviceType)){
			return DEVICE_2_4g_LIGHT_CONTROL_THREE_VER;
		}else if(LIGHT_CONTROL_2_4g_FOUR.equals(deviceType)){
			return DEVICE_2_4g_LIGHT_CONTROL_FOUR_VER;
		}else if(LIGHT_CONTROL_2_4g_FIVE.equals(deviceType)){
			return DEVICE_2_4g_LIGHT_CONTROL_FIVE_VER;
		}
		else if(TRANS_WINDOW_SLIDING_DEV_V1.equals(deviceType)){
			// Trans and chain sliding devices share type 0x43; 0 here and 16 below keep them
			// apart, and any version other than 16 decodes as the trans kind.
			return DEVICE_WINDOW_SLIDING_DEV_TRANS_VERSION;
		}
		else if(CHAIN_WINDOW_SLIDING_DEV_V1.equals(deviceType)){
			return DEVICE_WINDOW_SLIDING_DEV_TCHAIN_VERSION;
		}else if(SWITCH_ONE_FALG.equalsIgnoreCase(deviceType)
				||SWITCH_TWO_FALG.equalsIgnoreCase(deviceType)
				||SWITCH_THREE_FALG.equalsIgnoreCase(deviceType)
				||SWITCH_FOUR_FALG.equalsIgnoreCase(deviceType)
				||SWITCH_ONES_FALG.equalsIgnoreCase(deviceType)
				||SWITCH_TWOS_FALG.equalsIgnoreCase(deviceType)
				||SWITCH_THREES_FALG.equalsIgnoreCase(deviceType)
				||SWITCH_FOURS_FALG.equalsIgnoreCase(deviceType)){
			// Plain wall switches, with or without the trailing s, all get 0, which the reverse
			// switch reads as the plain name.
			return DEVICE_SEITCH_VER;
		}else if(SMART_SWITCH_ONE_FALG.equalsIgnoreCase(deviceType)
				||SMART_SWITCH_TWO_FALG.equalsIgnoreCase(deviceType)
				||SMART_SWITCH_THREE_FALG.equalsIgnoreCase(deviceType)
				||SMART_SWITCH_FOUR_FALG.equalsIgnoreCase(deviceType)
				||SMART_SWITCH_ONES_FALG.equalsIgnoreCase(deviceType)
				||SMART_SWITCH_TWOS_FALG.equalsIgnoreCase(deviceType)
				||SMART_SWITCH_THREES_FALG.equalsIgnoreCase(deviceType)
				||SMART_SWITCH_FOURS_FALG.equalsIgnoreCase(deviceType)){
			
			// 0x10 equals DEVICE_HOTEL_LOCK_VER, the value the switch cases in getDeviceType(int,
			// int) test to pick the SmartWallSwitch name.
			return DEVICE_SMART_SWITCH_VER;
		}else if(DeviceType.SMART_LOCK_FEIBI.equalsIgnoreCase(deviceType)||DeviceType.GATEWAY_FEIBI.equalsIgnoreCase(deviceType)){
			return DEVICE_FEIBI_VER;
		}else if(DeviceType.GATEWAY_LOCKBELL.equalsIgnoreCase(deviceType)){
			// 0x60 is matched in the gateway branch of the reverse switch, giving back
			// LOCKBELL_GATEWAY.
			return DEVICE_GATEWAY_LOCKBELL_VER;
		}else if(DeviceType.HTX_RF_FLAG.equalsIgnoreCase(deviceType)){
			// 0x30 is the version the DEVICE_SWITCH_ONES case tests to return SmartHotelSwitch,
			// because that name's type 0x18 is the same as the WallSwitch1s code.
			return DEVICE_HTX_RF_VERSION;
		}
		else if(DeviceType.SMART_LOCK.equalsIgnoreCase(deviceType)){
			// Across these six lock names the versions are 0, 0x10, 0x20, 0x30, 0x40 and 0x50, all
			// paired with type 0x70.
			return DEVICE_LOCK_VER;
		}else if(DeviceType.SMART_HOTEL_LOCK.equalsIgnoreCase(deviceType)){
			return DEVICE_HOTEL_LOCK_VER;
		}
		else if(DeviceType.SMART_BLUE_LOCK.equalsIgnoreCase(deviceType)){
			return DEVICE_BULE_LOCK_VER;
		}else if(SMART_NB_LOCK.equalsIgnoreCase(deviceType)){
			return DEVICE_NB_LOCK_VER;
		}else if(SMART_NB_ZIGBEE_LOCK.equalsIgnoreCase(deviceType)){
			return DEVICE_NB_ZIGBEE_LOCK_VER;
		}else if(SMART_BLUE_LOCK4.equalsIgnoreCase(deviceType)){
			return DEVICE_BULE_LOCK_VER4;
		}else if(SMART_FACE_DETECT.equalsIgnoreCase(deviceType)){
			return DEVICE_FACE_VER;
		}

		else{
			// Names with no branch, such as OUTLET, GATEWAY or CAMERA, get 0; for OUTLET and
			// GATEWAY that 0 is what makes the reverse switch pick the plain name.
			return 0;
		}

	}

	/**
	 * Rebuilds a name from a type code and a version code, the inverse of pairing
	 * getDeviceType(String) with getDeviceVersion. The type selects a case; types shared by
	 * several names then test the version, while single-name types ignore it. A type with no case
	 * leaves the empty string devtype starts with, so the result is never null.
	 */
	public static String getDeviceType(int deviceType, int deviceVersion){
		String devtype = "";
		switch (deviceType) {
			case DEVICE_GATEWAY_VER:
				// Only this branch masks the version with 0xFF, so a version that arrives
				// sign-extended from a byte still matches: 144 stored in a byte reads as -112, and
				// -112 & 0xFF is 144, which selects GATEWAY_LINKAGE_BOX. Unknown gateway versions,
				// including 0, give the plain GATEWAY name.
				switch (deviceVersion & 0xFF) {
					case DEVICE_GATEWAY_PLUG_VER:
						devtype = GATEWAY_PLUG_FLAG;
						break;
					case DEVICE_GATEWAY_LOCK_VER:
						devtype = GATEWAY_LOCK;
						break;
					case DEVICE_GATEWAY_INTELBOX_VER:
						devtype = GATEWAY_INTEL_BOX;
						break;
					case DEVICE_GATEWAY_ROUTER_BOX_VER:
						devtype = GATEWAY_ROUTER_BOX;
						break;
					case DEVICE_GATEWAY_LINKAGE_BOX_VER:
						devtype = GATEWAY_LINKAGE_BOX;
						break;
					case DeviceType.DEVICE_GATEWAY_LOCKBELL_VER:
						devtype = GATEWAY_LOCKBELL;
						break;
					default:
						devtype = GATEWAY_FALG;
						break;
				}
				break;
			// All light constants are 0x10, so this one case covers RGBLIGHT, YWLIGHT,
			// YWLIGHTCONTROL and the five dimmers, and the version chooses among them.
			case DEVICE_YWLIGHT:
				switch (deviceVersion) {
					case DEVICE_YWLIGHT_CONTROL_VER1:
					case DEVICE_YWLIGHT_CONTROL_VER2:
						devtype = YWLIGHTCONTROL_FALG;
						break;
					case DEVICE_2_4g_LIGHT_CONTROL_ONE_VER:
						devtype = LIGHT_CONTROL_2_4g_ONE;
						break;
					case DEVICE_2_4g_LIGHT_CONTROL_TWO_VER:
						devtype = LIGHT_CONTROL_2_4g_TWO;
						break;
					case DEVICE_2_4g_LIGHT_CONTROL_THREE_VER:
						devtype = LIGHT_CONTROL_2_4g_THREE;
						break;
					case DEVICE_2_4g_LIGHT_CONTROL_FOUR_VER:
						devtype = LIGHT_CONTROL_2_4g_FOUR;
						break;
					case DEVICE_2_4g_LIGHT_CONTROL_FIVE_VER:
						devtype = LIGHT_CONTROL_2_4g_FIVE;
						break;
					default:
						// Version 0x10 means YWLIGHT; every other unmatched version, including 0,
						// gives RGBLIGHT. Example: getDeviceType(0x10, 0) returns RGBLIGHT and
						// getDeviceType(0x10, 0x10) returns YWLIGHT.
						devtype = deviceVersion == DEVICE_YWLIGHT_VER? YWLIGHT_FALG:LIGHT_FALG;
						break;
				}
				break;
			case DEVICE_HOTEL_RCU:
				devtype = SMART_HOTEL_RCU;
				break;
			// Type 0x41 is shared by outlet, lampholder and POWERCONTROL1; version 0x10 gives
			// LAMPHOLDER, 0x20 gives POWERCONTROL1 and anything else gives OUTLET.
			case DEVICE_OUTLET_VER1:
				switch (deviceVersion) {
					case DEVICE_LAMPHOLDER_VERSION:
						devtype = DeviceType.LAMPHOLDER_FALG;
						break;
					case DEVICE_POWER_CONTROL_VERSION:
						//功率
						devtype = DeviceType.POWER_CONTROL_1_FLAG;
						break;
					default:
						devtype = OUTLET_FALG;
						break;
				}
				break;
			// 64 is 0x40, the same as DEVICE_POWER_CONTROL_VER2, so this case serves both
			// OUTLET_V2 and POWERCONTROL_V2; version 0x10 picks the latter.
			case DEVICE_OUTLET_VER2:
				switch (deviceVersion) {
					case DEVICE_POWER_CONTROL_VERSION2:
						devtype = DeviceType.POWER_CONTROL_VER2_FLAG;
						break;
					default:
						devtype = OUTLET_V2_FLAG;
						break;
				}
				break;
			// Any version except 0x10 gives the plain IRMOTE name.
			case DEVICE_IRMOTE:
				if (deviceVersion == DEVICE_IRMOTE_VER2) {
					devtype = IRMOTE_V2_FLAG;
				} else {
					devtype = IRMOTE_FALG;
				}
				break;
			// Any version except 0x10 gives the plain ENVSENSER name.
			case DEVICE_ENVIRONMENT:
				if (deviceVersion == DEVICE_ENVIRONMENT_VER2) {
					devtype = ENVSENSER_V2_FALG;
				} else {
					devtype = ENVSENSER_FALG;
				}
				break;
			case DEVICE_MAGNET_SENSOR:
				devtype = SECURITY_MAGNET_DEVICE_FLAG;
				break;
			case DEVICE_PIR_SENSOR:
				devtype = SECURITY_HUMAN_FLAG;
				break;
			case DEVICE_SMOKE_SENSOR:
				devtype = SECURITY_SMOKE_SENSOR_FLAG;
				break;
			case DEVICE_CO_SENSOR:
				devtype = SECURITY_CO_SENSOR_FLAG;
				break;
			case DEVICE_WATER_SENSOR:
				devtype = SECURITY_WATER_SENSOR_FLAG;
				break;
			case DEVICE_SOS_BUTTON:
				devtype = SECURITY_SOS_FLAG;
				break;
			case DEVICE_GAS_SENSOR:
				devtype = SECURITY_GAS_SENSOR_FLAG;
				break;
			case DEVICE_LIGHTCONTROL_MUTI:
				devtype = CELLING_LAMP;
				break;
			case DEVICE_LIGHTCONTROL_SINGLE:
				devtype = CELLING_LAMP_SINGLE;
				break;
			case DEVICE_CAMERA:
				devtype = CAMERA_FLAG;
				break;
			case DEVICE_TV:
				devtype = TV_FALG;
				break;
			case DEVICE_DVD:
				devtype = DVD_FALG;
				break;
			case DEVICE_AIRCOND:
				devtype = AIR_FALG;
				break;
			case DEVICE_IPTV:
				devtype = IPTV;
				break;
			case DEVICE_FAN:
				devtype = FAN_FALG;
				break;
			case DEVICE_TVBox:
				devtype = TVBOX_FALG;
				break;
			case DEVICE_PROJECTOR:
				devtype = PROJECTOR;
				break;
			case DeviceType.DEVICE_CUSTOM:
				devtype = CUSTOM_FALG;
				break;
			case DEVICE_LIGHT_GROUP:
				devtype = LIGHT_GROUP_RGBLIGHT_FALG;
				break;
			case DEVICE_ARTY_MACHINE:
				devtype = AROMATHERAPY_MACHINE_FLAG;
				break;
			case DEVICE_CAT_DOORBELL_RT_V:
				devtype = CAT_DOORBELL;
				break;
			case DEVICE_SWEEPER:
				devtype = SWEEPER_FLAG;
				break;
			case DEVICE_SECURITY_MAGNET_DOOR:
				devtype = SECURITY_DOOR_FLAG;
				break;
			case DEVICE_SECURITY_MAGNET_WIN:
				devtype = SECURITY_WINDOW_FLAG;
				break;
			case DEVICE_AUDIBLE_AND_VISUAL:
				devtype = SECURITY_AUDIBLE_AND_VISUAL_ALARM;
				break;
			case DEVICE_IRMOTE_PLUG:
				devtype = IRMOTE_PLUG_FLAG;
				break;
			case DEVICE_VOICE_CONTROL_CENTER:
				devtype = ROBOT;
				break;
				
			case DEVICE_SMART_ROOM_SENSOR_V1:
				devtype = SMART_ROOM_SENSOR_V1;
				break;
			case  DeviceType.DEVICE_OPEN_DOOR_MACHINE:
				devtype = DeviceType.OPEN_DOOR_MACHINE;
				break;
			case DEVICE_VOICE_SCENE_BOX:
				devtype = DeviceType.VOICE_SCENE_BOX;
				break;
			// Five curtain codes share one result, so the curtain kind chosen by
			// getDeviceType(String) cannot be recovered here; every curtain decodes to
			// CURTAIN_ELEC.
			case DeviceType.DEVICE_CURTAIN_ELEC:
			case DeviceType.DEVICE_CURTAIN_OPENCLOSE_SINGLE:
			case DeviceType.DEVICE_CURTAIN_OPENCLOSE_DOUBLE:
			case DeviceType.DEVICE_CURTAIN_ROLL_SINGLE:
			case DeviceType.DEVICE_CURTAIN_ROLL_DOUBLE:
				devtype = CURTAIN_ELEC;
				break;
			case DeviceType.DEVICE_SMART_BED:
				devtype = DeviceType.BED_DO;break;
			case DEVICE_DOORBELL_RT_V:
				devtype = DeviceType.RT_DOORBELL;break;
			case DEVICE_DOORBELL_MINI_V:
				devtype = DeviceType.MINI_DOORBELL;break;
				
			// Lock versions are tested in turn: 0x10 gives SMART_HOTEL_LOCK, 0x20 BLUETOOTH_LOCK,
			// 0x40 BLUETOOTH_LOCK1, 0x30 NB_AGREEMENT_SMART_LOCK and 0x50 BLUETOOTH_LOCK4; any
			// other version, including 0, gives SMART_LOCK.
			case DeviceType.DEVICE_SMART_LOCK:
				if (deviceVersion == DEVICE_HOTEL_LOCK_VER) {
					devtype = SMART_HOTEL_LOCK;
				} else {
					if (deviceVersion == DEVICE_BULE_LOCK_VER) {
						devtype = SMART_BLUE_LOCK;

					}else if(deviceVersion == DEVICE_NB_ZIGBEE_LOCK_VER){
						devtype = SMART_NB_ZIGBEE_LOCK;
					}else if(deviceVersion == DEVICE_NB_LOCK_VER){
						devtype = SMART_NB_LOCK;
					}else if(deviceVersion == DEVICE_BULE_LOCK_VER4){
						devtype = SMART_BLUE_LOCK4;
					}
				else {
					devtype = SMART_LOCK;
					}
				}
				break;
			case DeviceType.DEVICE_GATE_FEIBI:
				devtype = GATEWAY_FEIBI;
				break;
			case DeviceType.DEVICE_SMART_LOCK_FEIBI:
				devtype = SMART_LOCK_FEIBI;
				break;
			case DeviceType.DEVICE_WINDOW_SLIDING_DEV_V1:
				// Only version 16 selects the chain name; every other version decodes as the trans
				// name.
				if(deviceVersion==DEVICE_WINDOW_SLIDING_DEV_TCHAIN_VERSION){
					devtype = DeviceType.CHAIN_WINDOW_SLIDING_DEV_V1;
				}else {
					devtype = DeviceType.TRANS_WINDOW_SLIDING_DEV_V1;
				}
				break;
			case DeviceType.DEVICE_AIR_SWITCH:
				devtype = DeviceType.SMART_AIR_SWITCH;
			break;
			// For each switch code, version 0x10 (DEVICE_HOTEL_LOCK_VER) selects the
			// SmartWallSwitch name and any other version the plain WallSwitch name.
			case DeviceType.DEVICE_SWITCH_ONE:
					 if(deviceVersion == DEVICE_HOTEL_LOCK_VER){
						devtype = SMART_SWITCH_ONE_FALG;
					}else {
						devtype = SWITCH_ONE_FALG;
					}

				break;
			case DeviceType.DEVICE_SWITCH_TWO:
                   if(deviceVersion == DeviceType.DEVICE_HOTEL_LOCK_VER){
                    devtype = SMART_SWITCH_TWO_FALG;
                }else {
                    devtype = SWITCH_TWO_FALG;
                }
                break;
			case DeviceType.DEVICE_SWITCH_THREE:
                    if(deviceVersion == DeviceType.DEVICE_HOTEL_LOCK_VER){
                        devtype = SMART_SWITCH_THREE_FALG;
                    }else {
                        devtype = SWITCH_THREE_FALG;
                    }
                break;
			case DeviceType.DEVICE_SWITCH_FOUR:
                    if(deviceVersion == DeviceType.DEVICE_HOTEL_LOCK_VER){
                        devtype = SMART_SWITCH_FOUR_FALG;
                    }else {
                        devtype = SWITCH_FOUR_FALG;
                    }
                break;
			// 0x18 is also DEVICE_HTX_RF, so this case additionally checks version 0x30 and
			// returns SmartHotelSwitch for it; 0x10 still means the smart wall switch.
			case DEVICE_SWITCH_ONES:
				if(deviceVersion == DEVICE_HOTEL_LOCK_VER){
					devtype = SMART_SWITCH_ONES_FALG;
				}else if(deviceVersion == DEVICE_HTX_RF_VERSION){
					devtype = HTX_RF_FLAG;
				}else {
					devtype = SWITCH_ONES_FALG;
				}
				break;

			case DEVICE_SWITCH_TWOS:
						if(deviceVersion == DEVICE_HOTEL_LOCK_VER){
						devtype = SMART_SWITCH_TWOS_FALG;
				}else {
						devtype = SWITCH_TWOS_FALG;
				}
				break;
			case DEVICE_SWITCH_THREES:
						if(deviceVersion == DEVICE_HOTEL_LOCK_VER){
						devtype = SMART_SWITCH_THREES_FALG;
				}else {
						devtype = SWITCH_THREES_FALG;
				}
				break;
			case DEVICE_SWITCH_FOURS:
						if(deviceVersion == DEVICE_HOTEL_LOCK_VER){
						devtype = SMART_SWITCH_FOURS_FALG;
				}else {
						devtype = SWITCH_FOURS_FALG;
				}
				break;
				case DeviceType.DEVICE_SMART_FACE:
					devtype = DeviceType.SMART_FACE_DETECT;
					break;
			
			// Unknown type codes leave devtype as the empty string it started with.
			default:
				break;
		}
		return devtype;
	}

}

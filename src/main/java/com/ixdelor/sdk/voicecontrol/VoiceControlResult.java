/*
 * Carries the outcome of one voice-triggered action to VoiceControlListener: a status from the
 * constants below, the command code, the device address, type and version, and a road number.
 * VoiceControl builds one per finished action, then calls initRoad when the action's data is an
 * integer.
 */
package com.ixdelor.sdk.voicecontrol;

import com.ixdelor.ismartandroid2.utils.GLog;

public class VoiceControlResult {
	public static final int CONTROL_SUCCESS = 0x00;
	public static final int CONTROL_FAIL = 0x01;
	public static final int NO_IRKEY = 0x02;
	public static final int NO_SCENE_ACTION = 0x03;
	public static final int NO_DEVICE = 0x04;
	public static final int NO_ACTION = 0x05;
	public static final int NO_IRBOX=0x06;
	public static final int PASSWORD_WRONG = 0x07;
	public static final int TURN_ON_MAIN_FIRST = 0x08;

	/**
	 * These initial values, where 0 equals CONTROL_SUCCESS, are always replaced by the
	 * constructor.
	 */
	private int result = 0;
	private int cmd = -1;
	private String devMac;
	private int devType;
	private int devVer;
	/**
	 * Stays 0 unless initRoad or setRoad changes it.
	 */
	private int road;

	public VoiceControlResult(int result, int cmd, String devMac,
			int devType, int devVer) {
		this.result = result;
		this.cmd = cmd;
		this.devMac = devMac;
		this.devType = devType;
		this.devVer = devVer;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public int getCmd() {
		return cmd;
	}

	public void setCmd(int cmd) {
		this.cmd = cmd;
	}

	public String getDeviceMac() {
		return devMac;
	}

	public int getDeviceType() {
		return devType;
	}

	public int getDeviceVer() {
		return devVer;
	}

    public int getRoad() {
        return road;
    }

    public void setRoad(int road) {
        this.road = road;
    }

    /**
     * Types 20 and 21 take the argument as the road; types 24 to 31 ignore it and pair commands
     * 1-2, 3-4, 5-6, 7-8 to roads 0 to 3, so cmd 6 gives (6 - 1) / 2 = 2. Any other command or
     * type leaves road unchanged.
     */
    public void initRoad(int road) {
        switch (devType) {
            case 20:
            case 21:
                this.road = road;
                break;
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
                switch (cmd) {
                    case 1:
                    case 2:
                        this.road = 0;
                        break;
                    case 3:
                    case 4:
                        this.road = 1;
                        break;
                    case 5:
                    case 6:
                        this.road = 2;
                        break;
                    case 7:
                    case 8:
                        this.road = 3;
                        break;
                }
                break;
            default:
                break;

        }
        GLog.i("olife", " road:" + this.road);
    }
}

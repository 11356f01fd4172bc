/*
 * Security command codes plus a log label lookup for arming and disarming.
 */
package com.ixdelor.ismartandroid2.networkingProtocol;

public class SecurityCMD extends DeviceCMD {

	/**
	 * SECURITY_SET 安防服务器设置
	 */
	public static final byte SECURITY_SET = (byte) 0x77;
	
	/**
	 * REMOTE_DEVICES_UPLOAD 远程控制设备上传服务器
	 */
	public static final byte REMOTE_DEVICES_UPLOAD = (byte) 0xFC;
	
	/**
	 * logType 0 gives Chinese labels and any other value English; only cmd 1 and 2 are named, so
	 * every other code, SECURITY_SET included, yields an empty string.
	 */
	@Override
	public String getCMDName(int logType,int cmd){
		String cmdName = "";
		if (logType == 0) {
			switch (cmd) {
				case 1:
					cmdName = "设防";
					break;
				case 2:
					cmdName = "撤防";
					break;
			}
		} else {
			switch (cmd) {
				case 1:
					cmdName = " set up defences ";
					break;
				case 2:
					cmdName = " withdrawing defense  ";
					break;
			}
			
		}
		return cmdName;
	}
	
}

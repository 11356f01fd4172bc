/*
 * Names music commands: code 2 reads stop or pause, and every other code reads play, so the result
 * is never empty.
 */
package com.ixdelor.ismartandroid2.networkingProtocol;

public class MusicCMD extends DeviceCMD {

	@Override
	public String getCMDName(int deviceType, int cmd) {
		if(deviceType == 0){
			if (cmd != 0x02) {
				return "播放";
			}else {
				return "停止";
			}
		}else{
			if (cmd != 0x02) {
				return "play";
			}else {
				return "pause";
			}
		}

	}
}

package com.ixdelor.ismartandroid2.device;

import com.ixdelor.ismartandroid2.response.SmartRoomSenorResponse;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class SmartRoomSenor extends SmartDevice<SmartRoomSenorResponse> {

	public SmartRoomSenor(String addr, String name) {
		super(100, 0, addr, name);
	}

	/**
	 * 获取邮箱，电话，手机等设置所属信息，cmd=0x21
	 */
	public void getUserInfo() {
		sendCmd(netService.getSeq(seqH), (byte) 0x21, null);
	}

	/**
	 * 配置邮箱，电话，手机等设置所属信息，cmd=0x22
	 */
	public void configUserInfo(byte[] datas) {
		sendCmd(netService.getSeq(seqH), (byte) 0x22, datas);
	}

	/**
	 * 获取情景名称，cmd=0x31
	 */
	public void getSceneNames() {
		sendCmd(netService.getSeq(seqH), (byte) 0x31, null);
	}

	/**
	 * 获取情景配置，cmd=0x24
	 */
	public void getSceneConfigs() {
		sendCmd(netService.getSeq(seqH), (byte) 0x24, null);
	}
	
	/**
	 * 配置情景名称信息，cmd=0x25
	 */
	public void configScenes(List<String> scenes) {
		int seq = netService.getSeq(seqH);
		if (scenes != null) {
			String datasStr = "";
			for (int i = 0; i < scenes.size(); i++) {
				String sn = scenes.get(i);
				if (sn.length() == 1 && sn.equals(" ")) {
					sn = "\u0000";
				}
				datasStr += (sn + ",");
			}
			byte[] scenesBytes;
			try {
				scenesBytes = datasStr.getBytes("UTF-8");
				byte[] datas = new byte[scenesBytes.length + 1];
				System.arraycopy(scenesBytes, 0, datas, 0, scenesBytes.length);
				for (int i = 0; i < scenesBytes.length; i++) {
					datas[scenesBytes.length] += scenesBytes[i];
				}
				GLog.i("olife", "-----sum=" + datas[scenesBytes.length]);
				sendCmd(seq, (byte) 0x25, datas);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 获取所有语音指令，cmd=0x51
	 */
	public void getVoiceOrders() {
		sendCmd(netService.getSeq(seqH), (byte) 0x51, null);
	}
	
	/**
	 * 获取语音指令，cmd=0x40+order
	 */
	public void getVoiceOrders(int order) {
		sendCmd(netService.getSeq(seqH), (byte) (0x40 + (byte) order), null);
	}

	@Override
	public void callbackFail(SmartRoomSenorResponse response) {
		if (callbackInterface != null) {
			callbackInterface.onFail(response);
		}
		if (response != null) {
			addResponse(response.getSeq(), response.getModelJSONObj(), false);
		}
	}

	@Override
	public void callbackSuccess(SmartRoomSenorResponse response) {
		if (response != null) {
			if (response.getStatus() == 0) {
				callbackFail(response);
			} else {
				if (callbackInterface != null) {
					callbackInterface.onSuccess(response);
				}
				if (response != null) {
					addResponse(response.getSeq(), response.getModelJSONObj(), true);
				}
			}
		} else {
			callbackFail(response);
		}
	}
	
	private void sendCmd(int seq,byte g_cmd,byte[] datas){
		sendCMD(false, g_cmd, seq, datas, null);
	}
}

/*
 * Turns a door-machine reply packet into a door state and an opening amount. A func of 0x00 marks
 * failure with status 0. Any other func keeps the payload and lets explainData pick the field from
 * the func code. Status 3 is set only after that parse returns, so a caught exception (for example
 * an empty payload failing at arr[0]) leaves status unset and both values at 0.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

/**
 * 智能开关门机状态值
 *
 */
public class OpenDoorMachineStatus extends Status {


	private static final long serialVersionUID = 1L;
	private static final String TAG = OpenDoorMachineStatus.class.getSimpleName();
	private int doorStatus = 0;//门的状态
	private int doorAngle = 0;//门的开合幅度
	
	
	public OpenDoorMachineStatus(Packet packet){
		super(packet);
		try{
			if (packet.getFunc() == 0x00) {
				GLog.d("CallbackManager", "OpenDoorMachineStatus 回调失败函数 seq:"+this.seq);
				this.status = 0;
			} else {
				GLog.d("CallbackManager", "OpenDoorMachineStatus 回调成功函数 seq:"+this.seq);
				this.data=packet.getData();
				this.explainData(packet);
				this.status = 3;
			}
		}catch(Exception e){
			e.printStackTrace();
			GLog.d("CallbackManager", "OpenDoorMachineStatus 解析数据出错 seq:"+this.seq);
		}
		
	}
	
	public int getDoorStatus() {
		return doorStatus;
	}


	public int getDoorAngle() {
		return doorAngle;
	}

	@Override
	public JSONObject getModelJSONObj() {
		return ConvertUtils.getValueJSONObj(this);
	}
	

	@Override
	public boolean isOn(int key) {
		// The key is ignored: the door counts as on whenever the last decoded opening amount is
		// above zero.
		return (doorAngle>0);
	}
	
	private void explainData(Packet packet){
		byte[] arr = packet.getData();
		GLog.i(TAG,"func:"+packet.getFunc()+"------"+"arr[0]:"+arr[0]);
		switch (packet.getFunc()) {
		case 0x05:
			this.doorStatus = arr[0] & 0xFF;
			break;
		// The cast makes this case constant the signed byte value -2. Only the first payload byte
		// is read, masked to 0..255, so 0xB4 gives 180.
		case (byte) 0xfe:
			this.doorAngle = arr[0] & 0xFF;
			break;
		}
	}

}

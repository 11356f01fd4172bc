/*
 * Reads and writes the configuration of a smart wall switch panel and reports each step to the UI.
 * The instance registers as the device's listener, and the funcType field names the pending
 * request, so each onSuccess or onFail reply is mapped to a success or fail code by that field.
 * queryConfig starts a chain of status, then mode config, then switch config, with each step sent
 * from onSuccess of the one before. setModifyConfig and setSwitchConfig send single write
 * requests. Two private builders lay out byte commands with a trailing 8-bit sum. Results reach
 * the SmartWallSwitchListener on the Activity's UI thread.
 */
package com.evsabex.ismartandroid2.interaction;

import android.app.Activity;

import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.SmartDevice;
import com.ixdelor.ismartandroid2.device.SmartWallSwitch;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.response.SmartWallSwitchStatus;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

public class SmartWallSwitchConfigControl implements DeviceListener<SmartWallSwitchStatus> {

    private static final String TAG = "SmartWallSwitchConfigControl";
    private WeakReference<Activity> weakReference = null;

    private Activity activity = null;
    private int type = SMART_WALL_SWITCH_STATUS_INIT;
    
    /** 智能面板 **/  
    public static final int SMART_WALL_SWITCH_STATUS_INIT = 1000;  //智能面板初始化状态
    /**
     * Result codes passed to the listener as its type argument, as success and fail pairs per
     * request.
     */
    public static final int SMART_WALL_SWITCH_STATUS_ONLINE = 1001; 
    public static final int SMART_WALL_SWITCH_STATUS_OFFLINE = 1002; 
    public static final int SMART_WALL_SWITCH_QUERY_MODE_CONFIG_SUCCESS = 1003;
    public static final int SMART_WALL_SWITCH_QUERY_MODE_CONFIG_FAIL = 1004;
    public static final int SMART_WALL_SWITCH_QUERY_SWITCH_CONFIG_SUCCESS = 1005;
    public static final int SMART_WALL_SWITCH_QUERY_SWITCH_CONFIG_FAIL = 1006;
    public static final int SMART_WALL_SWITCH_SET_MODE_CONFIG_SUCCESS = 1007;
    public static final int SMART_WALL_SWITCH_SET_MODE_CONFIG_FAIL = 1008;
    public static final int SMART_WALL_SWITCH_SET_SWITCH_CONFIG_SUCCESS = 1009;
    public static final int SMART_WALL_SWITCH_SET_SWITCH_CONFIG_FAIL = 1010;

    /**
     * Pending step. The reply callbacks read it, so each public request sets it before calling the
     * device.
     */
    private Func funcType = Func.queryStatus;
    
    public static enum Func {
    		init,
    		queryStatus,
    		getModeConfig,
    		getSwitchConfig,
    		setModeConfig,
    		setSwitchConfig
    }
 
    private SmartWallSwitch smartDevice;

    public SmartWallSwitchConfigControl(Activity activity, SmartDevice smartdevice) {

        weakReference = new WeakReference<>(activity);
        this.activity = weakReference.get();
        // Throws ClassCastException if the device is not a SmartWallSwitch.
        smartDevice = (SmartWallSwitch) smartdevice;
        smartDevice.setListener(this);
    }
    
    /**
     * 获取智能面板配置信息
     */
    public void queryConfig() {
    	
    	// Resetting to queryStatus means the switch below always sends the status query, which
    	// restarts the whole read chain.
    	funcType = Func.queryStatus;
    	
    	switch(funcType){
    	case queryStatus:
    		smartDevice.queryStatus();
    		break;
    	case getModeConfig:
    		 smartDevice.queryModeConfig();
    		break;
    	case getSwitchConfig:
    		smartDevice.querySwitchConfig();
    		break;
    	}
    }
    
    /**
     * 发送设置面板配置信息命令
     */
    public void setModifyConfig(Device device,String nickName,String remarks,int[] config) {
    	    // Set before the call so that the reply is reported with the set-mode codes.
    	    funcType = Func.setModeConfig;
    		smartDevice.setModeConfig(device, nickName, remarks, config);
			
    }
    
    /**
     * 组装面板配置命令
     */
    private byte[] assembleModeConfig(Device device,String nickName,String remarks,int[] config) {
			// Layout: [0..3] zero, [4..7] config[0..3], [8] type, [9] version, [10] 0xFC, address
			// from 11, nickname from 19, remarks from 44, and [68] the checksum.
			byte command[] = new byte[69];

			try {
				command[0] = (byte) 0;
				command[1] = (byte) 0;
				command[2] = (byte) 0;
				command[3] = (byte) 0;

				// config must hold at least 4 entries, or this throws
				// ArrayIndexOutOfBoundsException; each value keeps only its low 8 bits.
				for (int i = 0; i < 4; i++) {
					command[4 + i] = (byte) config[i];
				}

				command[8] = (byte) device.getDevicetype();
				command[9] = (byte) device.getVer();
				command[10] = (byte) 0xFC;

				byte[] mac = ConvertUtils.boxAddrStringToByteArray(device.getAddr());
				System.arraycopy(mac, 0, command, 11, mac.length);

				byte[] nickNameArray = nickName.getBytes("UTF-8");
				// Strings are not capped. A nickname over 25 bytes runs into the remark area,
				// where the remarks copied next overwrite it, and a copy that passes the array end
				// makes arraycopy throw.
				System.arraycopy(nickNameArray, 0, command, 19, nickNameArray.length);

                byte[] remarkArray = remarks.getBytes("UTF-8");
                System.arraycopy(remarkArray, 0, command, 44, remarkArray.length);

				// Byte sum of indices 0..67 wrapped to 8 bits into index 68.
				for (int i = 0; i < command.length - 1; i++) {
					command[command.length - 1] += command[i];
				}
			} catch (UnsupportedEncodingException e) {
				// If this catch runs, the partly filled command is returned without its checksum.
				e.printStackTrace();
			}
			return command;
    }
   
    /**
     * 组装四个按键的类型以及配置命令
     */
    private byte[] assembleSwitchConfig(int[] keysType,String[] keysConfig) {
			// Layout: [0..3] zero, [4] packed key types, four 24-byte key slots at 5, 29, 53 and
			// 77, and [101] the checksum.
			byte command[] = new byte[102];

				for (int i = 0; i < 4; i++) {
					command[i] = (byte) 0; // 面板控制信息位，四字节为0
				}
				// ---第5字节，四个按键循环以下流程
				int key8Type = 0;
				// Packs the four types at 2 bits each, with key 0 in the top bits. Example:
				// {1,2,3,1} gives 1, then 6, then 27, then 109 (0x6D). A type above 3 ORs into its
				// neighbour's bits.
				key8Type = key8Type | keysType[0];
				key8Type = key8Type << 2 | keysType[1];
				key8Type = key8Type << 2 | keysType[2];
				key8Type = key8Type << 2 | keysType[3];
				command[4] = (byte) key8Type;
				GLog.i(TAG, "--- data[4]=" + command[4]);
				
	 	     	//---按键配置信息
				for (int i = 0; i < 4; i++) {
					switch (keysType[i]) {
					case 1:
						for (int j = 0; j < 24; j++) {
							command[5 + i * 24 + j] =(byte) 0; 
						}
						break;
					case 2: {
							// Expects "controlAddr&dataLen&mode&address". Fewer parts throws
							// ArrayIndexOutOfBoundsException, and a non-numeric number part throws
							// NumberFormatException; neither is caught.
							String[] configParts = keysConfig[i].split("&");

							int controlAddr = Integer.valueOf(configParts[0]);
							int dataLen = Integer.valueOf(configParts[1]);
							int mode = Integer.valueOf(configParts[2]);
							
							command[5 + i * 24] = (byte) controlAddr; // 控制位控制器地址
							command[6 + i * 24] =(byte) dataLen; /// 控制位数据长度

							// 特定控制器地址按模式换算控制数据，其余为0x10
							int controlData = 0x10;
							// Addresses 24 to 31 map mode 0 to 3 onto 0x11 to 0x14, and any other
							// mode keeps 0x10. Example: "29&3&2&…" fills the slot with 29, 3,
							// 0x13.
							if (controlAddr == 29 ||
								 controlAddr == 24 ||
								 controlAddr == 30 ||
								 controlAddr == 25 ||
								 controlAddr == 31 ||
								 controlAddr == 26 ||
								 controlAddr == 28 ||
								 controlAddr == 27) {
									
								switch (mode) {
								case 0x00:
									controlData = 0x11; // 点按
									break;
								case 0x01:
									controlData = 0x12; // 待停
									break;
								case 0x02:
									controlData = 0x13; // 渐开
									break;
								case 0x03:
									controlData = 0x14; // 渐关
									break;
								}
								
							}
							command[7 + i * 24] = (byte) controlData; // 控制位数据内容

								// 控制器地址
								byte[] array = ConvertUtils.boxAddrStringToByteArray(configParts[3]);
								System.arraycopy(array, 0, command, 8 + i * 24, array.length);

								// Runs after the address copy, so any address bytes past slot
								// offset 10 are cleared again.
								for (int j = 11; j < 24; j++) {
									command[5 + i * 24 + j] =(byte) 0; // 控制位剩余无效字节均清零
								}
							
						break;
					}
					case 3:
						try {
							// Raw UTF-8 text fills the slot with no cap; more than 24 bytes spill
							// into the next slot, or for key 3 into the checksum byte.
							byte[] array = keysConfig[i].getBytes("UTF-8");
							System.arraycopy(array, 0, command, 5 + i * 24, array.length);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						break;
					default:
						// Types 1 and any unknown value zero the whole slot.
						for (int j = 0; j < 24; j++) {
							command[5 + i * 24 + j] =(byte) 0; // 占位符

						}
						break;
					}
				}
		
				
				//---计算校验和值
				for (int i = 0; i < command.length - 1; i++) {
					command[command.length - 1] += command[i];
				}
			return command;
    }
    
    public void setSwitchConfig(int[] keysType,String[] keysConfig){
    	// Like setModifyConfig, this sets the step first and leaves command building to the device
    	// object.
    	funcType = Func.setSwitchConfig;
    	smartDevice.setSwitchConfig(keysType, keysConfig);
    }


    /**
     * 面板listener的相应处理
     */
    @Override
    public void onSuccess(SmartWallSwitchStatus smartWallSwitchStatus) {
        // Dispatch uses funcType only, not the content of the status object.
        GLog.i(TAG, "----onSuccess----funcType:"+funcType);
        switch(funcType){
        case queryStatus:
        	runOnUI(SMART_WALL_SWITCH_STATUS_ONLINE, smartWallSwitchStatus);
        	//成功查询状态后，再查询模式配置
        	funcType = Func.getModeConfig;
        	smartDevice.queryModeConfig();
        	break;
        case getModeConfig:
        	runOnUI(SMART_WALL_SWITCH_QUERY_MODE_CONFIG_SUCCESS, smartWallSwitchStatus);
        	//成功查询模式配置后，再查询开关配置
        	funcType = Func.getSwitchConfig;
        	smartDevice.querySwitchConfig();
        	break;
        case getSwitchConfig:
        	runOnUI(SMART_WALL_SWITCH_QUERY_SWITCH_CONFIG_SUCCESS, smartWallSwitchStatus);
        	// End of the read chain; funcType stays at getSwitchConfig until the next request.
        	break;
        case setModeConfig:
        	runOnUI(SMART_WALL_SWITCH_SET_MODE_CONFIG_SUCCESS, smartWallSwitchStatus);
        	break;
        case setSwitchConfig:
        	runOnUI(SMART_WALL_SWITCH_SET_SWITCH_CONFIG_SUCCESS, smartWallSwitchStatus);
        	break;
        }
    }

    @Override
    public void onFail(SmartWallSwitchStatus smartWallSwitchStatus) {
        GLog.i(TAG, "----onFail----funcType:"+funcType);
        // Failure reports the fail code and leaves funcType unchanged, so the read chain stops at
        // the failed step.
        switch(funcType){
        case queryStatus:
        	runOnUI(SMART_WALL_SWITCH_STATUS_OFFLINE, smartWallSwitchStatus);
			break;
        case getModeConfig:
        	runOnUI(SMART_WALL_SWITCH_QUERY_MODE_CONFIG_FAIL, smartWallSwitchStatus);
			break;
        case getSwitchConfig:
        	runOnUI(SMART_WALL_SWITCH_QUERY_SWITCH_CONFIG_FAIL, smartWallSwitchStatus);
			break;
        case setModeConfig:
        	runOnUI(SMART_WALL_SWITCH_SET_MODE_CONFIG_FAIL, smartWallSwitchStatus);
			break;
        case setSwitchConfig:
        	runOnUI(SMART_WALL_SWITCH_SET_SWITCH_CONFIG_FAIL, smartWallSwitchStatus);
        	break;
        }
    }

    private void runOnUI(final int type,
    		final SmartWallSwitchStatus status) {

        // If the Activity has been collected, the result is dropped silently.
        if (weakReference.get() != null) {
            activity = weakReference.get();

            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // The listener is checked when the Runnable runs, so results posted before
                    // destory can be dropped if destory clears it first.
                    if (smartWallSwitchListener != null) {
                        smartWallSwitchListener.smartWallSwitchResult(type, status);
                    }
                }
            });
        }
    }

    public interface SmartWallSwitchListener {
    	
        void smartWallSwitchResult(int type, SmartWallSwitchStatus status);
    }

    private SmartWallSwitchListener smartWallSwitchListener;

    /**
     * Despite its name, this sets the wall switch result listener.
     */
    public void setSmartRoomSenorListener(SmartWallSwitchListener smartWallSwitchListener) {
        this.smartWallSwitchListener = smartWallSwitchListener;
    }

    public void destory() {
        // Clears the device's listener so this object stops being its callback target.
        smartDevice.setListener(null);
        if (null != smartWallSwitchListener) {
            smartWallSwitchListener = null;
        }
    }

    

}

/*
 * Drives a room sensor panel through a chain of requests and reports each step to the UI. The
 * instance registers itself as the device's listener, and the shared funcType field records which
 * request is pending, so every onSuccess or onFail reply is read against that field. A successful
 * status query starts scene names, then scene configs, then user info. The chain then waits, with
 * funcType at configUserInfo, until configSmartRoomSenor sends the user command; that command's
 * success sends the stored scene list. Results reach the SmartRoomSenorListener on the Activity's
 * UI thread, and destory detaches both listeners.
 */
package com.evsabex.ismartandroid2.interaction;

import android.app.Activity;

import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.SmartDevice;
import com.ixdelor.ismartandroid2.device.SmartRoomSenor;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.response.SmartRoomSenorResponse;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.List;

public class SmartRoomSenorControl implements DeviceListener<SmartRoomSenorResponse> {

    private static final String TAG = "SmartRoomSenorControl";
    /**
     * Holds the Activity weakly, so this object does not keep it alive; runOnUI re-reads it before
     * each post.
     */
    private WeakReference<Activity> weakReference = null;

    private Activity activity = null;
    private int type = SMART_ROOM_SENOR_STATUS_INIT;
    
    /** 智能面板 **/  
    public static final int SMART_ROOM_SENOR_STATUS_INIT = 1000;  //智能面板初始化状态
    /**
     * Result codes handed to the listener as its type argument; each request step has a success
     * and a fail code.
     */
    public static final int SMART_ROOM_SENOR_STATUS_ONLINE = 1001; 
    public static final int SMART_ROOM_SENOR_STATUS_OFFLINE = 1002; 
    public static final int SMART_ROOM_SENOR_GET_SCENES_SUCCESS = 1003;
    public static final int SMART_ROOM_SENOR_GET_SCENES_FAIL = 1004;
    public static final int SMART_ROOM_SENOR_GET_SCENES_CONFIG_SUCCESS = 1005;
    public static final int SMART_ROOM_SENOR_GET_SCENES_CONFIG_FAIL = 1006;
    public static final int SMART_ROOM_SENOR_GET_VOICES_ORDER_SUCCESS = 1007;
    public static final int SMART_ROOM_SENOR_GET_VOICES_ORDER_FAIL = 1008;
    public static final int SMART_ROOM_SENOR_GET_USER_INFO_SUCCESS = 1009;
    public static final int SMART_ROOM_SENOR_GET_USER_INFO_FAIL = 1010;
 
    public static final int SMART_ROOM_SENOR_CONFIG_USER_SUCCESS = 1011;
    public static final int SMART_ROOM_SENOR_CONFIG_USER_FAIL = 1012;
    public static final int SMART_ROOM_SENOR_CONFIG_SCENES_SUCCESS = 1013;
    public static final int SMART_ROOM_SENOR_CONFIG_SCENESFAIL = 1014;
    
    /**
     * Pending step. Callbacks are dispatched by this value rather than by the response's own
     * getFunc, so it must be set before a request is sent.
     */
    private Func funcType = Func.queryStatus;
    
    public static enum Func {
    		init,
    		queryStatus,
    		getSceneNames,
    		getSceneConfigs,
    		getVoiceOrders,
    		getUserInfo,
    		configUserInfo,
    		configScenes
    }
 
    private SmartRoomSenor smartDevice;
    /**
     * Saved by configSmartRoomSenor so that onSuccess can send the scenes once the user-info step
     * succeeds.
     */
    private List<String>configScenes;

    public SmartRoomSenorControl(Activity activity, SmartDevice smartdevice) {

        weakReference = new WeakReference<>(activity);
        this.activity = weakReference.get();
        // Throws ClassCastException if the given device is not a SmartRoomSenor.
        smartDevice = (SmartRoomSenor) smartdevice;
        smartDevice.setListener(this);
    }

    /**
     * Resends the request for the current step; getVoiceOrders, init and the two config steps
     * reach default and send nothing.
     */
    public void querySmartRoomSenor() {
    			switch(funcType){
    			case queryStatus:
    				smartDevice.queryStatus();
    				break;
    			case getSceneNames:
    				smartDevice.getSceneNames();
    				break;
    			case getSceneConfigs:
					smartDevice.getSceneConfigs();
					break;
    			case getUserInfo:
    				smartDevice.getUserInfo();
    				break;
    				default:
    					break;
    			}
    	   	
    }
   
    /**
     * Sends something only when funcType is configUserInfo or configScenes, which onSuccess sets
     * after user info or user config succeeds; in any other state the scenes are still stored but
     * no command goes out.
     */
    public void configSmartRoomSenor(Device device,String userName,String passWord,List<String> scenes) {
    	
    	this.configScenes = scenes;
    	
    	switch(funcType){
    	case configUserInfo:
		try {
			// Layout: [0] device type, [1] version, [2] 0xFC, then the address from offset 3, the
			// user name at 11..35 (25 bytes), the password at 36..59 (24 bytes), and [60] the
			// checksum. A name or password longer than its slot is cut to the slot length.
			byte[] command = new byte[61];
			// Casts keep only the low 8 bits of the type and version.
			command[0] = (byte) device.getDevicetype();
			command[1] = (byte) device.getVer();
			command[2] = (byte) 0xFC;
			// The address is copied at its full length, so its length decides whether it stays
			// clear of the name slot at 11.
			byte[] mac = ConvertUtils.boxAddrStringToByteArray(device.getAddr());
			System.arraycopy(mac, 0, command, 3, mac.length);

			byte[] userNames = userName.getBytes("UTF-8");
			byte[] passWords = passWord.getBytes("UTF-8");

			// Unused slot bytes stay 0 from array creation, which zero-pads short names and
			// passwords.
			System.arraycopy(userNames, 0, command, 11, Math.min(userNames.length, 25));
			System.arraycopy(passWords, 0, command, 36, Math.min(passWords.length, 24));

			// Checksum is the byte sum of indices 0..59 wrapped to 8 bits; for example, bytes
			// summing to 300 store 44. Byte 60 starts at 0, so it adds nothing to itself.
			for (int i = 0; i < command.length - 1; i++) {
				command[command.length - 1] += command[i];
			}
			smartDevice.configUserInfo(command);
		} catch (UnsupportedEncodingException e) {
			// On this path no command is sent and funcType stays at configUserInfo.
			e.printStackTrace();
		}
			break;
		case configScenes:
			smartDevice.configScenes(scenes);
			break;
			default:
				break;
    	}   
    }
    
    /**
     * Setting funcType first makes the reply report as a voice-order result.
     */
    public void queryVoiceOrders(){
    	funcType = Func.getVoiceOrders;
    	smartDevice.getVoiceOrders();
    }
    
    public void queryUserInfo(){
    	// A success here also advances funcType to configUserInfo, as in the automatic chain.
    	funcType = Func.getUserInfo;
    	smartDevice.getUserInfo();
    }
    
    public Func getFuncType(){
    	return funcType;
    }

    /**
     * 面板listener的相应处理
     */
    @Override
    public void onSuccess(SmartRoomSenorResponse smartWallSwitchStatus) {
        // The response's getFunc is only logged; the switch uses funcType.
        GLog.i(TAG, "----onSuccess----Func:" + smartWallSwitchStatus.getFunc()+"---funcType:"+funcType);
        switch(funcType){
        case queryStatus:
        	runOnUI(SMART_ROOM_SENOR_STATUS_ONLINE, smartWallSwitchStatus);
        	//成功查询状态后，再查询场景名称
        	funcType = Func.getSceneNames;
        	smartDevice.getSceneNames();
        	break;
        case getSceneNames:
        	runOnUI(SMART_ROOM_SENOR_GET_SCENES_SUCCESS, smartWallSwitchStatus);
        	//成功查询场景名后，再查询场景配置
        	funcType = Func.getSceneConfigs;
        	smartDevice.getSceneConfigs();
        	break;
        case getSceneConfigs:
        	runOnUI(SMART_ROOM_SENOR_GET_SCENES_CONFIG_SUCCESS, smartWallSwitchStatus);
        	//成功查询场景配置后，再查询用户信息
        	funcType = Func.getUserInfo;
        	smartDevice.getUserInfo();
        	break;
        case getUserInfo:
        	runOnUI(SMART_ROOM_SENOR_GET_USER_INFO_SUCCESS, smartWallSwitchStatus);
        	//成功查询用户信息后，再配置用户信息
        	funcType = Func.configUserInfo;
        	// No request is sent here; the chain resumes when the caller invokes
        	// configSmartRoomSenor.
        	break;
        case configUserInfo:
        	runOnUI(SMART_ROOM_SENOR_CONFIG_USER_SUCCESS, smartWallSwitchStatus);
        	//成功配置用户信息后，再配置场景信息
        	funcType = Func.configScenes;
        	smartDevice.configScenes(configScenes);
        	break;
        case configScenes:
        	runOnUI(SMART_ROOM_SENOR_CONFIG_SCENES_SUCCESS, smartWallSwitchStatus);
        	break;
        case getVoiceOrders:
        	runOnUI(SMART_ROOM_SENOR_GET_VOICES_ORDER_SUCCESS, smartWallSwitchStatus);
        	break;
        }
    }

    @Override
    public void onFail(SmartRoomSenorResponse smartWallSwitchStatus) {
        GLog.i(TAG, "----onFail----Func:" + smartWallSwitchStatus.getFunc()+"---funcType:"+funcType);
        // funcType is not advanced on failure, so the chain stops and querySmartRoomSenor retries
        // the same step for the four query steps.
        switch(funcType){
        case queryStatus:
        	runOnUI(SMART_ROOM_SENOR_STATUS_OFFLINE, smartWallSwitchStatus);
			break;
        case getSceneNames:
        	runOnUI(SMART_ROOM_SENOR_GET_SCENES_FAIL, smartWallSwitchStatus);
			break;
        case getSceneConfigs:
        	runOnUI(SMART_ROOM_SENOR_GET_SCENES_CONFIG_FAIL, smartWallSwitchStatus);
			break;
        case getUserInfo:
        	runOnUI(SMART_ROOM_SENOR_GET_USER_INFO_FAIL, smartWallSwitchStatus);
			break;
        case configUserInfo:
        	runOnUI(SMART_ROOM_SENOR_CONFIG_USER_FAIL, smartWallSwitchStatus);
			break;
        case configScenes:
        	runOnUI(SMART_ROOM_SENOR_CONFIG_SCENESFAIL, smartWallSwitchStatus);
        	break;
        case getVoiceOrders:
        	runOnUI(SMART_ROOM_SENOR_GET_VOICES_ORDER_FAIL, smartWallSwitchStatus);
        	break;
        }
    }

    private void runOnUI(final int type,
    		final SmartRoomSenorResponse status) {

        // If the Activity has been collected, the result is dropped silently.
        if (weakReference.get() != null) {
            activity = weakReference.get();

            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // The listener is read when the Runnable runs, so a result posted before
                    // destory is dropped if destory clears the listener first.
                    if (smartRoomSenorListener != null) {
                        smartRoomSenorListener.smartRoomSenorResult(type, status);
                    }
                }
            });
        }
    }

    public interface SmartRoomSenorListener {
    	
        void smartRoomSenorResult(int type, SmartRoomSenorResponse status);
    }

    private SmartRoomSenorListener smartRoomSenorListener;

    public void setSmartRoomSenorListener(SmartRoomSenorListener smartRoomSenorListener) {
        this.smartRoomSenorListener = smartRoomSenorListener;
    }

    public void destory() {
        // Clears the device's listener so this object is no longer its callback target; the weak
        // Activity reference is left as is.
        smartDevice.setListener(null);
        if (null != smartRoomSenorListener) {
            smartRoomSenorListener = null;
        }
    }

    

}

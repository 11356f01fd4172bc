/*
 * Serves as an abstract base activity for camera settings screens. It takes the application's
 * shared camera and registers itself as that camera's callback on every resume. Time, password and
 * reboot requests run on one single-thread executor, so they execute off the UI thread in the
 * order they are submitted. Date/time and set-parameter callbacks are passed to the two abstract
 * methods that subclasses implement; the other callbacks are empty or only logged.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.camera.AbstractCamera;
import com.evsabex.ismartandroid2.camera.CameraCallBackInterface;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.tutk.IOTC.Camera;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ResetCameraUserTimeActivity extends Activity implements CameraCallBackInterface{
    private AbstractCamera camera;
    /**
     * Created in onCreate; its single worker thread keeps camera requests from overlapping.
     */
    private ExecutorService mSendService;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSendService = Executors.newSingleThreadExecutor();
        camera = ((iSmartApplication) getApplication()).getCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered again on every resume, so callbacks go to whichever activity set itself last.
        // onPause does not unregister it.
        camera.setCallBackInterface(this);
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    public abstract void datetimeParams(String did, int now, int tz,int ntp_enable, String ntp_svr);
    public abstract void setSystemParamsResult(String did, int paramType,int result);

    public void setCameraDate(final String did, final int now, final int tz, final int ntp_enable, final String ntp_svr, final int ntp_valid){
    	mSendService.execute(new Runnable() {
            public void run() {
                camera.setTime(did, now, tz, ntp_enable, ntp_svr);
            }
        });
    }

    /**
     * The reply arrives later through callBackDatetimeParams, which passes it to datetimeParams.
     */
    public void getCameraSystemParams(final String did, int paramsType,int time){
    	mSendService.execute(new Runnable() {
            public void run() {
                camera.getTime(did);
            }
        });
    }

    public void userSeeting(final String did, final String username, final String pwd, final String old_pwd, final int level){
        mSendService.execute(new Runnable() {
            public void run() {

                GLog.v("LZP",did+" "+username+" "+pwd);
                // The camera takes old_pwd before pwd, which is the reverse of this method's
                // parameter order.
                camera.setCameraPassword(did, username, old_pwd, pwd);
            }
        });
    }

    public void rebootCamera(final String strDID){
    	mSendService.execute(new Runnable() {
            public void run() {
                camera.rebootCamera(strDID);
            }
        });
    }
	@Override
	public void callBackPPPPMsgNotifyData(String did, int msgType,int msgParam) {
		GLog.v("LZP", "callBackPPPPMsgNotifyData");
	}

	@Override
	public void callBackWifiScanResult(String did, String ssid, String mac,int security, int rssi, int enctype, int channel, int N,int active, byte[] bySSID) {}

	@Override
	public void callBackWifiParams(String camera_name, int channel, String ssid,int wifi_mode, int net_mode,
			int enctype, int wifi_key_idx, int wifi_key_len,int wifi_key_fmt, String wifi_key, String ipaddr, String netmask,
			String gateway, int dns_auto, int wifi_auto, int wifi_on, int wifi_state, String wifi_status) {}

	@Override
	public void callBackVideoBitmap(Bitmap bitmap) {}

	@Override
	public void callBackConnectionInfo(int connTag) {}

	@Override
	public void callBackDatetimeParams(String did, int now, int tz,
			int ntp_enable, String ntp_svr) {
		GLog.v("LZP", "callBackDatetimeParams");
		datetimeParams(did, now, tz, ntp_enable, ntp_svr);
	}

	@Override
	public void callBackIOCtrlData(Camera camera, int sessionChannel,
			int avIOCtrlMsgType, byte[] data) {
		GLog.v("LZP", "avIOCtrlMsgType:"+avIOCtrlMsgType+" sessionChannel:"+sessionChannel);
		// I/O-control replies are reported with the fixed did "XXX" and paramType 255, and the
		// message type is passed in the result slot.
		setSystemParamsResult("XXX", 255, avIOCtrlMsgType); 
	}
	@Override
	public void callBackSetSystemParamsResult(String did, int paramType,
			int result) {
		GLog.v("LZP", "paramType:"+paramType +" result:"+ result +" did"+did);
		setSystemParamsResult(did, paramType, result);
	}
}

/*
 * Bridges a settings screen and the application's shared IP camera: subclasses call methods that
 * queue camera commands on one background thread, and replies come back through the
 * CameraCallBackInterface callbacks. Raw IO-control replies for this camera on channel 0 are
 * posted to a main-thread Handler. The Handler parses each byte payload by message type and passes
 * the decoded values to abstract methods that the subclass implements. Typed callbacks forward
 * straight to those same abstract methods. onCreate must run before any command is sent, since it
 * fetches the camera and creates the executor, and onResume registers the activity for callbacks.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.camera.AbstractCamera;
import com.evsabex.ismartandroid2.camera.CameraCallBackInterface;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.ipcamer.demo.WifiBean;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.Packet;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class CameraWifiScanControlActivity extends Activity implements CameraCallBackInterface{

	/**
	 * Values for the type argument of initCameraSetting.
	 */
	public static final int GET_OPERATE = 1;
	public static final int SET_OPERATE = 0;
	/**
	 * Passed as paramType to SetSystemParamsResult when a stream channel reply is decoded; it
	 * shares the value 1 with GET_OPERATE.
	 */
	private static final int CHECK_STATUS = 1;
	private AbstractCamera camera;
	/**
	 * Single-thread executor, so queued camera commands run one at a time in submission order, off
	 * the UI thread.
	 */
	private ExecutorService mSendService;
	
	/**
	 * Created once in onCreate and shown again by formatSD_Card; the format result reply dismisses
	 * it.
	 */
	ProgressDialog progressDialog;
	
	/**
	 * Created during field initialisation, so it is bound to the thread that builds the activity
	 * and runs every payload parse there, not on the camera's delivery thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			Bundle bundle = msg.getData();
			// Only the payload is read here; the session channel that callBackIOCtrlData also
			// stores is not used.
			byte[] data = bundle.getByteArray("data");
			switch (msg.what) 
			{
			case 833: // IOTYPE_USER_IPCAM_LISTWIFIAP_RESP
				{
					// The first four bytes hold the little-endian entry count; each entry starts
					// at 4 + i * totalSize, with a 32-byte SSID followed by mode, encryption,
					// signal and status bytes.
					int counts = Packet.byteArrayToInt_Little(data, 0);
					int totalSize = AVIOCTRLDEFs.SWifiAp.getTotalSize();
					if(counts > 0 && data.length >= 32 + 8)
					{
						if(totalSize > 0)
						{
							// Caps the count at the number of entries the payload can hold; for
							// example, with a record size of 36 and a 112-byte payload, (112 - 40)
							// / 36 + 1 gives 3 entries even if the header claims more.
							int available = (data.length - (32 + 8)) / totalSize + 1;
							if(counts > available)
								counts = available;
						}
						for(int i = 0; i < counts; ++i)
						{
							byte[] ssid = new byte[32];
							System.arraycopy(data, (i * totalSize) + 4, ssid, 0, 32);
							byte mode/*WIFI mode*/ = data[(i * totalSize) + 4 + 32];
							byte enctype/*encryption type for the WIFI*/ = data[(i * totalSize) + 4 + 32 + 1];
							byte signal/*signal strength*/ = data[(i * totalSize) + 4 + 32 + 2];
							byte status/*current Link status*/ = data[(i * totalSize) + 4 + 32 + 3];
							// map the camera's encryption type to the app's security code, 255 = unknown
							int iEncType = 255;
							// Camera codes 1 to 10 are each mapped to a distinct app code, while
							// code 0 and unlisted codes keep 255.
							switch(enctype)
							{
							default:
							case 0:
								break;
							case 1:
								iEncType = 0;
								break;
							case 2:
								iEncType = 1;
								break;
							case 6:
								iEncType = 8;
								break;
							case 5:
								iEncType = 9;
								break;
							case 4:
								iEncType = 6;
								break;
							case 3:
								iEncType = 7;
								break;
							case 7:
								iEncType = 3;
								break;
							case 8:
								iEncType = 2;
								break;
							case 9:
								iEncType = 5;
								break;
							case 10:
								iEncType = 4;
								break;
							}
							// The ioType argument is 1 only for the last entry, so the subclass
							// can tell when the list is complete.
							WifiScanResult("0",getString(ssid), "0", iEncType, signal, 0, mode, 0, i == counts - 1 ? 1 : 0, ssid);
							// A non-zero link status marks the network the camera is on now, and
							// it is also reported through WifiParams with type 1.
							if(status != 0)
							{
								WifiParams("0", 1,
										getString(ssid), 0, 0,
										iEncType, 0, 0,
										0, "", "",
										"", "",
										0, 0, 0,
										0, "");
							}
						}
					}
				}
				break;
			case 801: // IOTYPE_USER_IPCAM_SETSTREAMCTRL_RESP
				{
					String strData = "";
					// Logs every payload byte as a signed decimal followed by a space.
					for(int i = 0; i < data.length; ++i)
						strData += (int)data[i] + " ";
					GLog.v("LZP", "IOTYPE_USER_IPCAM_SETSTREAMCTRL_RESP:" + strData);
				}
				break;
			case 803: // IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP
				{
					int streamChannel = data[4];
					GLog.v("LZP", "IOTYPE_USER_IPCAM_GETSTREAMCTRL_RESP:"+(int)data[4]);
					// Only channel values 0 to 5 reach the subclass; others are logged and
					// dropped.
					if(streamChannel >= 0 && streamChannel <= 5)
					{
						SetSystemParamsResult(null, CHECK_STATUS, streamChannel);
					}
				}
				break;
			case 807: // IOTYPE_USER_IPCAM_GETMOTIONDETECT_RESP
				{
					int sensitivity = Packet.byteArrayToInt_Little(data, 4);
					GLog.v("LZP", "IOTYPE_USER_IPCAM_GETMOTIONDETECT_RESP\uff1a"+sensitivity);
					// The message type 807 itself is used as the paramType, and the value is
					// passed on without a range check.
					SetSystemParamsResult(null, 807, sensitivity);
				}
				break;
			case 787: // IOTYPE_USER_IPCAM_GETRECORD_RESP
				{
					int recordSetting = Packet.byteArrayToInt_Little(data, 4);
					// Only values 0 to 2 are forwarded, using 787 as the paramType.
					if(recordSetting >= 0 && recordSetting <= 2)
					{
						GLog.v("LZP", "IOTYPE_USER_IPCAM_GETRECORD_RESP:"+recordSetting);
						SetSystemParamsResult(null, 787, recordSetting);
					}
				}
				break;
				
			case 867: // IOTYPE_USER_IPCAM_GET_ENVIRONMENT_RESP
			{
				int evMode = data[4];
				GLog.v("LZP", "IOTYPE_USER_IPCAM_GET_ENVIRONMENT_RESP:"+(int)data[4]);
			}
			break;
			case 883: // IOTYPE_USER_IPCAM_GET_VIDEOMODE_RESP
			{
				int videoMode = data[4];
				GLog.v("LZP", "IOTYPE_USER_IPCAM_GET_VIDEOMODE_RESP:"+(int)data[4]);
			}
			break;
			case 837: // current WIFI of the camera
			{
				int totalSize = AVIOCTRLDEFs.SWifiAp.getTotalSize();
				byte[] ssid = new byte[32];
				System.arraycopy(data, 0, ssid, 0, 32);
				// Byte 67 decides whether the SSID at the start of the payload is reported as the
				// current network.
				byte mode = data[67];
				if(mode != 0)
				{
					WifiParams("0", 1,
							getString(ssid), 0, 0,
							0, 0, 0,
							0, "", "",
							"", "",
							0, 0, 0,
							0, "");
				}
			}
			break;
			case 839: // IOTYPE_USER_IPCAM_GETWIFI_RESP_2
			{
				int totalSize = AVIOCTRLDEFs.SWifiAp.getTotalSize();
				byte[] ssid = new byte[32];
				System.arraycopy(data, 0, ssid, 0, 32);
				// This reply is parsed but only logged; nothing goes to the subclass.
				byte mode = data[99];
				GLog.v("LZP", "IOTYPE_USER_IPCAM_GETWIFI_RESP_2");
			}
			break;
			case 819: // security code change result
				// Only a zero first byte shows a message; any other result shows nothing.
				if(data[0] == 0)
				{
					Toast.makeText(CameraWifiScanControlActivity.this, getText(R.string.tips_modify_security_code_ok).toString(), Toast.LENGTH_SHORT).show();
				}
				
				break;
			case 793: // IOTYPE_USER_IPCAM_LISTEVENT_RESP
			{
				GLog.v("LZP", "IOTYPE_USER_IPCAM_LISTEVENT_RESP");
				sendCameraVideoData(data);
			}
			break;
			case 897: // format SD card result
			{
				// The status is a little-endian int at offset 4, and zero counts as success.
				int status = Packet.byteArrayToInt_Little(data, 4);
				if(progressDialog.isShowing())
					progressDialog.dismiss();
				if(status == 0)
				{
					show(R.string.tips_format_sdcard_success);
				}else
				{
					show(R.string.tips_format_sdcard_failed);
				}
			}
			break;
			case 835: // scan again after 30 seconds
			{
				// The repeated scan runs on the handler's thread 30 seconds later, calling the
				// camera directly instead of going through mSendService.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						camera.scanWIFI();
					}
				}, 30 * 1000);
				
			}
			break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The dialog is shown and dismissed at once, which leaves a ready instance that
		// formatSD_Card can show later.
		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.please_wait), true, false);
		progressDialog.setCanceledOnTouchOutside(true);
		progressDialog.dismiss();
		camera = ((iSmartApplication)getApplication()).getCamera();
		mSendService = Executors.newSingleThreadExecutor();
		
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// Re-registers on every resume, so this activity gets camera replies while it is in the
		// foreground.
		camera.setCallBackInterface(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		
	}
	public void cameraInitWIFI(final String did, final int rettype) {
		mSendService.execute(new Runnable() {
			
			@Override
			public void run() {
				camera.getCurrentWIFI();
			}
		});
	}
	public void rebootCamera(final String strDID, final int timeout) {
		mSendService.execute(new Runnable() {
			
			@Override
			public void run() {
				camera.rebootCamera(strDID);
			}
		});
	}
	protected void getCameraEventAlert()
	{
		mSendService.submit(new Runnable() {
			
			@Override
			public void run() {
				camera.getCameraEventAlertSetting();
			}
		});
	}

	protected void getCameraRecoringSetting()
	{
		mSendService.submit(new Runnable() {
			
			@Override
			public void run() {
				camera.getCameraRecoringSetting();
			}
		});
	}
	public void scanWIFI(final String did, int timeout) {
		mSendService.execute(new Runnable() {
			
			@Override
			public void run() {
				camera.scanWIFI();
			}
		});
	}
	public void cameraWifiSetting(final WifiBean wifi, int timeout){
		mSendService.execute(new Runnable() {
			
			@Override
			public void run() {
				camera.setWIFI(wifi);
			}
		});
	}
	/**
	 * Abstract hooks receive the decoded results, both from the Handler's parsing and from the
	 * typed camera callbacks.
	 */
	public abstract void WifiScanResult(String did, String ssid, 
			String bssid, int security, int signal, 
			int quality, int mode, int channel, int ioType, byte[] byById);
	public abstract void WifiParams(String did, int type, String ssid, 
			int signal, int bitrate, int channel, int status, 
			int index, int wpa, String enc, String connType, 
			String authMode, String keyFormat, int defaultKey, 
			int key0Bits, int key1Bits, int key2Bits, String key3); 
	public abstract void SetSystemParamsResult(String did, int paramType, int parameter);
	public abstract void sendCameraVideoData(byte[] data);
	
	public abstract void PPPPMsgNotifyData(String did, int type, int param);
	
	@Override
	public void callBackWifiParams(String did, int type, String ssid,
			int signal, int bitrate, int channel, int status, int index,
			int wpa, String enc, String connType, String authMode,			
			String keyFormat, int defaultKey, int key0Bits, int key1Bits, 
			int key2Bits, String key3) {
		WifiParams(did, type, ssid, signal, bitrate, channel, status, index, wpa, enc, connType, authMode, keyFormat, defaultKey, key0Bits, key1Bits, key2Bits, key3);
	}
	@Override
	public void callBackWifiScanResult(String did, String ssid, String bssid,
			int security, int signal, int quality, int mode, int channel,
			int ioType, byte[] byById) {
		WifiScanResult(did, ssid, bssid, security, signal, quality, mode, channel, ioType, byById);
	}
	@Override
	public void callBackConnectionInfo(int sessionChannel) {
		
	}
	@Override
	public void callBackDatetimeParams(String did,
			int paramType, int value1, int value2, String text) {
		
	}
	@Override
	public void callBackSetSystemParamsResult(String did, int paramType,
			int parameter) {
		SetSystemParamsResult(did, paramType, parameter);
		
	}
	@Override
	public void callBackPPPPMsgNotifyData(String did, int type, int param) {
		PPPPMsgNotifyData(did, type, param);
	}
	@Override
	public void callBackIOCtrlData(
			Camera camera,
			int avChannel, int avIOCtrlMsgType,
			byte[] data) {
		 GLog.v("LZP", "receiveIOCtrlData:"+avIOCtrlMsgType);
		// Drops replies from any other camera object or channel, then hands the payload to the
		// Handler so parsing and UI work happen on its thread; the message type becomes msg.what.
		if(this.camera.getCamera() == camera && avChannel == 0)
		{
			final Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", avChannel);
			bundle.putByteArray("data", data);
			Message msg = new Message();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	protected void show(int id)
	{
		Toast.makeText(this, getText(id).toString(), Toast.LENGTH_SHORT).show();
	}
	/**
	 * Reads bytes up to the first zero, or all of them if there is none, and widens each byte to a
	 * char; for example {'a','b',0,'c'} gives "ab".
	 */
	private static String getString(final byte[] data)
    {
    	StringBuilder sb = new StringBuilder();
    	for(int i = 0; i < data.length; ++i)
    	{
    		if(data[i] != 0)
    			sb.append((char)data[i]);
    		else
    			break;
    	}
    	return sb.toString();
    }
	public void initCameraSetting(String strDID, final int rettype, final int type, final int videoQuality) {
		mSendService.execute(new Runnable() {
			
			@Override
			public void run() {
				// Any type other than SET_OPERATE or GET_OPERATE queues a task that does nothing.
				switch(type)
				{
				case SET_OPERATE:
					camera.setCameraVideoQuality(videoQuality);
					break;
				case GET_OPERATE:
					camera.getCameraSystemParams();
					break;
				}
			}
		});
	}
	protected void setEvent(final int eventOrder)
	{
		mSendService.submit(new Runnable() {
			
			@Override
			public void run() {
				camera.setCameraEventSensitive(eventOrder);
			}
		});
	}
	
	public void setRecoringMode(final int mode)
	{
		mSendService.submit(new Runnable() {
			
			@Override
			public void run() {
				camera.setRecoringMode(mode);
			}
		});
	}
	public void formatSD_Card()
	{
		// The format command is sent on the calling thread, not through mSendService, and the
		// dialog stays up until the format result reply arrives.
		progressDialog.show();
		camera.formateSDCard();
	}

	@Override
	public void callBackVideoBitmap(Bitmap bitmap) {
		
	}
}

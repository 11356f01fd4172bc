/*
 * Shows a doorbell camera's details, fetched over the P2P command channel, and lets the user turn
 * the camera's mic and speaker on or off. onCreate registers the activity with the shared
 * PPCSDevManager, keeps the returned seq and requests camera info with it. Replies arrive in the
 * success and fail callbacks, which post to the UI thread and switch on the command code. A good
 * 103 reply fills the rows and records micStatus and speakStatus, which the click dialogs read. A
 * good reply to a toggle (codes 4–7) asks for camera info again, so the rows and stored states
 * refresh from the device. onDestroy unregisters the listener.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.widge.CustomerDialog;
import com.evsabex.ismartandroid2.ui.widge.CustomerDialog.onDialog;
import com.evsabex.ismartandroid2.ui.widge.LoadTextView;
import com.p2p.rtdoobell.AVIOCmdPacket;
import com.p2p.rtdoobell.PPCSCmdListener;
import com.p2p.rtdoobell.PPCSDevManager;

public class DoorBellRTCameraInfoActivity extends BaseActivity implements PPCSCmdListener,OnClickListener {
	
	private PPCSDevManager ppcsDev;
	private LoadTextView cameraTypeLv;
	private LoadTextView batteryLoadingLv;
	private LoadTextView singalLv;
	private LoadTextView  resolutionLv;
	private LoadTextView  micstatusLv;
	private LoadTextView  speakerstatusLv;
	private LoadTextView  hardwareLv;
	private LoadTextView  masterverLv;
	private LoadTextView  dspverLv;
	private LoadTextView  snLv;
	
	/**
	 * Handle returned by regPPCSCmdListener in onCreate and passed with every request this screen
	 * sends; it stays 0 before registration.
	 */
	private int seq = 0;
	
	/**
	 * Holds -1 until the first good 103 reply; only 1 counts as on, so -1 or any other value is
	 * treated as off by the dialogs and row text.
	 */
	private int micStatus = -1;
	private int speakStatus = -1;
	
	private RelativeLayout micStatusRL;
	private RelativeLayout speakStatusRL;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doorbell_rt_camerinfo_layout);
		
		initView();
		
		ppcsDev = PPCSDevManager.getInstance();
		// Registration comes before the first request so the listener is in place when the reply
		// arrives.
		seq = ppcsDev.regPPCSCmdListener(this);
		ppcsDev.getCameraInfo(seq);
		
	}
	
private void initView() {
		
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DoorBellRTCameraInfoActivity.this.finish();
			}
		});
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.doorbell_camera_info);
		
		findViewById(R.id.editBtn).setVisibility(View.INVISIBLE);
	
		cameraTypeLv = (LoadTextView) findViewById(R.id.camera_type_loadingTv);
		batteryLoadingLv = (LoadTextView) findViewById(R.id.battery_loadingTv);
		singalLv = (LoadTextView) findViewById(R.id.signal_loadingTv);
		resolutionLv = (LoadTextView) findViewById(R.id.resolution_loadingTv);
		micstatusLv = (LoadTextView) findViewById(R.id.micstatus_loadingTv);
		speakerstatusLv = (LoadTextView) findViewById(R.id.speakerstatus_loadingTv);
		hardwareLv = (LoadTextView) findViewById(R.id.hardware_loadingTv);
		masterverLv = (LoadTextView) findViewById(R.id.masterver_loadingTv);
		dspverLv = (LoadTextView) findViewById(R.id.dspver_loadingTv);
		snLv = (LoadTextView) findViewById(R.id.sn_loadingTv);
		micStatusRL  =  (RelativeLayout) findViewById(R.id.micstatus_layout);
		speakStatusRL =  (RelativeLayout) findViewById(R.id.speakerstatus_layout);
		micStatusRL.setOnClickListener(this);
		speakStatusRL.setOnClickListener(this);
		
		// setOnClickListener makes a view clickable, so clickability is turned off only after the
		// listeners are set. The rows then ignore taps until a good 103 reply enables them,
		// because micStatus and speakStatus are unknown before that.
		micStatusRL.setClickable(false);
		speakStatusRL.setClickable(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.micstatus_layout:
			//开关咪头
			final String micTipStr = getString(micStatus==1 ? R.string.close_mic : R.string.open_mic);
			CustomerDialog micDialog =new CustomerDialog(DoorBellRTCameraInfoActivity.this, new onDialog() {
				
				@Override
				public void onDialogEnsure() {
					// Sends the opposite of the stored state. micStatus 1 gives false, a close
					// request; 0 gives true, an open request. The stored state is not flipped
					// here; it changes only when the refreshed info arrives.
					ppcsDev.openMic(seq ,micStatus!=1);
				}
				
				@Override
				public void onDialogDismiss() {
					
				}
			}, getString(R.string.mic), micTipStr, getString(R.string.ok), getString(R.string.cancle));
			micDialog.show();
			break;
		case R.id.speakerstatus_layout:
			 //开关喇叭
			String speakTipStr = getString(speakStatus==1 ? R.string.close_horn : R.string.open_horn);
			CustomerDialog horn = new CustomerDialog(DoorBellRTCameraInfoActivity.this, new onDialog() {
				
				@Override
				public void onDialogEnsure() {
					// Same rule as the mic: speakStatus 1 sends false (turn off), any other value
					// sends true (turn on).
					ppcsDev.openSpeak(seq , speakStatus!=1);					
				}
				
				@Override
				public void onDialogDismiss() {
					
				}
			}, getString(R.string.horn), speakTipStr, getString(R.string.ok), getString(R.string.cancle));
			horn.show();
			break;
		default:
			break;
		}
		
	}

	@Override
	public void ppcsCmdCallBcakSuccess(AVIOCmdPacket cmdPacket) {
		// The runnable updates views, so the work is posted to the UI thread. dataJson is computed
		// there once and shared by every branch.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				JSONObject dataJson = dataIsAvaiable(cmdPacket);
				switch (cmdPacket.getCmdCode()) {
				case 103: //获取摄像机信息
						if(dataJson!=null){
							// Type 0 shows the low-power label; any other value shows the
							// own-power label.
							cameraTypeLv.setText(dataJson.getInteger("type")==00 ? getString(R.string.low_power): getString(R.string.own_power));
							
							// Battery comes in tenths of a volt: 37 becomes 37/10.0 = 3.7, shown
							// as "3.7V". A missing key reads as 0 and shows "0.0V".
							batteryLoadingLv.setText(dataJson.getIntValue("battery")/10.0+"V");
							
							singalLv.setText(""+dataJson.getIntValue("signal"));
							
							resolutionLv.setText(dataJson.getIntValue("videowidth")+"*"+dataJson.getIntValue("videoheight"));
							
							// Stored for the click handlers, which use it to word the dialog and
							// choose the on/off flag.
							micStatus = dataJson.getIntValue("micstatus");
							micstatusLv.setText(micStatus==1 ? getString(R.string.open) : getString(R.string.close));
							speakStatus = dataJson.getIntValue("speakerstatus");
							speakerstatusLv.setText(speakStatus==1 ? getString(R.string.open): getString(R.string.close));
							
							hardwareLv.setText(dataJson.getString("hardver"));
							masterverLv.setText(dataJson.getString("masterver"));
							dspverLv.setText(dataJson.getString("dspver"));
							snLv.setText(dataJson.getString("id"));
							// Toggles become usable only once the current states are known.
							micStatusRL.setClickable(true);
							speakStatusRL.setClickable(true);
						}else{
							cameraTypeLv.setText(getString(R.string.failed));
							batteryLoadingLv.setText(getString(R.string.failed));
							singalLv.setText(getString(R.string.failed));
							resolutionLv.setText(getString(R.string.failed));
							micstatusLv.setText(getString(R.string.failed));
							speakerstatusLv.setText(getString(R.string.failed));
							hardwareLv.setText(getString(R.string.failed));
							masterverLv.setText(getString(R.string.failed));
							dspverLv.setText(getString(R.string.failed));
							snLv.setText(getString(R.string.failed));
							
							micStatusRL.setClickable(false);
							speakStatusRL.setClickable(false);
						}
					break;
				case 4: //打开咪头
                  if(dataJson!=null){
                     // A successful toggle re-requests camera info with the same seq, so the 103
                     // branch redraws the status rows and updates the stored states.
                     ppcsDev.getCameraInfo(seq);
                  }else{
                      // On a rejected reply the stored state is left unchanged, so the next tap
                      // offers the same action again.
                      SystemUtil.toast(DoorBellRTCameraInfoActivity.this, getString(R.string.open_mic_fail), Toast.LENGTH_SHORT);
                  }
					break;
				case 5: //关闭咪头
					 if(dataJson!=null){
	                     ppcsDev.getCameraInfo(seq);
	                  }else{
	                      SystemUtil.toast(DoorBellRTCameraInfoActivity.this, getString(R.string.close_mic_fail), Toast.LENGTH_SHORT);
	                  }
					break;
				case 6: //打开喇叭
					 if(dataJson!=null){
	                     ppcsDev.getCameraInfo(seq);
	                  }else{
	                      SystemUtil.toast(DoorBellRTCameraInfoActivity.this, getString(R.string.open_horn_fail), Toast.LENGTH_SHORT);
	                  }
					break;
				case 7: //关闭喇叭
					 if(dataJson!=null){
	                     ppcsDev.getCameraInfo(seq);
	                  }else{
	                      SystemUtil.toast(DoorBellRTCameraInfoActivity.this, getString(R.string.close_horn_fail), Toast.LENGTH_SHORT);
	                  }
					break;
				default:
					break;
				}
				
			}
		});
	}

	@Override
	public void ppcsCmdCallBcakFail(int cmdcode, int errorCode) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				switch (cmdcode) {
				case 103: //获取摄像机信息
					cameraTypeLv.setText(getString(R.string.failed));
					batteryLoadingLv.setText(getString(R.string.failed));
					singalLv.setText(getString(R.string.failed));
					resolutionLv.setText(getString(R.string.failed));
					micstatusLv.setText(getString(R.string.failed));
					speakerstatusLv.setText(getString(R.string.failed));
					hardwareLv.setText(getString(R.string.failed));
					masterverLv.setText(getString(R.string.failed));
					dspverLv.setText(getString(R.string.failed));
					snLv.setText(getString(R.string.failed));
					
					micStatusRL.setClickable(false);
					speakStatusRL.setClickable(false);
					break;
				case 4: //打开咪头
					SystemUtil.toast(DoorBellRTCameraInfoActivity.this, getString(R.string.open_mic_fail), Toast.LENGTH_SHORT);
					break;
				case 5: //关闭咪头
					SystemUtil.toast(DoorBellRTCameraInfoActivity.this, getString(R.string.close_mic_fail), Toast.LENGTH_SHORT);
					break;
				case 6: //打开喇叭
					SystemUtil.toast(DoorBellRTCameraInfoActivity.this, getString(R.string.open_horn_fail), Toast.LENGTH_SHORT);
					break;
				case 7: //关闭喇叭
					SystemUtil.toast(DoorBellRTCameraInfoActivity.this, getString(R.string.close_horn_fail), Toast.LENGTH_SHORT);
					break;
				default:
					break;
				}
			}
		});
		
	}

	/**
	 * Returns the parsed JSON only when the packet has data and its "result" is "ok"; empty data,
	 * unparseable-to-null text or any other result gives null, which callers treat as failure. A
	 * reply without a "result" key gives null too.
	 */
	private JSONObject dataIsAvaiable(AVIOCmdPacket packet){
		if (packet.getCmdLength() != 0) {
			String data = new String(packet.getCmdData());
			GLog.i("data:" + data);
			JSONObject json = JSONObject.parseObject(data);
			if (json == null)
				return null;
			String result = json.getString("result");
			if ("ok".equals(result))
				return json;
		}
		return null;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops the manager from calling back into this finished activity.
		ppcsDev.unregPPCSCmdListener(this);
	}
}

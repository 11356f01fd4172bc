/*
 * Shows the doorbell gateway's hardware and software versions, serial, camera count and language,
 * and lets the user switch the language between two values. onCreate registers with the shared
 * PPCSDevManager, keeps the returned seq and requests gateway info. The callbacks post to the UI
 * thread. A code 100 reply fills the rows and records curLauguage. A code 300 reply answers
 * setLanguage; if it succeeds, gateway info is fetched again so the row shows the new language.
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

public class DoorBellRTDeviceInfoActivity extends BaseActivity implements PPCSCmdListener,OnClickListener {

	private PPCSDevManager ppcsDev;
	private int seq = 0;
	
	private LoadTextView  hardwareLV;
	private LoadTextView  softwareLV;
	private LoadTextView  snLV;
	private LoadTextView  onlineLV;
	private LoadTextView  languageLV;
	
	private RelativeLayout lauguageLy;
	
	/**
	 * Holds -1 until a good 100 reply. The value 0 is shown as English and any other value as
	 * Chinese.
	 */
	private int curLauguage = -1;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doobellrt_deviceinfo_layout);
		initView();
		ppcsDev = PPCSDevManager.getInstance();
		seq = ppcsDev.regPPCSCmdListener(this);
		ppcsDev.getGatewayInfo(seq);
	}
	
	private void initView() {
		
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DoorBellRTDeviceInfoActivity.this.finish();
			}
		});
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.device_info);
		
		findViewById(R.id.editBtn).setVisibility(View.INVISIBLE);

		hardwareLV = (LoadTextView) findViewById(R.id.hardware_loadingTv);
		softwareLV = (LoadTextView) findViewById(R.id.software_loadingTv);
		snLV = (LoadTextView) findViewById(R.id.sn_loadingTv);
		onlineLV = (LoadTextView) findViewById(R.id.online_loadingTv);
		languageLV = (LoadTextView) findViewById(R.id.language_loadingTv);
		lauguageLy = (RelativeLayout) findViewById(R.id.doorBell_language_layout);
		// setOnClickListener leaves the row clickable before any data arrives. A tap then sees
		// curLauguage -1, shows language_tip1 and sends 0.
		lauguageLy.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.doorBell_language_layout:
			// Dialog text follows the same test as the value sent: current 0 offers language_tip2;
			// anything else offers language_tip1.
			String dialogStr = getString(curLauguage==0 ? R.string.language_tip2: R.string.language_tip1);
			new CustomerDialog(this, new onDialog() {
				
				@Override
				public void onDialogEnsure() {
				   // Toggles between 0 and 1: current 0 sends 1; 1, -1 or any other value sends 0.
				   ppcsDev.setLanguage(seq, curLauguage==0 ? 1 : 0);
				}
				
				@Override
				public void onDialogDismiss() {
					
				}
			},getString(R.string.language_tip) ,dialogStr,getString(R.string.ok), getString(R.string.cancle)).show();
		break;
		}
	}

	@Override
	public void ppcsCmdCallBcakSuccess(AVIOCmdPacket cmdPacket) {
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				JSONObject dataJson = dataIsAvaiable(cmdPacket);
				//100: 获取网关信息
				if(cmdPacket.getCmdCode()==100){
					if(dataJson!=null){
						hardwareLV.setText(dataJson.getString("hardver"));
						softwareLV.setText(dataJson.getString("softver"));
						snLV.setText(dataJson.getString("sn"));
						// The online row shows the "cameranum" field from the reply.
						onlineLV.setText(dataJson.getString("cameranum"));
						// getIntValue yields 0 when the key is missing, which displays as English.
						curLauguage = dataJson.getIntValue("language"); 
						languageLV.setText(curLauguage==0 ? getString(R.string.language_english) : getString(R.string.language_chinese));
						lauguageLy.setClickable(true);
					}else{
						hardwareLV.setText(getString(R.string.failed));
						softwareLV.setText(getString(R.string.failed));
						snLV.setText(getString(R.string.failed));
						onlineLV.setText(getString(R.string.failed));
						languageLV.setText(getString(R.string.failed));
						lauguageLy.setClickable(false);
					}
				//300: 设置语言
				}else if(cmdPacket.getCmdCode()==300){
					if(dataJson!=null){
						// The language is not updated locally; re-fetching gateway info lets the
						// 100 branch set curLauguage and the row from the device's answer.
						ppcsDev.getGatewayInfo(seq);
					}else{
					    SystemUtil.toast(DoorBellRTDeviceInfoActivity.this, getString(R.string.language_tip4), Toast.LENGTH_SHORT);
					} 
				}
			}
		});
	}

	@Override
	public void ppcsCmdCallBcakFail(int cmdcode, final int errorCode) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(cmdcode==100){
					hardwareLV.setText(getString(R.string.failed));
					softwareLV.setText(getString(R.string.failed));
					snLV.setText(getString(R.string.failed));
					onlineLV.setText(getString(R.string.failed));
					languageLV.setText(getString(R.string.failed));
					lauguageLy.setClickable(false);
				}else if(cmdcode==300){
					// Unlike the rejected-reply toast, this one appends the numeric error code
					// after a space.
					SystemUtil.toast(DoorBellRTDeviceInfoActivity.this, getString(R.string.language_tip4)+" "+errorCode, Toast.LENGTH_SHORT);
				}
			}
		});
	}
	
	/**
	 * Gives a non-null result only when the payload is non-empty, parses to a JSON object and has
	 * "result" equal to "ok". The bytes are decoded with the platform default charset, and the raw
	 * text is logged before parsing.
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
		// Unregistering stops further callbacks into this destroyed activity.
		ppcsDev.unregPPCSCmdListener(this);
	}
}

/*
 * Lets the user add a doorbell of the kind named by the "type" extra, either by scanning its code
 * or by running Wi-Fi setup first. Tapping the image opens the scanner for the stored type. The
 * Wi-Fi button opens a config screen chosen by type; for CAT_DOORBELL it opens the scanner with
 * needWifiConfig set instead. Scan results come back in onActivityResult. There a CAT_DOORBELL
 * code is wrapped in JSON and either sent on to Wi-Fi config or, like the other types, passed to
 * AddDeviceActivity.explainQRCode.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.settings.AddDeviceActivity;
import com.evsabex.ismartandroid2.ui.settings.MipcaActivityCapture;

public class AddDoorBellActivity extends BaseActivity  implements View.OnClickListener{

	private iSmartApplication app;
	private static final int SCANNIN_GREQUEST_CODE = 1;
	private String deviceType = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_doorbell_layout);
		app = (iSmartApplication)this.getApplication();
		// The launching intent must carry a "type" extra; this one value picks the path for both
		// the image tap and the Wi-Fi button.
		deviceType = getIntent().getExtras().getString("type");
		initView();
	}
	private void initView(){
		
		this.findViewById(R.id.backBtn).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(getString(R.string.add_doorbell_device));
		findViewById(R.id.editBtn).setVisibility(View.INVISIBLE);
		
		ImageView tv = (ImageView) findViewById(R.id.add_doorbell_iv);
		tv.setOnClickListener(this);

		Button btn = (Button) findViewById(R.id.device_config_wif_bt);
		btn.setOnClickListener(this);

	}
	
	@Override
	public void onClick(View v) {
		
		int vid = v.getId();
		switch (vid) {
		case R.id.backBtn:
			finish();
			break;
			
		case R.id.add_doorbell_iv:
			// A type other than the three listed makes this tap do nothing.
			if("DOORBELL".equals(deviceType)) {
				addDeviceBtnClick("DOORBELL");
			}else
				if("MINI_DOORBELL".equals(deviceType))
				{
					addDeviceBtnClick("MINI_DOORBELL");
				}else if ("CAT_DOORBELL".equals(deviceType)){
					addDeviceBtnClick("CAT_DOORBELL");
				}
			break;

		case R.id.device_config_wif_bt:
			startDeviceWifiConfig();
			break;

		}
	}

	private void startDeviceWifiConfig(){
		Intent intent = new Intent();
		// DOORBELL and MINI_DOORBELL open their config screens directly and expect no result.
		// CAT_DOORBELL needs a scanned code first, so it goes through the scanner and returns
		// early.
		if("DOORBELL".equals(deviceType)) {

			intent.setClass(this, DoorBellRTWifiConfigActivity.class);
		} else if ("MINI_DOORBELL".equals(deviceType)) {

			intent.setClass(this, DoorBellMiniWifiConfigActivity.class);
		}
		else if("CAT_DOORBELL".equals(deviceType)){

			intent.setClass(this, MipcaActivityCapture.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("type", deviceType);
			// onActivityResult reads this flag back from the returned extras with a default of
			// false, so the scanner has to return it for config to follow the scan.
			intent.putExtra("needWifiConfig", true);
			startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
			return;
		}
		startActivity(intent);
	}

	private void addDeviceBtnClick(String type){
		Intent intent = new Intent();
		intent.setClass(this, MipcaActivityCapture.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("type", type);
		startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
	}
	@Override
	/**
	 * 处理扫描结果
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			// Cancelled scans are ignored; on RESULT_OK the returned intent is expected to hold
			// extras.
			if(resultCode==RESULT_OK){
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result");
				String type = bundle.getString("devicesType");
				// Only CAT_DOORBELL results are rewritten. The raw scan becomes "ad" in
				// {"org":"ismart","tp":"CAT_DOORBELL","ad":<scan>,"ver":"1"}; other types pass the
				// raw string on unchanged.
				if("CAT_DOORBELL".equals(type)){
					boolean needConfig = bundle.getBoolean("needWifiConfig", false);
					JSONObject jobj = new JSONObject();
					jobj.put("org", "ismart");
					jobj.put("tp", "CAT_DOORBELL");
					jobj.put("ad", result);
					jobj.put("ver", String.valueOf(1));
					result = jobj.toJSONString();
					if(needConfig){
						Intent configIntent = new Intent(AddDoorBellActivity.this, DoorBellCatWifiConfigActivity.class);
						configIntent.putExtra("barcode", jobj.toJSONString());
						configIntent.putExtra("deviceType", "CAT_DOORBELL");
						// devMac is the scanned text itself. It is added to the returned bundle,
						// which is then copied in whole into the config intent.
						bundle.putString("devMac", jobj.getString("ad"));
						configIntent.putExtras(bundle);
						startActivity(configIntent);
						// Breaking here skips explainQRCode, so a cat doorbell that needs Wi-Fi
						// setup is handed on to the config screen rather than added here.
						break;
					}
				}
				AddDeviceActivity.explainQRCode(app, AddDoorBellActivity.this, result, type);
			}
			break;
		}
	}

	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}

}

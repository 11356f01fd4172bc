/*
 * Builds a QR image from Wi-Fi credentials and an app account that the user enters, and shows it
 * on screen. onCreate fills in the Wi-Fi name from the current connection. Four text watchers keep
 * trimmed copies of the fields. On a sysBtn tap, checkAccountAvaild validates the four values. A
 * JSON object with company, ssid and psw, plus a nested data object holding username and password,
 * is then drawn by ZXingUtils.createQRImage at the ImageView's size.
 */
package com.evsabex.ismartandroid2.robot;

import android.app.Service;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.robot.server.ZXingUtils;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;

public class RobotZXingActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG=RobotZXingActivity.class.getSimpleName();
	private ImageView qrIv;
	private EditText wifiNameEt,wifiPasswordEt,appNameEt,appPasswordEt;
	private Button sendBtn;
	/**
	 * Hold the trimmed text of the four fields, kept current by their afterTextChanged watchers;
	 * each starts as "".
	 */
	private String wifiName="",wifiPwd="",appName="",appPwd="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_robot_zxing1_activity);
		wifiName=getWifiName();
		initView();
		// This runs after initView attaches the watchers, so setting the text also stores a
		// trimmed copy back into wifiName.
		wifiNameEt.setText(wifiName);
	}
	
	
	private void initView(){
		qrIv = (ImageView) findViewById(R.id.qrIv);
		wifiNameEt = (EditText) findViewById(R.id.wifi_account);
		wifiPasswordEt = (EditText) findViewById(R.id.wifi_password);
		appNameEt= (EditText) findViewById(R.id.account);
		appPasswordEt = (EditText) findViewById(R.id.password);
		wifiNameEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				wifiName=s.toString().trim();
			}
		});
		wifiPasswordEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				wifiPwd=s.toString().trim();
			}
		});
		
		appNameEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				appName=s.toString().trim();
			}
		});
		appPasswordEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				appPwd=s.toString().trim();
			}
		});
		sendBtn = (Button) findViewById(R.id.sysBtn);
		sendBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.sysBtn:
			// On the first failed check a toast has already been shown, and no QR image is made.
			if(!this.checkAccountAvaild(wifiName,wifiPwd,appName,appPwd)){
				return;
			}
			JSONObject json=new JSONObject();
			json.put("company", "Acmetech");
			json.put("ssid", wifiName);
			json.put("psw", wifiPwd);
			JSONObject data =new JSONObject();
			data.put("username", appName);
			data.put("password", appPwd);
			json.put("data", data);
			// The bitmap is sized to the ImageView's width and height at tap time, so the code
			// fills the view exactly.
			Bitmap qrBitmap=ZXingUtils.createQRImage(json.toString(), qrIv.getWidth(), qrIv.getHeight());
			qrIv.setImageBitmap(qrBitmap);
			break;
		}
	}
	/**
	 * Checks run in order, and the first failure shows its own toast. Both Wi-Fi values must be
	 * non-empty, then both app values, then the app password needs at least 6 characters. For
	 * example, "12345" fails only the last check.
	 */
	private boolean checkAccountAvaild(String wifiName,String wifiPwd,String appName,String appPwd){
		if(wifiName.isEmpty()||wifiPwd.isEmpty()){
			SystemUtil.toast(this, getString(R.string.budding_tip5),Toast.LENGTH_SHORT);
			return false;
		}
		if(appName.isEmpty()||appPwd.isEmpty()){
			SystemUtil.toast(this, getString(R.string.user_or_pwd_not_null),Toast.LENGTH_SHORT);
			return false;
		}
		if(appPwd.length() < 6){
			SystemUtil.toast(this, getString(R.string.login_password_hint),Toast.LENGTH_SHORT);
			return false;
		}
		return true;
	}
	private String getWifiName() {
		WifiManager mWiFiManager = (WifiManager) getApplicationContext().getSystemService(Service.WIFI_SERVICE);
        mWiFiManager.getWifiState();
		WifiInfo wifiInfo=mWiFiManager.getConnectionInfo();
		// A null connection info gives "". getSSID returns a UTF-8 name wrapped in double quotes,
		// and the replace strips every quote so that only the name goes into the field.
		String wifiId =wifiInfo != null ? wifiInfo.getSSID():"" ;
		GLog.i(TAG, "wifiId:" + wifiId);
		return wifiId.replace("\"","");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}

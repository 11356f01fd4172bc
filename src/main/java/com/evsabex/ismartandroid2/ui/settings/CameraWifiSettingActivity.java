/*
 * Shows a camera's current Wi-Fi network, lists the networks the camera can see, and sends a newly
 * chosen network and password back to the camera. onCreate shows a progress dialog, starts a
 * 30-second timeout and asks the superclass for the camera's Wi-Fi parameters. The callbacks
 * WifiParams, WifiScanResult and SetSystemParamsResult fill shared fields (wifiBean, the adapter,
 * result) and post codes to mHandler, which does the dialog and view work. The first parameter
 * reply starts a scan unless vendor is 1. A tapped network is copied into wifiBean,
 * CameraChangeWifiActivity asks for the password, and setWifi sends wifiBean through
 * cameraWifiSetting.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.WifiScanListAdapter;
import com.evsabex.ismartandroid2.ui.activity.CameraChangeWifiActivity;
import com.ipcamer.demo.WifiBean;
import com.ipcamer.demo.WifiScanBean;

import java.util.Timer;
import java.util.TimerTask;

public class CameraWifiSettingActivity extends CameraWifiScanControlActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ImageButton backBtn;
	private Button refreshBtn;
	WifiScanListAdapter mAdapter;
	private Context context;
	private ListView wifiListView;

	private String strDID = null;
	private String uerName = null;
	private String password = null;
	/**
	 * 0x0100 is 256, the same default used for a missing "vendor" extra; vendor 1 skips the
	 * automatic scan and copies extra scan fields when a network is tapped.
	 */
	private int vendor = 0x0100;
	private TextView wifiSSID;
	private WifiBean wifiBean;
	private ProgressDialog progressDialog;
	private ProgressDialog scanDialog;

	/**
	 * Codes for mHandler's msg.what; END shares the value 1 with WIFIPARAMS but is compared
	 * against scan isEnd and the set result, never against msg.what.
	 */
	private final int WIFIPARAMS = 0x01;
	private final int SCANPARAMS = 0x02;
	private final int OVER = 0x03;
	private final int TIMEOUT = 0x04;
	private final int END = 0x01;

	/**
	 * Set by PPPPMsgNotifyData from type-0 notices for this camera's DID; stays -1 until one
	 * arrives.
	 */
	private int CAMERAPARAM = -1;
	private boolean successFlag = false;
	/**
	 * Keeps the automatic scan to one run even if parameters are reported again.
	 */
	private boolean successScan = false;

	String LOG_TAG = "LZP";

	/**
	 * Each setTimeOut call replaces this reference with a new Timer, so only the latest one can be
	 * cancelled through it.
	 */
	Timer mTimerTimeOut;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = CameraWifiSettingActivity.this;
		setContentView(R.layout.activity_camera_wifi_setting);

		// Created before the request so WifiParams always has a bean to fill.
		wifiBean = new WifiBean();
		
		strDID = getIntent().getStringExtra("strDID");
		uerName = getIntent().getStringExtra("username");
		password = getIntent().getStringExtra("password");
		vendor = getIntent().getIntExtra("vendor", 256);

		mAdapter = new WifiScanListAdapter(this);

		wifiSSID = (TextView) findViewById(R.id.zq_camera_wifi_name);
		// ///搜索到的WIFI列表
		wifiListView = (ListView) findViewById(R.id.zq_camera_wifi_list);
		wifiListView.setOnItemClickListener(this);
		wifiListView.setAdapter(mAdapter);

		backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		refreshBtn = (Button) findViewById(R.id.editBtn);
		refreshBtn.setOnClickListener(this);

		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.wifi_getparams));
		// The dialog must be showing before the request, because the WIFIPARAMS case only starts
		// the scan while progressDialog is still showing.
		progressDialog.show();
		setTimeOut();
		super.cameraInitWIFI(strDID, vendor);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Built here but shown only when a scan starts, either automatically or from the refresh
		// button.
		scanDialog = new ProgressDialog(context);
		scanDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		scanDialog.setMessage(getString(R.string.wifi_scanning));
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void scanWifiStart() {
		super.scanWIFI(strDID, vendor);
	}

	public void rebootCameraStart() {
		super.rebootCamera(strDID, vendor);
	}

	/**
	 * Runs on the thread that created the activity, so callbacks and the timer thread post codes
	 * here instead of touching views themselves.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WIFIPARAMS:
				successFlag = true;
				if(progressDialog.isShowing()){
					progressDialog.cancel();
					// Vendor 1 gets no automatic scan; the list fills only after the refresh
					// button is pressed.
					if(vendor != 1 && !successScan){
						successScan = true;
						scanDialog.show();
						scanWifiStart();
						setTimeOut();	
					}
				}
				// WifiParams always sets enable to 1, so this label update happens on every reply;
				// an empty SSID shows the wifi_no_safe text instead.
				if (wifiBean.getEnable() == 1) {
					if (!TextUtils.isEmpty(wifiBean.getSsid())) {
						wifiSSID.setText(wifiBean.getSsid());
					} else
						wifiSSID.setText(getResources().getString(
								R.string.wifi_no_safe));
				}
				break;
			case SCANPARAMS:
				GLog.d(LOG_TAG, "handler  scan wifi");
				if(progressDialog.isShowing()){
					progressDialog.cancel();
				}
				if(scanDialog.isShowing()){
					scanDialog.cancel();
					// The timer is cancelled only if it has not fired yet; a finished scan stops
					// the timeout toast.
					if(!isTimerOver)
						mTimerTimeOut.cancel();
				}
				// Rows are measured before the list is made visible so its height fits every
				// scanned network.
				setListViewHeight();
				wifiListView.setVisibility(View.VISIBLE);
				GLog.d(LOG_TAG, "handler  scan wifi  3");
				break;
			case OVER:
				successFlag = true;
				// result was stored by SetSystemParamsResult just before OVER was posted; END (1)
				// is logged as success.
				if (result == END)
					GLog.d("tag", "over");
				else {
					int status = result;
				}
				break;
				
			case TIMEOUT:
				
				// Acts only while the scan dialog is showing, so a timeout from the parameter
				// fetch leaves progressDialog untouched.
				if(scanDialog.isShowing()){
					scanDialog.cancel();
					showToast(R.string.camera_wifi_search_time_out);
				}
				break;
			}
		}
	};

	private void showToast(int msg) {
		Toast.makeText(this, this.getResources().getString(msg),
				Toast.LENGTH_SHORT).show();
	}
	
	
	/**
	 * 30 × 1000 = 30 000 ms, used for both the parameter fetch and each scan.
	 */
	private int INITTIMEOUT = 30 * 1000;
	
	boolean isTimerOver = false;
	
	/**
	 * One-shot timer: after INITTIMEOUT it marks isTimerOver and posts TIMEOUT so the dialog and
	 * toast are handled on mHandler's thread.
	 */
	private void setTimeOut(){
		TimerTask timeoutTask = new TimerTask() {
			
			@Override
			public void run() {
				GLog.d(LOG_TAG, "isTimeOver");
				isTimerOver = true;
				mHandler.sendEmptyMessage(TIMEOUT);
				
			}
		};
		mTimerTimeOut = new Timer();
		mTimerTimeOut.schedule(timeoutTask, INITTIMEOUT);
		
	}

	/**
	 * Sums each row's measured height plus dividers; 5 rows of 100 px with a 2 px divider give 500
	 * + 2 × 4 = 508 px.
	 */
	public void setListViewHeight() {
		// ListView列表高度的设置
		ListAdapter listAdapter = wifiListView.getAdapter();
		if (listAdapter == null)
			return;

		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			View listItem = listAdapter.getView(i, null, wifiListView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = wifiListView.getLayoutParams();
		params.height = totalHeight
				+ (wifiListView.getDividerHeight() * (listAdapter.getCount() - 1));
		wifiListView.setLayoutParams(params);
	}
	
	/**
	 * Compared with authtype in setWifi; any authtype other than 0 or 1 takes the wpa_psk branch.
	 */
	private final int NO = 0, WEP = 1;
	private int result;

	@Override
	public void sendCameraVideoData(byte[] data) {

	}

	@Override
	public void WifiParams(String did, int enable, String ssid, int channel,
			int mode, int authtype, int encryp, int keyformat, int defkey,
			String key1, String key2, String key3, String key4, int key1_bits,
			int key2_bits, int key3_bits, int key4_bits, String wpa_psk) {
		GLog.d(LOG_TAG, "did:"+did + " enable:" + enable + " ssid:" + ssid
				+ " channel:" + channel + " authtype:" + authtype + " encryp:"
				+ encryp);
		// Keeps DID, SSID, channel, authtype, key1 and wpa_psk from the camera; enable is forced
		// to 1 and mode, encryption, key format, default key and keys 2–4 are reset.
		wifiBean.setDid(did);
		wifiBean.setEnable(1);
		wifiBean.setSsid(ssid);
		wifiBean.setChannel(channel);
		wifiBean.setMode(0);
		wifiBean.setAuthtype(authtype);
		wifiBean.setEncryp(0);
		wifiBean.setKeyformat(0);
		wifiBean.setDefkey(0);
		wifiBean.setKey1(key1);
		wifiBean.setKey2("");
		wifiBean.setKey3("");
		wifiBean.setKey4("");
		wifiBean.setKey1_bits(0);
		wifiBean.setKey2_bits(0);
		wifiBean.setKey3_bits(0);
		wifiBean.setKey4_bits(0);
		wifiBean.setWpa_psk(wpa_psk);
		mHandler.sendEmptyMessage(WIFIPARAMS);
	}

	@Override
	public void WifiScanResult(String did, String ssid, String mac,
			int authMode, int wifiDbm_0, int wifiDbm_1, int mode, int channel,
			int isEnd, byte[] ssidByte) {
		// Each non-final record becomes one adapter entry; the record with isEnd equal to END
		// carries no network and only signals SCANPARAMS.
		if (isEnd != END) {
			WifiScanBean mWifiScanBean = new WifiScanBean();
			mWifiScanBean.setDid(did);
			mWifiScanBean.setSsid(ssid);
			mWifiScanBean.setChannel(channel);
			mWifiScanBean.setSecurity(authMode);
			mWifiScanBean.setDbm0(wifiDbm_0);
			mWifiScanBean.setMac(mac);
			mWifiScanBean.setMode(mode);
			mWifiScanBean.setDbm1(wifiDbm_1);
			mWifiScanBean.setSsidByte(ssidByte);

			mAdapter.addWifiScan(mWifiScanBean);

		} else {
			mHandler.sendEmptyMessage(SCANPARAMS);
		}
	}
	
	@Override
	public void SetSystemParamsResult(String did, int paramType, int result) {
		GLog.d(LOG_TAG,"result:"+result);
		// Stored in the field before posting OVER, because the handler reads it from there.
		this.result = result;
		mHandler.sendEmptyMessage(OVER);
	}

	@Override
	public void PPPPMsgNotifyData(String did, int type, int result) {
		// Only type-0 notices for the DID this screen was opened with are kept.
		if (strDID.equals(did)
				&& type == 0) {
			CAMERAPARAM = result;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.editBtn:
			// Refresh empties the list and hides it, then starts a fresh scan with its own
			// timeout.
			mAdapter.clearWifi();
			mAdapter.notifyDataSetChanged();

			wifiListView.setVisibility(View.GONE);
			scanDialog.show();
			scanWifiStart();
			
			setTimeOut();

			break;
		// Any other clicked view closes the screen.
		default:
			finish();

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Only the chosen network's fields are overwritten; DID, enable and the key settings from
		// WifiParams stay in wifiBean for setWifi.
		WifiScanBean wifi = mAdapter.getWifiScan(position);
		wifiBean.setSsid(wifi.getSsid());
		wifiBean.setAuthtype(wifi.getSecurity());
		wifiBean.setChannel(wifi.getChannel());
		wifiBean.setDbm0(wifi.getDbm0());
		if(vendor == 1){
			wifiBean.setEncryp(wifi.getSecurity());
			wifiBean.setSsidByte(wifi.getSsidByte());
			wifiBean.setMode(wifi.getMode());
		}

		Intent it = new Intent(CameraWifiSettingActivity.this,
				CameraChangeWifiActivity.class);
		it.putExtra("wifiName", wifiBean.getSsid());
		// Request code 0 is the one checked in onActivityResult.
		startActivityForResult(it, 0);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0) {
			switch (resultCode) {

			case 0:
				GLog.v(LOG_TAG, "Empty");
				break;
			// Result 1 carries the entered password in the "wifiPwd" extra; result 0 changes
			// nothing.
			case 1:
				GLog.v(LOG_TAG, "wifi password received");
				wifiSSID.setText(getResources().getString(
						R.string.change_wifi_setting));
				setWifi(data.getStringExtra("wifiPwd"));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Open networks (authtype 0) clear both secrets; for secured ones an empty password stops here
	 * without sending; WEP fills key1, others fill wpa_psk, e.g. authtype 2 with "abc12345" sets
	 * wpa_psk.
	 */
	private void setWifi(String pwd) {
		if (wifiBean.getAuthtype() == NO) {
			wifiBean.setWpa_psk("");
			wifiBean.setKey1("");
		} else {
			if (TextUtils.isEmpty(pwd))
				return;
			if (wifiBean.getAuthtype() == WEP)
				wifiBean.setKey1(pwd);
			else
				wifiBean.setWpa_psk(pwd);
		}

		try {
			GLog.v(LOG_TAG,
					"getDid" + wifiBean.getDid() + " getEnable"
							+ wifiBean.getEnable() + " getSsid"
							+ wifiBean.getSsid() + " getChannel"
							+ wifiBean.getChannel() + " getMode"
							+ wifiBean.getMode() + " getAuthtype"
							+ wifiBean.getAuthtype() + " getEncryp"
							+ wifiBean.getEncryp() + " getKeyformat"
							+ wifiBean.getKeyformat() + " getDefkey"
							+ wifiBean.getDefkey() + " getKey2"
							+ wifiBean.getKey2() + " getKey3"
							+ wifiBean.getKey3() + " getKey4"
							+ wifiBean.getKey4() + " getKey1_bits"
							+ wifiBean.getKey1_bits() + " getKey2_bits"
							+ wifiBean.getKey2_bits() + " getKey3_bits"
							+ wifiBean.getKey3_bits() + " getKey4_bits"
							+ wifiBean.getKey4_bits());
			// Any exception from sending is printed and dropped, and the label already shows
			// change_wifi_setting by then.
			super.cameraWifiSetting(wifiBean, vendor);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

/*
 * Gateway system settings screen: it reads the gateway's firmware state, asks a server whether a
 * newer build exists, and routes the user to date/time, password, factory reset, reboot and
 * firmware update screens. onResume calls initData, whose success handler calls checkSeverUpdate,
 * so the server check runs only after the gateway's own build number has been stored. Both
 * callbacks fill shared fields that onClick later reads to decide on a manual update. Factory
 * reset and reboot are first confirmed through DelDialog started for a result, and the request
 * code (1 or 2) picks which GatewaySettingsManger call onActivityResult makes. Every response is
 * parsed as a JSON object with a boolean "result" and either a "value" object or an "err" text.
 */
package com.evsabex.ismartandroid2.ui.activity.gateway;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.gateway.GatewaySettingsManger;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.widge.DelDialog;
import com.evsabex.ismartandroid2.ui.widge.LoadDialog;
import com.evsabex.ismartandroid2.ui.widge.Switch;

import org.json.JSONException;
import org.json.JSONObject;

public class GatewaySystemSettingActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = GatewaySystemSettingActivity.class
			.getSimpleName();
	private Device mDevice;
	private SharedPreferences gatewayLoginPreferences;
	private LoadDialog loadDialog;
	/**
	 * Kept as the raw string from the gateway and parsed to an int only when checked for the
	 * upgrading state.
	 */
	private String gatewayCurStatus = "";//1:升级中
	private String gatewayCurFirmwareVer = "";//固件版本可字符串形式显示
	private boolean isAutoUpdate = false;//是否自动升级
	/**
	 * Starts at 1, like buildServerVer, so until both responses arrive the two builds compare
	 * equal and no update is offered.
	 */
	private int buildGatewayVer = 1;//标示固件版本号 网关本地版本号 数字比较
	private Switch switchBt;
	private int updateErrorCode = 0;
	private String gatewayServerFirmwarever = "";//服务器版本号 版本可字符串形式显示
	/**
	 * Filled from the server response and passed on unchanged to the firmware update screen.
	 */
	private String updateUrl = "";
	private String versionTips = "";
	private String versionTipsEn = "";
	private int buildServerVer = 1;//标示固件版本号 服务器版本号 数字比较
	private TextView curVerTv;
	private ImageView updateTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gateway_system_setting_layout);
		// mDevice stays null when no extras are given; it is later read by checkSeverUpdate,
		// startActivity and the factory reset handler.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			mDevice = (Device) b.get("DeviceData");
		}
		// The "CONFIG" preferences hold per-gateway login passwords under "gateway_login_password"
		// plus the device address.
		gatewayLoginPreferences = this.getSharedPreferences("CONFIG", MODE_PRIVATE);
		loadDialog = new LoadDialog(this);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.title))
				.setText(R.string.system_settting);
		((Button) findViewById(R.id.editBtn)).setVisibility(View.INVISIBLE);
		((ImageButton) findViewById(R.id.backBtn)).setOnClickListener(this);

		((RelativeLayout) findViewById(R.id.data_time_layout))
				.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.gateway_password_layout))
				.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.restore_system_layout))
				.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.restart_layout))
				.setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.auto_update_layout))
				.setOnClickListener(this);
		switchBt = (Switch) findViewById(R.id.openBtn);
		switchBt.setOnCheckedChangeListener(new SwitchListener());
		((RelativeLayout) findViewById(R.id.manual_update_layout))
				.setOnClickListener(this);
		curVerTv = (TextView) findViewById(R.id.firmware_version_tv);
		updateTip = (ImageView) findViewById(R.id.update_status_iv);
		// Hidden until checkSeverUpdate finds a server build higher than the gateway's.
		updateTip.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Because the query runs on every resume, returning from the update or other sub-screens
		// refreshes the version shown.
		initData();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	
	private void initData() {
		GatewaySettingsManger.getInstance().getFirmwareStatus(
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							JSONObject json = new JSONObject(content);
							if (json.getBoolean("result")) {
								json = json.getJSONObject("value");
								gatewayCurStatus = json.getString("status");
								// Status 1 means the gateway is upgrading; a toast warns the user,
								// but the remaining fields are still read and the server check
								// still runs.
								if(Integer.valueOf(gatewayCurStatus)== 1){//1升级中 则提示
									SystemUtil.toast(GatewaySystemSettingActivity.this, 
											getString(R.string.gateway_updateing_remind), Toast.LENGTH_SHORT);
								}
								gatewayCurFirmwareVer = json.getString("curVersion");
								isAutoUpdate = json.getBoolean("autoUpgrade");
								// "build" is the integer used for comparison, while "curVersion"
								// is only the display string.
								buildGatewayVer =json.getInt("build");
								// Called here rather than from onCreate so the comparison in its
								// callback sees the gateway build just stored.
								checkSeverUpdate();
								// The view is written through runOnUiThread so the update happens
								// on the main thread whichever thread delivers the callback.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										curVerTv.setText(gatewayCurFirmwareVer);
									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
					}
				});
	}

	/**
	 * 查询网关最新版本
	 */
	private void checkSeverUpdate() {
		// The device type is sent as a decimal string together with the device's version.
		GatewaySettingsManger.getInstance().checkUpdate(mDevice.getDevicetype()+"",mDevice.getVer(),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String content) {
						try {
							JSONObject json = new JSONObject(content);
							if (json.getBoolean("result")) {
								json = json.getJSONObject("value");
								gatewayServerFirmwarever = json.getString("version");
								updateUrl = json.getString("upgradeURL");
								versionTips = json.getString("versionTips");
								versionTipsEn = json.getString("versionTipsEN");
								buildServerVer = json.getInt("build");
								// Strict integer comparison, for example server build 5 against
								// gateway build 4 shows the indicator, while equal builds leave it
								// hidden; nothing hides it again once shown.
								if(buildServerVer>buildGatewayVer){
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											updateTip.setVisibility(View.VISIBLE);
										}
									});
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						
					}
				});
	}

	/**
	 * 响应开关按钮事件
	 */
	private class SwitchListener implements Switch.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(Switch mSwitch, boolean checked) {
			// A switch change is only logged.
			GLog.i(TAG, "-----isChecked=" + checked);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.data_time_layout:
			// Uses the private overload further down, which attaches the device record.
			startActivity(GatewayDataTimeSettingActivity.class);
			break;
		case R.id.gateway_password_layout:
			startActivity(GatewayResetPasswordActicity.class);
			break;
		case R.id.restore_system_layout:
			String title = getString(R.string.restore_factory_setting_remind);
			// Request code 1 means factory reset and 2 means reboot; onActivityResult switches on
			// these same values.
			remindDialog(title, 1);
			break;
		case R.id.restart_layout:
			String subject = getString(R.string.restart_gateway_remind);
			remindDialog(subject, 2);
			break;
		case R.id.auto_update_layout:

			break;
		case R.id.manual_update_layout:
			// Same rule as the indicator; with both builds still at their default of 1 the user
			// gets the already-latest toast.
			if(buildServerVer>buildGatewayVer){
				Intent intent = new Intent(this, GatewayFirmwareUpdateActivity.class);
				Bundle bundle = new Bundle();
				iSmartApplication app = (iSmartApplication) getApplication();
				// The static AppVersion "CN" selects the Chinese release notes; any other value
				// selects the English ones.
				if(iSmartApplication.AppVersion.equals("CN")){
					bundle.putString("versionTips", versionTips);
				}else{
					bundle.putString("versionTips", versionTipsEn);
				}
				bundle.putString("updateUrl", updateUrl);
				bundle.putString("gatewayServerFirmwarever", gatewayServerFirmwarever);
				bundle.putString("gatewayCurFirmwareVer", gatewayCurFirmwareVer);
				bundle.putInt("buildServer", buildServerVer);
				bundle.putInt("buildGateway", buildGatewayVer);
				intent.putExtras(bundle);
				startActivity(intent);
			}else{
				SystemUtil.toast(GatewaySystemSettingActivity.this, 
						getString(R.string.gateway_lastver), Toast.LENGTH_SHORT);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only DelDialog.RESULTCODE counts as confirmation; any other result code leaves the
		// gateway untouched.
		if (resultCode == DelDialog.RESULTCODE) {
			switch (requestCode) {
			case 1://恢复出厂默认设置
				loadDialog.setText(getString(R.string.restore_factory_setting_ing));
				loadDialog.show();
				GatewaySettingsManger.getInstance().restoreToFactory(
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode,
									String content) {
								// Dismissed before parsing so the progress dialog closes whether
								// the result is true, false or unparseable.
								loadDialog.dismiss();
								try {
									JSONObject json = new JSONObject(content);
									if (json.getBoolean("result")) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												SharedPreferences.Editor editor = gatewayLoginPreferences.edit();
									            // The stored password for this gateway's address is
									            // overwritten with an empty string rather than
									            // removed.
									            editor.putString("gateway_login_password"+mDevice.getAddr(), "");
									            editor.commit(); 
												SystemUtil.toast(GatewaySystemSettingActivity.this, 
														getString(R.string.restore_factory_setting_success), Toast.LENGTH_SHORT);
												// The screen closes after a successful reset, so the
												// stale firmware fields are not reused.
												finish();
											}
										});
									}else{
										// On a false result the gateway's own "err" text is shown
										// as is.
										SystemUtil.toast(GatewaySystemSettingActivity.this, 
												json.getString("err"), Toast.LENGTH_SHORT);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(Throwable error,
									String content) {
								// A transport failure shows a fixed message instead of any server
								// text.
								loadDialog.dismiss();
								SystemUtil.toast(GatewaySystemSettingActivity.this, 
										getString(R.string.restore_factory_setting_fail), Toast.LENGTH_SHORT);
							}
						});
				break;
			case 2://重启网关
				loadDialog.setText(getString(R.string.restart_gateway_remind_ing));
				loadDialog.show();
				GatewaySettingsManger.getInstance().reboot(
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode,
									String content) {
								loadDialog.dismiss();
								try {
									JSONObject json = new JSONObject(content);
									if (json.getBoolean("result")) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												SystemUtil.toast(GatewaySystemSettingActivity.this, 
														getString(R.string.restart_gateway_success), Toast.LENGTH_SHORT);
												// The screen closes after a successful reboot
												// request as well.
												finish();
											}
										});
									}else{
										SystemUtil.toast(GatewaySystemSettingActivity.this, 
												json.getString("err"), Toast.LENGTH_SHORT);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(Throwable error,
									String content) {
								loadDialog.dismiss();
								SystemUtil.toast(GatewaySystemSettingActivity.this, 
										getString(R.string.restart_gateway_fail), Toast.LENGTH_SHORT);
							}
						});
				break;
			default:
				break;
			}
		}
	}

	/** 提示框 */
	private void remindDialog(String tip, int resultcode) {
		// DelDialog reads its message and button labels from these three keys.
		Bundle bundle = new Bundle();
		bundle.putString("replaceTip", tip);
		bundle.putString("sureText", this.getResources().getString(R.string.ok));
		bundle.putString("cancleText", this.getResources().getString(R.string.cancle));
		Intent intent = new Intent(GatewaySystemSettingActivity.this,
				DelDialog.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, resultcode);
	}

	private void startActivity(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		Bundle bundle = new Bundle();
		// The device is looked up again by address from RoomManager instead of passing mDevice, so
		// the next screen gets RoomManager's current record for that address.
		bundle.putSerializable("DeviceData", RoomManager.getInstance(this).searchDevice(mDevice.getAddr()));
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}

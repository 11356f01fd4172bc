/*
 * Pairs a security sensor, identified by the MAC in the launching intent, with the current room's
 * gateway. Unless started with needIntent false, it first asks the cloud service whether that MAC
 * is already bound, and passes the answer through mHandler to the UI thread to show a dialog or
 * relabel the button. The match button toggles listening on the Safety device via startStatus and
 * stopStatus, and onSuccess records the binding on the gateway and ends matching. The isMatching
 * flag is shared by click handling and the pause and resume callbacks, so listening stops while
 * the screen is hidden and restarts when it returns.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.Safety;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.ixdelor.ismartandroid2.response.SafetyMatchResponse;
import com.ixdelor.ismartandroid2.utils.AnimationsUtils;
import com.evsabex.ismartandroid2.MainActivity;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.SpinnerListData;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.widge.CustomerDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatchSafetyDeviceActivity extends BaseActivity implements View.OnClickListener, DeviceListener<SafetyMatchResponse> {

	private Button matchBtn;
	private TextView matchResult;
	/**
	 * True while the Safety device is listening for a match; onPause and onResume read it to stop
	 * and restart that listening.
	 */
	private boolean isMatching = false;

	private Safety safetyDevice;
	private LinearLayout notificationLy;
	private iSmartApplication isapp;
	/**
	 * Read from the "needIntent" extra, default true; false means the caller awaits a result
	 * instead of a return to MainActivity.
	 */
	private boolean isNeedIntent = true;
	/**
	 * Set only when a match succeeds, and it decides whether gotoHomePage reports RESULT_OK or
	 * RESULT_CANCELED.
	 */
	private boolean isMatched = false;

	/**
	 * Message codes that the cloud lookup sends to mHandler.
	 */
	public static final int CLOUD_HAS_MATCHED = 1;
	public static final int CLOUD_MATCHED_NOT_CURRENT_BOX = 2;
	/**
	 * Gateway MAC that the cloud reports for this device, compared case-insensitively with the
	 * current gateway's address.
	 */
	private String remoteGetway;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_match_safety_device);
		isapp = (iSmartApplication) getApplicationContext();
		notificationLy = (LinearLayout) findViewById(R.id.notificationLayout);

		initButton();

		TextView title = (TextView) findViewById(R.id.title);

		SpinnerListData.getSafetyTypes(getApplicationContext());

		Intent intent = getIntent();
		String deviceType = intent.getStringExtra("deviceType");
		String deviceMac = intent.getStringExtra("mac");

		isNeedIntent = getIntent().getBooleanExtra("needIntent", true);

		// A caller expecting a result skips the cloud lookup and offers re-matching straight away.
		if (!isNeedIntent) {
			matchBtn.setText(R.string.zq_re_match);
		} else {
			getSafetyDeviceRelationRemote(deviceMac);
		}

		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		Device d = RoomManager.getInstance(this).searchDevice(deviceMac);
		if (d != null) {
			title.setText(d.getName());
			// With no gateway in the current room, the Safety device is still built, with a null
			// address.
			GatewayInfo gw = isapp.getCurrentRoom().getGateway(this);
			String addr = null;
			if (gw != null) {
				addr = gw.getDeviceInfo().getAddr();
			}
			safetyDevice = new Safety(DeviceType.getDeviceType(deviceType), DeviceType.getDeviceVersion(deviceType, 0), deviceMac, addr);
			safetyDevice.setListener(this);
		}
	}

	private void initButton() {
		matchBtn = (Button) findViewById(R.id.match_btn);
		matchBtn.setOnClickListener(this);
		matchResult = (TextView) findViewById(R.id.match_tip);
		Button editBtn = (Button) findViewById(R.id.editBtn);
		editBtn.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backBtn:
				gotoHomePage();
				break;
			case R.id.match_btn:
				// A second press cancels matching and restores whichever label fits the mode the
				// screen was opened in.
				if (isMatching) {
					isMatching = false;
					AnimationsUtils.hideNotification(notificationLy);
					matchResult.setText("");
					if (!isNeedIntent) {
						matchBtn.setText(R.string.zq_re_match);
					} else {
						matchBtn.setText(R.string.match_button);
					}
					safetyDevice.stopStatus();
				} else {
					isMatching = true;
					matchResult.setText(R.string.matching);
					matchResult.setVisibility(View.VISIBLE);
					matchBtn.setText(R.string.cancle);
					safetyDevice.startStatus();
				}
				break;
		}
	}

	private void gotoHomePage() {
		// From a normal launch it clears the back stack above MainActivity; otherwise it only sets
		// the result, and both paths finish this screen.
		if (isNeedIntent) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			if (isMatched)
				setResult(Activity.RESULT_OK);
			else
				setResult(Activity.RESULT_CANCELED);
		}
		finish();
	}


	@Override
	protected void onPause() {
		super.onPause();
		if (isMatching && safetyDevice != null) {
			safetyDevice.stopStatus();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isMatching && safetyDevice != null) {
			safetyDevice.startStatus();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key runs gotoHomePage to set the result or navigate before the default handling
		// runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			gotoHomePage();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void getSafetyDeviceRelationRemote(final String mac) {
		// Expects JSON with a boolean "result" and a "value" array of objects holding "deviceMac"
		// and "gatewayMac". Each entry whose device MAC equals ours, ignoring case, is handled, so
		// duplicate entries send one message each. A match on the current gateway also records the
		// device as bound there. UI work is passed to mHandler rather than done here.
		RemoteUserService.getSecurityBindRealtion(new String[]{mac}, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String responseString) {
				try {
					JSONObject jsonObj = new JSONObject(responseString);
					if (jsonObj.getBoolean("result")) {
						JSONArray array = jsonObj.getJSONArray("value");
						if (array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject remoteDevice = array.getJSONObject(i);
								String deviceMac = remoteDevice.getString("deviceMac");
								if (mac.equalsIgnoreCase(deviceMac)) {
									String gatewayMac = remoteDevice.getString("gatewayMac");
									remoteGetway = gatewayMac;
									GatewayInfo gw = isapp.getCurrentRoom().getGateway(isapp);
									// With no current gateway nothing is sent, so the screen stays
									// in its initial state.
									if (gw == null) {
										return;
									}
									if (remoteGetway.equalsIgnoreCase(gw.getDeviceInfo().getAddr())) {
										Device d = RoomManager.getInstance(isapp).searchDevice(mac);
										gw.addBindedDevice(isapp, d, null);
										mHandler.sendEmptyMessage(CLOUD_HAS_MATCHED);
									} else {
										mHandler.sendEmptyMessage(CLOUD_MATCHED_NOT_CURRENT_BOX);
									}
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Failures are ignored, leaving the screen as if the device were unbound.
			@Override
			public void onFailure(Throwable error, String content) {

			}
		});
	}

	/**
	 * Created on the main thread with the no-argument constructor, so messages are handled on the
	 * UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case CLOUD_HAS_MATCHED:
					showRemoteHasBindDialog();
					break;
				case CLOUD_MATCHED_NOT_CURRENT_BOX:
					matchBtn.setText(R.string.zq_re_match);
					break;
			}
		}

		;
	};

	/**
	 * "Yes" calls performClick, which runs the toggle in onClick and starts matching when none is
	 * running; "No" leaves through gotoHomePage.
	 */
	private void showRemoteHasBindDialog() {
		CustomerDialog dialog = new CustomerDialog(this, new CustomerDialog.onDialog() {

			@Override
			public void onDialogEnsure() {
				matchBtn.performClick();
			}

			@Override
			public void onDialogDismiss() {
				gotoHomePage();
			}
		}, getResources().getString(R.string.zq_notice), getResources().getString(R.string.remote_has_been_bind), getResources().getString(R.string.yes), getResources()
				.getString(R.string.no));
		dialog.show();
	}

	@Override
	public void onSuccess(SafetyMatchResponse obj) {
		GatewayInfo gw = isapp.getCurrentRoom().getGateway(isapp);
		Device d = RoomManager.getInstance(isapp).searchDevice(obj.getMac());
		if (gw != null) {
			gw.addBindedDevice(isapp, d, null);
		}
		safetyDevice.stopStatus();
		isMatching = false;
		isMatched = true;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				matchResult.setText(R.string.zq_match_ok);
				matchResult.setVisibility(View.VISIBLE);
				matchBtn.setText(R.string.zq_re_match);
			}
		});
	}

	@Override
	public void onFail(SafetyMatchResponse obj) {

	}

}

/*
 * onCreate builds the lock object from the device and gateway extras and registers this screen as
 * its listener. It then loads the stored credential asynchronously, creating a default one when
 * there is none. In that callback, the stored user id goes to the lock, the cloud is asked for the
 * real one, and a saved password is decrypted into the field. onResume and onPause start and stop
 * status queries, whose replies arrive in onSuccess and onFail and are posted to the UI thread.
 * Opening the lock saves the typed password only after the lock accepts the call.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.SmartNBLock;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.ismartandroid2.response.SmartNBLockResponse;
import com.ixdelor.ismartandroid2.utils.Encoder;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.DeviceManager;
import com.evsabex.ismartandroid2.model.SmartLockModel;
import com.evsabex.ismartandroid2.ui.activity.smartlock.OpenRecordActivity;
import com.evsabex.ismartandroid2.ui.activity.smartlock.SmartLockConfigUserIdNameActvity;

/**
 * NB-IoT door lock (extras "deviceinfo" and "gateway"): shows the battery level, opens the lock
 * with its six-digit password (saved encrypted per lock) or locks it, and leads to the open
 * records and the lock users.
 */
public class SmartNBLockActivity extends BaseActivity implements View.OnClickListener, DeviceListener<SmartNBLockResponse> {

	private Device mDeviceInfo;
	private SmartNBLock mLock;
	/**
	 * Stays null until the stored-credential callback runs; onClick checks for that.
	 */
	private SmartLockModel mOtherInfo;
	private EditText mPwdEdit;
	private TextView mStateText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smart_nb_lock);
		mDeviceInfo = (Device) getIntent().getSerializableExtra("deviceinfo");
		String gw = getIntent().getStringExtra("gateway");
		((TextView) findViewById(R.id.title)).setText(mDeviceInfo.getName());
		mPwdEdit = (EditText) findViewById(R.id.lock_pwd_edit);
		mStateText = (TextView) findViewById(R.id.lock_state_text);
		findViewById(R.id.backBtn).setOnClickListener(this);
		findViewById(R.id.lock_open_btn).setOnClickListener(this);
		findViewById(R.id.lock_close_btn).setOnClickListener(this);
		findViewById(R.id.lock_records_btn).setOnClickListener(this);
		findViewById(R.id.lock_users_btn).setOnClickListener(this);
		// buildDevice must return a SmartNBLock for this device, or the cast throws
		// ClassCastException.
		mLock = (SmartNBLock) DeviceFactory.buildDevice(mDeviceInfo, gw);
		// The listener is set here, before onResume starts queryStatus, so the first reply has
		// somewhere to go.
		mLock.setListener(this);
		DeviceManager.getInstance().getSmartLockInfo(mDeviceInfo.getId(), new DataModifyHandler<SmartLockModel>() {
			@Override
			public void onResult(SmartLockModel result, Exception e) {
				mOtherInfo = result;
				// No saved row yet: a default with lock user id 1000 and an empty password is
				// created and stored without waiting (null handler).
				if (mOtherInfo == null) {
					mOtherInfo = new SmartLockModel();
					mOtherInfo.setDeviceId(mDeviceInfo.getId());
					mOtherInfo.setUserId(1000);
					mOtherInfo.setPwd("");
					DeviceManager.getInstance().addSmartLockInfo(mOtherInfo, null);
				}
				// The stored id is given to the lock at once, and the cloud reply below may
				// replace it.
				mLock.setUserId(mOtherInfo.getUserId());
				// the lock's user id for this account comes from the cloud, as the other locks fetch it
				RemoteDeviceControlService.getinstance().getSmartLockUserId(mDeviceInfo.getAddr(), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {
						JSONObject jsonObject = JSONObject.parseObject(content);
						if (jsonObject.getBoolean("result")) {
							// When result is true, "value" is the lock user id. It replaces the
							// old id in the model, in the lock, and in storage.
							mOtherInfo.setUserId(jsonObject.getIntValue("value"));
							mLock.setUserId(mOtherInfo.getUserId());
							DeviceManager.getInstance().updateSmartLockInfo(mOtherInfo, null);
						} else {
							SystemUtil.toast(SmartNBLockActivity.this, R.string.get_user_id_failed2, Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						SystemUtil.toast(SmartNBLockActivity.this, R.string.get_user_id_failed, Toast.LENGTH_SHORT);
					}
				});
				// An empty stored password means none was saved. Otherwise it is decrypted and set
				// on the UI thread, because this callback is handled off it.
				if (!mOtherInfo.getPwd().equals("")) {
					try {
						final String pwd = Encoder.decryptDES(mOtherInfo.getPwd());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mPwdEdit.setText(pwd);
							}
						});
					} catch (Exception e1) {
						// If decryption fails, the field stays empty and the user types the
						// password.
						e1.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Status is queried only while the screen is visible; onPause stops it.
		mLock.queryStatus();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mLock.stopStatus();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.backBtn) {
			finish();
		} else if (id == R.id.lock_open_btn) {
			String pwd = mPwdEdit.getText().toString();
			// A return of 0 shows the password tip and saves nothing. Any other return counts as
			// sent, and only then is the password stored, DES-encrypted, so the field is prefilled
			// next time.
			if (mLock.remoteUnlock(pwd) == 0) {
				Toast.makeText(this, R.string.nb_lock_pwd_tip, Toast.LENGTH_SHORT).show();
				return;
			}
			// If the stored-credential callback has not run yet, the password is not saved.
			if (mOtherInfo != null) {
				try {
					mOtherInfo.setPwd(Encoder.encryptDES(pwd));
					DeviceManager.getInstance().updateSmartLockInfo(mOtherInfo, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (id == R.id.lock_close_btn) {
			mLock.remotelock();
		} else if (id == R.id.lock_records_btn) {
			// Copying this screen's intent passes its extras, including deviceinfo and gateway, on
			// to the next screen.
			startActivity(new Intent(getIntent()).setClass(this, OpenRecordActivity.class));
		} else if (id == R.id.lock_users_btn) {
			startActivity(new Intent(getIntent()).setClass(this, SmartLockConfigUserIdNameActvity.class));
		}
	}

	@Override
	public void onSuccess(final SmartNBLockResponse model) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The battery value from the lock's reply is formatted into the status text.
				mStateText.setText(getString(R.string.nb_lock_battery, model.getBattery()));
			}
		});
	}

	@Override
	public void onFail(SmartNBLockResponse model) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mStateText.setText(R.string.nb_lock_offline);
			}
		});
	}
}

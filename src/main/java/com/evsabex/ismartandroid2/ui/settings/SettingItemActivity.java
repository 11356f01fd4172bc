/*
 * Settings screen for vibration, shake, the remote "air model" flag and the environment data
 * standard. The vibration and shake switches are saved in the private "CONFIG" preferences with
 * inverted values and copied, uninverted, to fields of the application object. The air model
 * switch is sent to and loaded from RemoteUserService for the saved login name. The environment
 * row opens a chooser, and onResume turns the chooser's saved index into a label.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.widge.Switch;

public class SettingItemActivity extends Activity implements View.OnClickListener {
	private iSmartApplication isapp;
	private SharedPreferences sharedPreferences;
	public static final String VIBRATOR = "vibrator";
	public static final String SHAKE = "shake";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(1);// 去掉标题栏
		setContentView(R.layout.setting_item_layout);
		sharedPreferences = getSharedPreferences("CONFIG", MODE_PRIVATE);
		isapp = (iSmartApplication) getApplication();
		initView();

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.enviroment_data_choose);
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingItemActivity.this, EnviromentDataStandardActivity.class);
				startActivity(intent);

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		TextView textView =(TextView) findViewById(R.id.data_standard);
		String[] array = getResources().getStringArray(R.array.enviroment_standard_array);
		// Read again on every resume so a choice made in EnviromentDataStandardActivity shows on
		// return; a missing key gives index 0, the array's first label.
		int index = sharedPreferences.getInt("EnviromentDataStandard", 0);
		textView.setText(array[index]);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {

		ImageButton mBack = (ImageButton) findViewById(R.id.backBtn);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The stored flag is the inverse of the switch: a missing key reads false, so on first run
		// the switch shows on.
		boolean vibrator = sharedPreferences.getBoolean(VIBRATOR, false);
		Switch vibratorBtn = (Switch) findViewById(R.id.vibratorBtn);
		vibratorBtn.setChecked(!vibrator);
		vibratorBtn.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(Switch button, boolean isChecked) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				// Turning the switch on stores false and sets enableVibrator to true; commit
				// writes synchronously before the application field is changed.
				editor.putBoolean(VIBRATOR, !isChecked);
				editor.commit();
				isapp.enableVibrator = isChecked;
			}
		});

		boolean shake = sharedPreferences.getBoolean(SHAKE, false);
		Switch shakeBtn = (Switch) findViewById(R.id.shakeBtn);
		shakeBtn.setChecked(!shake);
		shakeBtn.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(Switch button, boolean isChecked) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				// Same inversion for shake: the preference holds !isChecked, while enableShake
				// holds isChecked.
				editor.putBoolean(SHAKE, !isChecked);
				editor.commit();
				isapp.enableShake = isChecked;
			}
		});
		airModel();

	}

	// 同步 airModel 开关与服务端状态

	private void airModel() {
		try {
			// An empty string is used when no login name is saved; the value is captured for both
			// the toggle and the query.
			final String userName = sharedPreferences.getString("login_name", "");
			final Switch airModelSw = (Switch) findViewById(R.id.airModelBtn);
			// Starts off until the server reply arrives; if the query fails or its "result" is
			// false, the switch stays off.
			airModelSw.setChecked(false);
			airModelSw.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(Switch button, boolean isChecked) {
					try {
						// Sends 1 for on and 0 for off; with a null handler, the reply is not
						// examined here.
						RemoteUserService.enableAirModel(userName, isChecked ? 1 : 0, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			RemoteUserService.queryAirModel(userName, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, final String content) {
					JSONObject jresult = JSONObject.parseObject(content);
					if (jresult.getBoolean("result")) {
						final int airModel = jresult.getIntValue("value");
						// The switch is changed through runOnUiThread because views must be
						// touched on the UI thread, and the HTTP callback is not assumed to run
						// there. Any nonzero value turns it on.
						SettingItemActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								airModelSw.setChecked(airModel != 0);
							}
						});
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Fields are released when the activity is destroyed.
		sharedPreferences = null;
		isapp = null;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		default:
			break;
		}
	}
}

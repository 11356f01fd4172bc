/*
 * Shows and edits five protection thresholds of a power-control device: over-voltage,
 * under-voltage, over-load, under-load and load-loss. Each has a value and an on/off switch. The
 * device built from the intent extras polls while the screen is resumed and reports through
 * onSuccess or onFail, which both run their work on the UI thread. A success that carries overload
 * status caches it in overloadData and redraws the rows. Tapping a row opens a parameter screen
 * whose result is sent back with the protection turned on, while toggling a switch resends the
 * cached value with the new state.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.PowerControlCaculator;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.response.PowerControlCaculatorGroupStatus;
import com.ixdelor.ismartandroid2.response.PowerControlCaculatorOverloadStatus;
import com.ixdelor.ismartandroid2.utils.AnimationsUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.widge.Switch;

/**
 * 过载监控界面
 */
public class PowerElecSupeviseActivity extends BaseActivity implements View.OnClickListener, Switch.OnCheckedChangeListener, DeviceListener<PowerControlCaculatorGroupStatus> {

	private RelativeLayout pressOver, pressLess, overloadOver, overloadLess, useless;
	private Switch pressOverSwitch, pressLessSwitch, overloadOverSwitch, overloadLessSwitch, uselessSwitch;
	private TextView pressOverText, pressLessText, overloadOverText, overloadLessText, uselessText;
	/**
	 * Last overload status from the device, null until the first successful poll that carries one;
	 * sendValue sends nothing while it is null.
	 */
	private PowerControlCaculatorOverloadStatus overloadData;
	private Device deviceModel;
	private ImageView loadingImg;
	private LinearLayout notificationLy, mainContent;
	private PowerControlCaculator device;
	/**
	 * True while the failure notification is showing, so repeated failed polls show it only once;
	 * a success clears it again.
	 */
	private boolean isShowNotification = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_power_control_elec_supevise);
		// Builds the device before anything else, because onResume calls device.startQuery without
		// checking it for null.
		initDevice();
		loadingImg = (ImageView) findViewById(R.id.progress_loading);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.loading);
		LinearInterpolator lir = new LinearInterpolator();
		anim.setInterpolator(lir);
		loadingImg.setAnimation(anim);
		mainContent = (LinearLayout) findViewById(R.id.mainContent);
		// Kept invisible until onSuccess shows it, so the rows stay hidden behind the spinning
		// loading image until data arrives.
		mainContent.setVisibility(View.INVISIBLE);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.setting_supervise);
		notificationLy = (LinearLayout) findViewById(R.id.notificationLayout);
		ImageButton back = (ImageButton) findViewById(R.id.backBtn);
		back.setOnClickListener(this);
		Button add = (Button) findViewById(R.id.editBtn);
		add.setVisibility(View.INVISIBLE);
		pressOver = (RelativeLayout) findViewById(R.id.press_over);
		pressOver.setOnClickListener(this);
		pressLess = (RelativeLayout) findViewById(R.id.press_less);
		pressLess.setOnClickListener(this);
		overloadOver = (RelativeLayout) findViewById(R.id.overload_more);
		overloadOver.setOnClickListener(this);
		overloadLess = (RelativeLayout) findViewById(R.id.overload_less);
		overloadLess.setOnClickListener(this);
		useless = (RelativeLayout) findViewById(R.id.useless);
		useless.setOnClickListener(this);

		pressOverSwitch = (Switch) findViewById(R.id.vibratorBtnpress_over);
		pressOverSwitch.setOnCheckedChangeListener(this);
		pressLessSwitch = (Switch) findViewById(R.id.vibratorBtnpress_less);
		pressLessSwitch.setOnCheckedChangeListener(this);
		overloadOverSwitch = (Switch) findViewById(R.id.vibratorBtnoverload_more);
		overloadOverSwitch.setOnCheckedChangeListener(this);
		overloadLessSwitch = (Switch) findViewById(R.id.vibratorBtnoverload_less);
		overloadLessSwitch.setOnCheckedChangeListener(this);
		uselessSwitch = (Switch) findViewById(R.id.vibratorBtnuseless);
		uselessSwitch.setOnCheckedChangeListener(this);

		pressOverText = (TextView) findViewById(R.id.text_number_press_over);
		pressLessText = (TextView) findViewById(R.id.text_number_one_press_less);
		overloadOverText = (TextView) findViewById(R.id.text_number_two_overload_more);
		overloadLessText = (TextView) findViewById(R.id.text_number_three_overload_less);
		uselessText = (TextView) findViewById(R.id.text_number_four_useless);
	}

	private void initDevice() {
		// The launching intent must carry a serialized Device under deviceinfo and a gateway
		// string, and the factory's result must be a PowerControlCaculator for the cast to hold.
		deviceModel = (Device) getIntent().getExtras().getSerializable("deviceinfo");
		device = (PowerControlCaculator) DeviceFactory.buildDevice(deviceModel, getIntent().getExtras().getString("gateway"));
		// Registering this activity routes every poll result to onSuccess or onFail.
		device.setListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Polling starts each time the screen comes forward and is stopped again in onPause.
		device.startQuery(2);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (device != null) {
			device.stopQuery();
		}
	}

	private void reloadData(PowerControlCaculatorOverloadStatus overloadData) {
		// Raw values are divided by 1000 with integer division, so a raw 230500 shows as 230V and
		// the fraction is dropped; sendValue sends the raw units, not the shown ones.
		pressOverText.setText("" + (overloadData.getOverVolVal() / 1000) + "V");
		pressLessText.setText("" + (overloadData.getUnderVolVal() / 1000) + "V");
		overloadOverText.setText("" + (overloadData.getOverLoadVal() / 1000) + "W");
		overloadLessText.setText("" + (overloadData.getUnderLoadVal() / 1000) + "W");
		uselessText.setText("" + (overloadData.getLoadLoseVal() / 1000) + "W");
		// A protection counts as on only when both low bits are set: a setting of 3 or 7 checks
		// the switch, while 2 or 1 leaves it off. sendValue writes 3 for on and 2 for off.
		if ((overloadData.getOverVolSet() & 0x03) == 3) {
			pressOverSwitch.setChecked(true);
		} else {
			pressOverSwitch.setChecked(false);
		}
		if ((overloadData.getUnderVolSet() & 0x03) == 3) {
			pressLessSwitch.setChecked(true);
		} else {
			pressLessSwitch.setChecked(false);
		}
		if ((overloadData.getOverLoadSet() & 0x03) == 3) {
			overloadOverSwitch.setChecked(true);
		} else {
			overloadOverSwitch.setChecked(false);
		}
		if ((overloadData.getUnderLoadSet() & 0x03) == 3) {
			overloadLessSwitch.setChecked(true);
		} else {
			overloadLessSwitch.setChecked(false);
		}
		if ((overloadData.getLoadLoseSet() & 0x03) == 3) {
			uselessSwitch.setChecked(true);
		} else {
			uselessSwitch.setChecked(false);
		}
	}

	@Override
	public void onClick(View v) {
		// The intent is built before the switch, so even the back button creates one. Each row
		// passes the cached status, a max or min hint, and a type equal to its request code.
		Intent intent = new Intent(this, PowerControlParamsSetingActivity.class);
		// This may still be null if no status has arrived yet.
		intent.putExtra("value", overloadData);
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.press_over:
			intent.putExtra("temp", "max");
			intent.putExtra("type", 1);
			startActivityForResult(intent, 1);
			break;
		case R.id.press_less:
			intent.putExtra("temp", "min");
			intent.putExtra("type", 2);
			startActivityForResult(intent, 2);
			break;
		case R.id.overload_more:
			intent.putExtra("temp", "max");
			intent.putExtra("type", 3);
			startActivityForResult(intent, 3);
			break;
		case R.id.overload_less:
			intent.putExtra("temp", "min");
			intent.putExtra("type", 4);
			startActivityForResult(intent, 4);
			break;
		case R.id.useless:
			intent.putExtra("temp", "min");
			intent.putExtra("type", 5);
			startActivityForResult(intent, 5);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is the row's type, 1 to 5, so it picks the setter in sendValue. A saved
		// value is always sent with the protection turned on, and a missing value extra is sent as
		// 0.
		if (resultCode == RESULT_OK) {
			sendValue(requestCode, data.getLongExtra("value", 0), true);
		}
	}

	private void sendValue(int type, long vol, boolean checked) {

		// Without cached status or a device nothing is sent, so actions taken before the first
		// successful poll are dropped.
		if (overloadData == null || device == null) {
			return;
		}
		// State 3 turns the protection on and 2 turns it off, matching the two-bit test in
		// reloadData.
		byte state = (byte) (checked ? 3 : 2);
		switch (type) {
		case 1:
			device.setOverVol(state, vol);
			break;
		case 2:
			device.setUnderVol(state, vol);
			break;
		case 3:
			device.setOverLoad(state, vol);
			break;
		case 4:
			device.setUnderLoad(state, vol);
			break;
		case 5:
			device.setLoadLose(state, vol);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(Switch view, boolean checked) {
		// Type 0 is left for an unknown switch id, and sendValue's switch ignores it.
		int type = 0;
		long vol = 0;
		switch (view.getId()) {
		case R.id.vibratorBtnpress_over:
			type = 1;
			// Only the on/off state changes here. The threshold sent is the cached raw value, so a
			// cached 230500 goes back unchanged with state 2 when the switch is turned off.
			vol = overloadData.getOverVolVal();
			break;
		case R.id.vibratorBtnpress_less:
			type = 2;
			vol = overloadData.getUnderVolVal();
			break;
		case R.id.vibratorBtnoverload_more:
			type = 3;
			vol = overloadData.getOverLoadVal();
			break;
		case R.id.vibratorBtnoverload_less:
			type = 4;
			vol = overloadData.getUnderLoadVal();
			break;
		case R.id.vibratorBtnuseless:
			type = 5;
			vol = overloadData.getLoadLoseVal();
			break;
		default:
			break;
		}
		sendValue(type, vol, checked);
	}

	@Override
	public void onSuccess(final PowerControlCaculatorGroupStatus result) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Hides the failure notification and the loading image and shows the content, then
				// resets the flag so a later failure can show the notification again.
				AnimationsUtils.hideNotification(notificationLy);
				mainContent.setVisibility(View.VISIBLE);
				loadingImg.clearAnimation();
				loadingImg.setVisibility(View.GONE);
				isShowNotification = false;

				// A success with overload status replaces the cached data; one without it keeps the
				// cached data, and the screen is left showing its last values.
				PowerControlCaculatorOverloadStatus status = result.getOverloadStatus();
				if (status != null) {
					overloadData = status;
					reloadData(overloadData);
				}
			}
		});

	}

	@Override
	public void onFail(final PowerControlCaculatorGroupStatus result) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Only the first failure in a run shows the notification and stops the spinner.
				// The content is left as it was, so it stays hidden if no success has come yet.
				if (isShowNotification == false) {
					AnimationsUtils.showNotification(notificationLy, -1, 0, true);
					isShowNotification = true;
					loadingImg.clearAnimation();
					loadingImg.setVisibility(View.GONE);
				}

			}
		});

	}
}

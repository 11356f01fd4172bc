/*
 * Drives an infrared remote screen for a single-layout device panel, with a popup for choosing
 * between brand selection and manual learning. onCreate sets the layout, then runs createIRView
 * and cloudsStudy, which reads the inherited deviceModel address, binds popBtn and pop_location,
 * and builds the popup once. onClick handles the popup buttons: brand selection starts
 * BrandActivity for a result, and manual learning sets the inherited learingModel flag, shows a
 * notification bar and marks every control through setAlpha. Tapping pop_location undoes manual
 * learning.
 */
package com.evsabex.ismartandroid2.ui.activity.ir;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.utils.AnimationsUtils;
import com.evsabex.ismartandroid2.R;
import com.tutk.Logger.Glog;

public class IRSweeperDeviceActivity extends IRDeviceBaseActivity implements OnClickListener {
	private SharedPreferences sharedPreferences;
	private Device devices;
	private int devicetype;
	private PopupWindow popupWindow;
	private View popLayout;
	private TextView mainTitle;
	private Button popBtn;
	private TextView popLocation;
	private LinearLayout linNotif;
	private TextView brandSelectButton,manualBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ir_sweeper_layout);
		createIRView();
		cloudsStudy();
		// The launching intent must carry a serialized Device under "deviceinfo"; its type is
		// forwarded when brand selection starts BrandActivity.
		devices = (Device) getIntent().getExtras().getSerializable("deviceinfo");
		devicetype = devices.getDevicetype();
		Glog.V("LZP", devices.toString());
		mainTitle = (TextView) findViewById(R.id.mainTitle);
		linNotif = (LinearLayout) findViewById(R.id.learning_notificationLayout);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Fixed x position of the popup, set in cloudsStudy from the screen width.
	 */
	private int popupX;

	private String spfString;
	/**
	 * Reads the per-device "cloud" preference, which defaults to true, and computes popupX; for
	 * example, a 720-pixel screen and a 250-pixel bitmap give 460. The popup is inflated only
	 * while popupWindow is null.
	 */
	private void cloudsStudy() {
		if (sharedPreferences == null) {
			sharedPreferences = this.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
		}
		popBtn = (Button) findViewById(R.id.popBtn);
		popLocation = (TextView) findViewById(R.id.pop_location);
		popLocation.setOnClickListener(this);
		spfString = deviceModel.getAddr() + "cloud";
		cloudsStudy = sharedPreferences.getBoolean(spfString, true);

		// Popup x offset: screen width minus the background image width and a small margin
		Bitmap bitmap = BitmapFactory.decodeResource(IRSweeperDeviceActivity.this.getResources(), R.drawable.zq_equipment_bg_1);
		DisplayMetrics dm;
		dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		popupX = screenWidth - bitmap.getWidth() - 10;
		bitmap.recycle();

		popBtn.setOnClickListener(this);

		if (popupWindow == null) {
			LayoutInflater inflater = (LayoutInflater) IRSweeperDeviceActivity.this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			popLayout = inflater.inflate(R.layout.cloud_study_pop_window, null);

			brandSelectButton = (TextView)popLayout.findViewById(R.id.radio_brand_select);
			brandSelectButton.setOnClickListener(this);
			manualBtn = (TextView)popLayout.findViewById(R.id.radio_manual);
			manualBtn.setOnClickListener(this);

			popupWindow = new PopupWindow(popLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

			// The empty background is what lets outside touches dismiss the popup on older Android
			// versions.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setAnimationStyle(R.style.scaleStyle);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
				}
			});
		}
	}

	/**
	 * Shows the popup at popupX and at pop_location's on-screen y when hidden; otherwise it
	 * dismisses it.
	 */
	private void showPopWindown() {
		if (popupWindow != null) {
			if (!popupWindow.isShowing()) {
				int offsetY[] = { 0, 0 };
				popLocation.getLocationOnScreen(offsetY);
				popupWindow.showAtLocation(popLocation, Gravity.NO_GRAVITY, popupX, offsetY[1]);
			} else {
				popupWindow.dismiss();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.popBtn:
			showPopWindown();
			break;
		// Exits manual learning: it clears the flag, shows popBtn again, hides the notification,
		// resets the title to the device name and clears the marking on the buttons.
		case R.id.pop_location:
			learingModel = false;
			popBtn.setVisibility(View.VISIBLE);
			popLocation.setVisibility(View.INVISIBLE);
			popupWindow.dismiss();
			AnimationsUtils.hideNotification(linNotif);
			mainTitle.setText(deviceModel.getName());
			setAlpha(false);
			break;
		// Without the inherited isIrmote flag only a toast appears; the popup is dismissed in both
		// branches.
		case R.id.radio_brand_select:
			if (isIrmote) {
				Intent intent = new Intent(this, BrandActivity.class);
				intent.putExtra("deviceType", devicetype);
				intent.putExtras(getIntent().getExtras());
				startActivityForResult(intent, 1);
			} else {
				Toast.makeText(getApplicationContext(), R.string.current_room_no_irmote, Toast.LENGTH_SHORT).show();
			}
			popupWindow.dismiss();
			break;
		// Enters manual learning, hiding popBtn with GONE and exposing pop_location as the way
		// back.
		case R.id.radio_manual:
			learingModel = true;
			popBtn.setVisibility(View.GONE);
			popLocation.setVisibility(View.VISIBLE);
			popupWindow.dismiss();
			AnimationsUtils.showNotification(linNotif, -1, 0, true);
			setAlpha(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Unlike the pager-based screen, every control sits in the activity layout, so findViewById on
	 * the activity finds all 12 buttons passed to the base class setAlpha.
	 */
	private void setAlpha(boolean b) {
		ImageButton power_on_btn = (ImageButton) findViewById(R.id.power_on_btn);
		super.setAlpha(power_on_btn, b);
		ImageButton zq_tv_home_btn = (ImageButton) findViewById(R.id.zq_tv_home_btn);
		super.setAlpha(zq_tv_home_btn, b);
		ImageButton tv_channel_prev_btn = (ImageButton) findViewById(R.id.tv_channel_prev_btn);
		super.setAlpha(tv_channel_prev_btn, b);
		ImageButton tv_channel_next_btn = (ImageButton) findViewById(R.id.tv_channel_next_btn);
		super.setAlpha(tv_channel_next_btn, b);
		ImageButton tv_sound_reduced_btn = (ImageButton) findViewById(R.id.tv_sound_reduced_btn);
		super.setAlpha(tv_sound_reduced_btn, b);
		ImageButton tv_sound_add_btn = (ImageButton) findViewById(R.id.tv_sound_add_btn);
		super.setAlpha(tv_sound_add_btn, b);
		ImageButton tv_ok_btn = (ImageButton) findViewById(R.id.tv_ok_btn);
		super.setAlpha(tv_ok_btn, b);
		ImageButton public_surve_clean_btn = (ImageButton) findViewById(R.id.public_surve_clean_btn);
		super.setAlpha(public_surve_clean_btn, b);
		ImageButton public_wall_clean_btn = (ImageButton) findViewById(R.id.public_wall_clean_btn);
		super.setAlpha(public_wall_clean_btn, b);
		ImageButton sound_off_btn = (ImageButton) findViewById(R.id.sound_off_btn);
		super.setAlpha(sound_off_btn, b);
		ImageButton public_clean_btn = (ImageButton) findViewById(R.id.public_clean_btn);
		super.setAlpha(public_clean_btn, b);
		ImageButton public_find_btn = (ImageButton) findViewById(R.id.public_find_btn);
		super.setAlpha(public_find_btn, b);
	}

}

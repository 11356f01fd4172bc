/*
 * Drives an infrared remote screen with two swipeable pages, a main control panel and a numeric
 * keypad, kept in step with a two-button radio group. A popup opened from popBtn offers two paths:
 * brand selection, which starts BrandActivity for a result, or manual learning, which sets the
 * inherited learingModel flag, shows a notification bar and marks every button through setAlpha.
 * Tapping pop_location reverses manual learning. onCreate must run createIRView and cloudsStudy
 * first, because cloudsStudy binds the popup views and reads the inherited deviceModel address.
 */
package com.evsabex.ismartandroid2.ui.activity.ir;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.utils.AnimationsUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.ViewPagerAdapter;
import com.tutk.Logger.Glog;

import java.util.ArrayList;

public class IRFunDeviceMainActivity extends IRDeviceBaseActivity implements OnClickListener {
	private RadioGroup radioGroup;
	private RadioButton radio_tv_main;
	private RadioButton radio_tv_nums;
	private ViewPager viewPager;
	private View view1;
	private View view2;
	private TextView mainTitle;
	private SharedPreferences sharedPreferences;
	private Device devices;
	private int devicetype;
	private PopupWindow popupWindow;
	private View popLayout;
	private Button popBtn;
	private TextView popLocation;
	private LinearLayout linNotif;

	private TextView brandSelectButton, manualBtn;

	/**
	 * Ordering matters: setContentView must come before cloudsStudy, which looks up popBtn and
	 * pop_location in this layout, and cloudsStudy runs before the Device is read from the intent.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_irdevice);
		createIRView();
		cloudsStudy();
		// The launching intent must carry a serialized Device under "deviceinfo"; its device type
		// is forwarded to BrandActivity later.
		devices = (Device) getIntent().getExtras().getSerializable("deviceinfo");
		devicetype = devices.getDevicetype();
		Glog.V("LZP", devices.toString());
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		radio_tv_main = (RadioButton) findViewById(R.id.radio_tv_main);
		radio_tv_nums = (RadioButton) findViewById(R.id.radio_tv_nums);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		radioGroup.setOnCheckedChangeListener(checkedChangeListener);
		radioGroup.setVisibility(View.VISIBLE);

		mainTitle = (TextView) findViewById(R.id.mainTitle);

		LayoutInflater layoutInflater = LayoutInflater.from(this);
		// Both pages are inflated without a parent and handed to the pager; their order in the
		// list fixes page 0 as the main panel and page 1 as the keypad, which both listeners rely
		// on.
		view1 = layoutInflater.inflate(R.layout.fun_device_main_layout, null);
		view2 = layoutInflater.inflate(R.layout.device_tv_nums_fragment_content, null);
		// The zero key is hidden on this keypad, although setAlpha still updates it.
		ImageButton number_0 = (ImageButton) view2.findViewById(R.id.number_0);
		number_0.setVisibility(View.INVISIBLE);

		ArrayList<View> views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);
		viewPager.setAdapter(new ViewPagerAdapter(views));
		viewPager.setOnPageChangeListener(new PageOnPageChangeListener());
		linNotif = (LinearLayout) findViewById(R.id.learning_notificationLayout);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only these three fields are released; the popup and page views stay referenced until the
		// activity object itself goes away.
		radio_tv_main = null;
		radio_tv_nums = null;
		viewPager = null;
	}

	/**
	 * Horizontal screen position at which the popup is shown, computed once in cloudsStudy.
	 */
	private int popupX;
	private String spfString;

	/**
	 * Loads the per-device cloud flag and computes the popup's x position. It wires the click
	 * targets and builds the popup on first call only.
	 */
	private void cloudsStudy() {
		if (sharedPreferences == null) {
			sharedPreferences = this.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
		}
		popBtn = (Button) findViewById(R.id.popBtn);
		popLocation = (TextView) findViewById(R.id.pop_location);
		popLocation.setOnClickListener(this);
		// The preference key is the device address with "cloud" appended; a device with no stored
		// entry reads as true.
		spfString = deviceModel.getAddr() + "cloud";
		cloudsStudy = sharedPreferences.getBoolean(spfString, true);

		// Popup x offset: screen width minus the background image width and a small margin
		Bitmap bitmap = BitmapFactory.decodeResource(IRFunDeviceMainActivity.this.getResources(),
		        R.drawable.zq_equipment_bg_1);
		DisplayMetrics dm;
		dm = getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		// Example: on a 1080-pixel-wide screen with a 300-pixel-wide decoded bitmap, popupX = 1080
		// - 300 - 10 = 770. The bitmap is needed only for its width, so it is recycled at once.
		popupX = screenWidth - bitmap.getWidth() - 10;
		bitmap.recycle();

		popBtn.setOnClickListener(this);

		// The null check keeps a second call from inflating another popup and re-registering its
		// buttons.
		if (popupWindow == null) {
			LayoutInflater inflater = (LayoutInflater) IRFunDeviceMainActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
			popLayout = inflater.inflate(R.layout.cloud_study_pop_window, null);

			brandSelectButton = (TextView) popLayout.findViewById(R.id.radio_brand_select);
			brandSelectButton.setOnClickListener(this);
			manualBtn = (TextView) popLayout.findViewById(R.id.radio_manual);
			manualBtn.setOnClickListener(this);

			popupWindow = new PopupWindow(popLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

			// An empty background drawable is set so that setOutsideTouchable can dismiss the
			// popup on older Android versions.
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
	 * Toggles the popup: it shows the popup when hidden and dismisses it when already showing.
	 */
	private void showPopWindown() {
		if (popupWindow != null) {
			if (!popupWindow.isShowing()) {
				int offsetY[] = { 0, 0 };
				// getLocationOnScreen fills {x, y}; only y is used, so the popup lines up
				// vertically with pop_location while x stays fixed at popupX.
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
		// Leaves manual learning: it clears the flag, swaps pop_location back to popBtn, hides the
		// notification, restores the device name as title and clears the button marking.
		case R.id.pop_location:
			learingModel = false;
			popBtn.setVisibility(View.VISIBLE);
			popLocation.setVisibility(View.INVISIBLE);
			popupWindow.dismiss();
			AnimationsUtils.hideNotification(linNotif);
			mainTitle.setText(deviceModel.getName());
			setAlpha(false);
			break;
		// Brand selection works only when the inherited isIrmote flag is set; otherwise it shows a
		// toast. The popup closes in either case, and the new intent carries deviceType plus all
		// of this activity's original extras under request code 1.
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
		// Enters manual learning: popBtn is removed from layout with GONE while pop_location
		// becomes visible as the exit control.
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
	 * Buttons are looked up in view1 and view2, not the activity, because they live in the pager
	 * pages; all 13 main-panel and 12 keypad controls get the same flag through the base class
	 * setAlpha.
	 */
	private void setAlpha(boolean b) {
		ImageButton power_on_btn = (ImageButton) view1.findViewById(R.id.power_on_btn);
		super.setAlpha(power_on_btn, b);
		ImageButton fun_cool_mode = (ImageButton) view1.findViewById(R.id.fun_cool_mode);
		super.setAlpha(fun_cool_mode, b);
		ImageButton fun_anion = (ImageButton) view1.findViewById(R.id.fun_anion);
		super.setAlpha(fun_anion, b);
		ImageButton fun_mode = (ImageButton) view1.findViewById(R.id.fun_mode);
		super.setAlpha(fun_mode, b);
		ImageButton fan_moving_btn = (ImageButton) view1.findViewById(R.id.fan_moving_btn);
		super.setAlpha(fan_moving_btn, b);
		ImageButton fun_sleep = (ImageButton) view1.findViewById(R.id.fun_sleep);
		super.setAlpha(fun_sleep, b);
		ImageButton public_light_btn = (ImageButton) view1.findViewById(R.id.public_light_btn);
		super.setAlpha(public_light_btn, b);
		ImageButton public_timing_btn = (ImageButton) view1.findViewById(R.id.public_timing_btn);
		super.setAlpha(public_timing_btn, b);
		ImageButton fun_wind_speed_a = (ImageButton) view1.findViewById(R.id.fun_wind_speed_a);
		super.setAlpha(fun_wind_speed_a, b);
		ImageButton public_wind_count_btn = (ImageButton) view1.findViewById(R.id.public_wind_count_btn);
		super.setAlpha(public_wind_count_btn, b);
		RadioButton fan_wind1_btn = (RadioButton) view1.findViewById(R.id.fan_wind1_btn);
		super.setAlpha(fan_wind1_btn, b);
		RadioButton fan_wind2_btn = (RadioButton) view1.findViewById(R.id.fan_wind2_btn);
		super.setAlpha(fan_wind2_btn, b);
		RadioButton fan_wind3_btn = (RadioButton) view1.findViewById(R.id.fan_wind3_btn);
		super.setAlpha(fan_wind3_btn, b);

		ImageButton number_1 = (ImageButton) view2.findViewById(R.id.number_1);
		super.setAlpha(number_1, b);
		ImageButton number_2 = (ImageButton) view2.findViewById(R.id.number_2);
		super.setAlpha(number_2, b);
		ImageButton number_3 = (ImageButton) view2.findViewById(R.id.number_3);
		super.setAlpha(number_3, b);
		ImageButton number_4 = (ImageButton) view2.findViewById(R.id.number_4);
		super.setAlpha(number_4, b);
		ImageButton number_5 = (ImageButton) view2.findViewById(R.id.number_5);
		super.setAlpha(number_5, b);
		ImageButton number_6 = (ImageButton) view2.findViewById(R.id.number_6);
		super.setAlpha(number_6, b);
		ImageButton number_7 = (ImageButton) view2.findViewById(R.id.number_7);
		super.setAlpha(number_7, b);
		ImageButton number_8 = (ImageButton) view2.findViewById(R.id.number_8);
		super.setAlpha(number_8, b);
		ImageButton number_9 = (ImageButton) view2.findViewById(R.id.number_9);
		super.setAlpha(number_9, b);
		ImageButton channel_prev_btn = (ImageButton) view2.findViewById(R.id.channel_prev_btn);
		super.setAlpha(channel_prev_btn, b);
		ImageButton number_0 = (ImageButton) view2.findViewById(R.id.number_0);
		super.setAlpha(number_0, b);
		ImageButton channel_next_btn = (ImageButton) view2.findViewById(R.id.channel_next_btn);
		super.setAlpha(channel_next_btn, b);
	}

	/**
	 * Maps a checked radio button to its pager page: main is 0 and keypad is 1.
	 */
	private OnCheckedChangeListener checkedChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.radio_tv_main:
				viewPager.setCurrentItem(0);
				break;
			case R.id.radio_tv_nums:
				viewPager.setCurrentItem(1);
				break;

			default:
				break;
			}
		}
	};

	// ViewPager滑动监听
	public class PageOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		/**
		 * Swiping clicks the matching radio button, which then passes through
		 * checkedChangeListener and sets the page already shown, so tab and page stay in step
		 * whichever one the user moves.
		 */
		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				radio_tv_main.performClick();
				break;
			case 1:
				radio_tv_nums.performClick();
				break;
			}
		}
	}
}

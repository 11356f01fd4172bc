/*
 * Controls one audible alarm device. onCreate reads the serialized Device and the gateway string
 * from the intent extras, builds the device through DeviceFactory and registers this activity as
 * its listener. Status polling runs only between onResume and onPause. Status callbacks are posted
 * with runOnUiThread before they update the on/off button, the signal icon, the offline
 * notification and the timer label. The switch button sends turnOn or turnOff based on the last
 * reported state, and a popup wheel picks a duration index that is sent with setAlarmTime. The
 * fields isOn, minute and mSelectedTimerIndex are shared by the callbacks, the click handler and
 * the popup.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.device.AudibleAlarm;
import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.response.AudibleAlarmStatus;
import com.ixdelor.ismartandroid2.utils.AnimationsUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.ixdelor.ismartandroid2.utils.InteractionUtils;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.widge.CustomButton;
import com.evsabex.ismartandroid2.ui.widget.wheel.AbstractWheelTextAdapter;
import com.evsabex.ismartandroid2.ui.widget.wheel.DefaultWheelChangedListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.DefaultWheelScrollListener;
import com.evsabex.ismartandroid2.ui.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

public class AudibleAlarmActivity extends BaseActivity implements
		View.OnClickListener, DeviceListener<AudibleAlarmStatus> {

	/**
	 * Built in onCreate and used by every lifecycle and click method, so it must exist before
	 * onResume starts status polling.
	 */
	private AudibleAlarm audibleAlarm;
	/**
	 * Last on/off state reported by onSuccess. It starts false, so the button shows the off images
	 * and the first tap sends turnOn until a status arrives.
	 */
	private boolean isOn = false;

	private LinearLayout notificationLy;
	private CustomButton audibleAlarmBtn;

	private ImageView imgSignal;
	private Device deviceModel;

	/**
	 * Minutes from the latest status report. A value of 0 maps to wheel index 0, which the adapter
	 * labels with the "forever" text.
	 */
	private int minute = 0;
	private TextView mTimerTV;
	private PopupWindow window;
	private TimerAdapter mTimerAdapter;
	/**
	 * Wheel position of the chosen duration. It equals the minute value, because the adapter list
	 * holds 0..60 at matching indexes.
	 */
	private int mSelectedTimerIndex = 0;
	private String  mGatewayMac;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.audible_alarm_layout);
		Bundle bundle = getIntent().getExtras();
		// The cast expects a Device stored under "deviceinfo"; bundle is null if the activity is
		// started without extras.
		deviceModel = (Device) bundle.getSerializable("deviceinfo");
		mGatewayMac = bundle.getString("gateway");

		// The cast expects DeviceFactory to return an AudibleAlarm for this model. The listener is
		// set here so that results from startStatus reach this activity.
		audibleAlarm = (AudibleAlarm) DeviceFactory.buildDevice(deviceModel,mGatewayMac);
		audibleAlarm.setListener(this);
		initView();

	}

	private void initView() {

        final ImageButton backImgBtn = (ImageButton) findViewById(R.id.backBtn);
        backImgBtn.setOnClickListener(this);
		imgSignal = (ImageView) findViewById(R.id.img_signal);

        TextView titleTextView = (TextView) findViewById(R.id.mainTitle);
        titleTextView.setText(deviceModel.getName());

		audibleAlarmBtn = (CustomButton) findViewById(R.id.socket_switch_btn_off);
		audibleAlarmBtn.setOnClickListener(this);

		Button timingBtn = (Button) findViewById(R.id.timing_Btn);
		timingBtn.setVisibility(View.INVISIBLE);
		mTimerTV = (TextView) findViewById(R.id.alarm_timer_tv);

		notificationLy = (LinearLayout) findViewById(R.id.notificationLayout);
		// Runs before the adapter exists, which is fine because changeStatus only touches
		// audibleAlarmBtn, already found above.
		changeStatus();
		mTimerAdapter = new TimerAdapter(this);

		// minute is still 0 here, so index 0 is chosen and the label starts with the "forever"
		// text until a status arrives.
		mSelectedTimerIndex = mTimerAdapter.getSelectNumberIndex(minute);
		mTimerTV.setText(mTimerAdapter.getItemText(mSelectedTimerIndex));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Polling is tied to visibility: it starts here and is stopped in onPause.
		audibleAlarm.startStatus();
	}

	@Override
	protected void onPause() {
		super.onPause();
		audibleAlarm.stopStatus();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
			case R.id.alarm_timer_layout:
				showTimerPopWindows();
				break;
		case R.id.socket_switch_btn_off:
			click();
			break;
		}
	}

	/**
	 * The command depends on isOn, which changes only when onSuccess reports the new state.
	 * Repeated taps before a reply therefore resend the same command.
	 */
	private void click() {
		if (isOn) {
			audibleAlarm.turnOff(0);
		} else {
			audibleAlarm.turnOn(0);
		}
		InteractionUtils.vibrator(AudibleAlarmActivity.this);
	}

	/**
	 * Picks the drawable pair for CustomButton that matches isOn.
	 */
	private void changeStatus() {
		if (isOn) {
			audibleAlarmBtn.setImageResource(R.drawable.zq_audible_alarm_btn_c,
					R.drawable.zq_audible_alarm_btn_d);
		} else {
			audibleAlarmBtn.setImageResource(R.drawable.zq_audible_alarm_btn_a,
					R.drawable.zq_audible_alarm_btn_b);
		}
	}

	@Override
	public void onSuccess(final AudibleAlarmStatus obj) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				isOn = obj.isOn();
				minute = obj.getMinute();
				GLog.i("    isOn:"+isOn+"   minute:"+minute);
				// Falls back to index 0 ("forever") when minute is outside 0..60; for example,
				// minute 90 shows "forever".
				mSelectedTimerIndex = mTimerAdapter.getSelectNumberIndex(minute);
				mTimerTV.setText(mTimerAdapter.getItemText(mSelectedTimerIndex));
				changeStatus();
				AnimationsUtils.hideNotification(notificationLy);
				imgSignal.setImageResource(ImageUtil.signalDrawble(obj
						.getSignal()));
			}
		});

	}

	@Override
	public void onFail(AudibleAlarmStatus obj) {
		final AudibleAlarmStatus rs = obj;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A failure whose func is 3 only shows the "failed" toast. Any other failure sets
				// the signal icon to strength 0 and shows the notification bar.
				if (rs.getFunc() == 3) {
					SystemUtil.toast(AudibleAlarmActivity.this,
							getString(R.string.failed), Toast.LENGTH_SHORT);
				} else {
					imgSignal.setImageResource(ImageUtil.signalDrawble(0));
					AnimationsUtils.showNotification(notificationLy);
				}

			}
		});

	}

	/**
	 * The popup is created once and reused. A popup that is already showing is dismissed, then
	 * fresh content is inflated on each call, so each new wheel starts at the current selection.
	 */
	private void showTimerPopWindows(){
		if(window == null){
			window = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.shape_bg));
			window.setAnimationStyle(R.style.popuStyle);
			window.setOutsideTouchable(true);
		}
		if(window != null && window.isShowing()){
			window.dismiss();
		}

		LayoutInflater inflater = (LayoutInflater) AudibleAlarmActivity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.popup_wheel_sigle, null);
		window.setContentView(contentView);

		final WheelView wheel = (WheelView) contentView.findViewById(R.id.wheel);
		wheel.setVisibleItems(5);
		wheel.setViewAdapter(mTimerAdapter);
		// The index is clamped to 0 before it is used for both the wheel and the adapter's
		// highlight.
		wheel.setCurrentItem((mSelectedTimerIndex < 0) ? 0 : mSelectedTimerIndex);
		mTimerAdapter.setCurrentIndex(mSelectedTimerIndex < 0 ? 0
				: mSelectedTimerIndex);
		// The listeners go on the freshly inflated wheel, so they do not pile up across openings.
		wheel.addScrollingListener(new DefaultWheelScrollListener(
				mTimerAdapter));
		wheel.addChangingListener(new DefaultWheelChangedListener(
				mTimerAdapter));

		Button btn = (Button) contentView.findViewById(R.id.save_btn);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The wheel index is sent as the alarm time. Index 15 shows "15" plus the minute
				// suffix and sends 15; index 0 sends 0 and shows "forever".
				mSelectedTimerIndex = wheel.getCurrentItem();
				mTimerTV.setText(mTimerAdapter.getItemText(mSelectedTimerIndex));
				window.dismiss();
				audibleAlarm.setAlarmTime(mSelectedTimerIndex);
			}
		});

		window.showAtLocation((View) findViewById(R.id.alarm_layout),
				Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Wheel adapter with 61 entries for 0..60, where each index equals its value. Index 0 is
	 * labelled "forever" instead of "0 min".
	 */
	private class TimerAdapter extends AbstractWheelTextAdapter {

		private Context mCtx;
		private List<Integer> numberList = new ArrayList<Integer>();

		protected TimerAdapter(Context context) {
			super(context, R.layout.item_wheel);
			initNumberList();
			setItemTextResource(R.id.tempValue);
			mCtx = context;
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			return super.getItem(index, convertView, parent);
		}

		@Override
		public int getItemsCount() {
			return numberList.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			if (index == 0) {
				return getString(R.string.forever);
			} else {
				return numberList.get(index).toString() + getString(R.string.min);
			}
		}

		/**
		 * Scans the whole list and keeps the last match; since the values are unique, that is the
		 * only match. It returns 0 when nothing matches.
		 */
		public int getSelectNumberIndex(int number) {
			int index = 0;
			for (int i = 0; i < numberList.size(); i++) {
				if (numberList.get(i) == number) {
					index = i;
				}
			}
			return index;
		}

		/**
		 * Fills the values 0 to 60 inclusive, 61 items, so getItemsCount returns 61.
		 */
		private void initNumberList() {
			for (int i = 0; i <= 60; i++) {
				numberList.add(i );
			}
		}

		
	}
}

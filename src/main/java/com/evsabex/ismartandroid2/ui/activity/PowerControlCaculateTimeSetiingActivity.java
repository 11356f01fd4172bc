/*
 * Edits one timer entry for a power control. It reads a weekday byte, an on/off status, a time in
 * seconds and a list position from the launching intent, shows them, and lets the user change
 * them. The hour and minute wheels report each move through onChanged into the hour and minus
 * fields. Weekday and status are edited in WeekChooseActivity and
 * PowerControlStatusChooseActivity, and their results come back through onActivityResult under
 * request codes 1 and 2. The edit button converts hour and minus with TimeUtil.getZeroZoneTime and
 * returns all four values, keeping the incoming position.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.TimeUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.widge.NumericWheelAdapter;
import com.evsabex.ismartandroid2.ui.widge.OnWheelChangedListener;
import com.evsabex.ismartandroid2.ui.widge.WheelView;

import java.util.Date;

public class PowerControlCaculateTimeSetiingActivity extends Activity implements
		View.OnClickListener, OnWheelChangedListener {
	private TextView weekChoose;
	/**
	 * Weekday byte passed to TimeUtil.getWeeklyInfo and to WeekChooseActivity; it defaults to 0xff
	 * when the extra is absent.
	 */
	private byte weekly;
	/**
	 * Holds 0x01, shown as open, or 0x02, shown as close; onCreate maps any other incoming value
	 * to 0x02.
	 */
	private byte status;
	/**
	 * Seconds value: onCreate multiplies it by 1000 to build a Date, and the edit button replaces
	 * it with the getZeroZoneTime result.
	 */
	private long time;
	private int hour;
	/**
	 * Selected minute, kept in step with the minute wheel by onChanged.
	 */
	private int minus;
	/**
	 * Echoed back unchanged in the result so the caller can match it to the entry that was edited.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_power_control_caculate_time_setiing);

		((RelativeLayout) findViewById(R.id.curtain_data_choose)).setOnClickListener(this);
		((RelativeLayout) findViewById(R.id.curtain_status_choose)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.backBtn)).setOnClickListener(this);
		((TextView) findViewById(R.id.title))
				.setText(R.string.timming_edit);
		((Button) findViewById(R.id.editBtn)).setOnClickListener(this);

		WheelView hours = (WheelView) findViewById(R.id.hour);
		// Hours run from 0 to 23, so a wheel index equals the hour, and setCurrentItem(hour) and
		// onChanged can use the value directly.
		hours.setAdapter(new NumericWheelAdapter(0, 23));
		hours.setLabel(getResources().getString(R.string.hours)
				.toString());
		hours.addChangingListener(this);

		WheelView mins = (WheelView) findViewById(R.id.mins);
		mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		mins.setLabel(getResources().getString(R.string.mins).toString());
		// Minutes wrap around, so scrolling past 59 continues at 00.
		mins.setCyclic(true);
		mins.addChangingListener(this);

		weekChoose = (TextView) findViewById(R.id.data_standard);

		Bundle bundle = this.getIntent().getExtras();
		weekly = bundle.getByte("weekly", (byte) 0xff);
		position = bundle.getInt("position", 1);

		status = bundle.getByte("status", (byte) 0x01);

		weekChoose.setText(TimeUtil.getWeeklyInfo(this,
				(byte) 0xff, weekly));
		time = bundle.getLong("time", 0);
		// Example: a time of 3600 becomes 3600000 ms, and getHours and getMinutes then read it in
		// the device's default time zone.
		Date date = new Date(time * 1000);
		hour = date.getHours();
		hours.setCurrentItem(hour);
		minus = date.getMinutes();
		mins.setCurrentItem(minus);

		TextView mTextView = (TextView) findViewById(R.id.status_standard);
		if (status == 0x01) {
			mTextView.setText(R.string.open_string);
		} else {
			// Normalizing here means the result carries 0x02 even if the caller passed some other
			// byte that is not 0x01.
			status = (byte) 0x02;
			mTextView.setText(R.string.close_string);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			this.finish();
			break;
		case R.id.curtain_data_choose:
			Intent intent = new Intent(this, WeekChooseActivity.class);
			intent.putExtra("weekly", weekly);
			startActivityForResult(intent, 1);
			break;
		case R.id.curtain_status_choose:
			Intent intent3 = new Intent(this,
					PowerControlStatusChooseActivity.class);
			intent3.putExtra("status", status);
			startActivityForResult(intent3, 2);
			break;
		case R.id.editBtn:
			// The wheel values are converted only when saving; wheel moves before this only update
			// hour and minus.
			time = TimeUtil.getZeroZoneTime(hour, minus);
			Bundle bundle = new Bundle();
			bundle.putByte("weekly", weekly);
			bundle.putByte("status", status);
			bundle.putLong("time", time);
			bundle.putInt("position", position);

			Intent intent2 = new Intent();
			intent2.putExtras(bundle);
			setResult(Activity.RESULT_OK, intent2);
			this.finish();
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (1 == requestCode && Activity.RESULT_OK == resultCode) {
			// Falls back to 0 if the chooser returned no weekly extra.
			weekly = data.getByteExtra("weekly", (byte) 0);
			weekChoose.setText(TimeUtil.getWeeklyInfo(this, (byte) 0xff,
					weekly));
		}
		if (2 == requestCode && Activity.RESULT_OK == resultCode) {
			Bundle bundle = data.getExtras();
			status = bundle.getByte("status");
			TextView mTextView = (TextView) findViewById(R.id.status_standard);
			if (status == (byte) 0x01) {
				mTextView.setText(R.string.open_string);
			} else {
				mTextView.setText(R.string.close_string);
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Both wheels share this listener, so the view id tells which field to update; newValue is
		// the wheel index, which equals the hour or minute because both adapters start at 0.
		switch (wheel.getId()) {
		case R.id.hour:
			hour = newValue;
			GLog.v("LZP", "hour:" + hour);
			break;
		case R.id.mins:
			minus = newValue;
			GLog.v("LZP", "minus:" + minus);
			break;
		}

	}
}

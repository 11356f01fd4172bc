/*
 * Lists the timer slots an outlet gateway reports and lets the user edit or toggle each one.
 * onCreate builds the device from the "deviceinfo" and "gateway" extras and registers this
 * activity as its listener, and onResume/onPause start and stop the device's periodic query.
 * Replies come in through onSuccess/onFail, which switch to the UI thread. A reply with function
 * byte 0x54 replaces timeArr, refreshes MyAdapter, and on the first such reply also calls syncTime
 * once. Row taps open the setting screen with request code 1, and onActivityResult writes the
 * result into timeArr and sends that slot, while row switches send their slot directly.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.OutletGateway;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.response.GatewayResponse;
import com.ixdelor.ismartandroid2.utils.AnimationsUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.TimeUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.widge.Switch;

import java.util.Date;

public class OutletGatewayTimmingActivity extends BaseActivity implements DeviceListener<GatewayResponse>
{
	private static final String TAG = "OutletGatewayTimmingActivity";
	private ListView listView;
	private LinearLayout notificationLy;
	private ImageView loadingImg;
	/**
	 * Makes repeated onFail calls show the failure banner only once; onSuccess clears it so a
	 * later failure shows the banner again.
	 */
	private boolean isShowNotification = false;
	/**
	 * Null until the first 0x54 reply, so getCount returns 0 and the list stays empty until then.
	 */
	private GatewayResponse.AlertTime[] timeArr;
	private OutletGateway device;
	private Device deviceModel;
	/**
	 * Set after the first syncTime so the clock is synced once per activity instance, not on every
	 * poll reply.
	 */
	private boolean isSync;
	private MyAdapter adapter;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_power_control_caculate_time);
		deviceModel=(Device) getIntent().getExtras().getSerializable(
				"deviceinfo");
		loadingImg = ((ImageView) findViewById(R.id.progress_loading));
		Animation loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.loading);
		loadingAnimation.setInterpolator(new LinearInterpolator());
		this.loadingImg.setAnimation(loadingAnimation);

		this.notificationLy = ((LinearLayout) findViewById(R.id.notificationLayout));

		TextView textView = (TextView) findViewById(R.id.title);
		textView.setText(R.string.timing);
		Button editBtn = (Button) findViewById(R.id.editBtn);
		editBtn.setVisibility(View.INVISIBLE);
		listView = (ListView) findViewById(R.id.listView);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);

		((ImageButton) findViewById(R.id.backBtn))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						OutletGatewayTimmingActivity.this.finish();
					}
				});
		device = (OutletGateway) DeviceFactory.buildDevice(deviceModel,
				getIntent().getExtras().getString("gateway"));
		// The listener is registered before onResume starts the query timer, so the first reply
		// already reaches onSuccess/onFail.
		device.setListener(this);
	}

	protected void onPause()
	{
		super.onPause();
		// Polling stops while the screen is hidden and restarts in onResume.
		device.stopQueryTimer();
	}

	protected void onResume()
	{
		super.onResume();
		device.startQueryTimer();
	}

	protected void onDestroy()
	{
		super.onDestroy();
		if (device != null)
		{
			device.stopQueryTimer();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the one used in MyAdapter.onClick; any other request or a
		// cancelled result leaves timeArr unchanged.
		if ((requestCode == 1) && (resultCode == RESULT_OK))
		{
			Bundle extras = data.getExtras();
			// These defaults apply only when the extra is missing: weekly -1, status 1, the
			// current time in seconds, and position 1.
			byte weekly = extras.getByte("weekly", (byte) -1);
			byte status = extras.getByte("status", (byte) 1);
			long utcSec = extras.getLong("time",
					System.currentTimeMillis() / 1000L);
			int position = extras.getInt("position", 1);

			// The slot is changed in place and sent as is; the list redraws it only when adapter
			// is next notified, which happens in onSuccess.
			timeArr[position].setSetStatus(status);
			timeArr[position].setUTCSec(utcSec);
			timeArr[position].setWeek(weekly);
            if(device != null){
				device.setSecondarySwitchTimer(timeArr[position]);
			}
		}
	}

	@Override
	public void onSuccess(GatewayResponse response) {
		GLog.i(TAG, "======onSuccess");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Replies with any other function byte are ignored here, so the spinner and banner
				// stay as they were.
				if (response.getFunc() == (byte) 0x54) {
					AnimationsUtils.hideNotification(notificationLy);
					loadingImg.clearAnimation();
					loadingImg.setVisibility(View.GONE);
					timeArr = response.getTimerArr();
					adapter.notifyDataSetChanged();
					isShowNotification = false;
					if (!isSync) {
						device.syncTime();
						isSync = true;
					}

				}

			}
		});
	}

	@Override
	public void onFail(GatewayResponse response) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A failure leaves timeArr alone, so the list keeps showing the last values it
				// read.
				if (!isShowNotification) {
					AnimationsUtils
							.showNotification(notificationLy, -1, 0, true);
					isShowNotification = true;
					loadingImg.clearAnimation();
					loadingImg.setVisibility(View.GONE);
				}

			}
		});
	}

	/**
	 * Reads the outer timeArr directly and also handles row taps and switch changes, finding the
	 * slot through the row position stored in each view's tag.
	 */
	private class  MyAdapter extends BaseAdapter implements View.OnClickListener,Switch.OnCheckedChangeListener
	{

		public class ViewHolder
		{
			private RelativeLayout mainViewItem;
			private TextView time;
			private TextView timeWeek;
			private Switch mySwitch;
			private TextView status;
		}

		@Override
		public int getCount() {
			if(timeArr != null)
				return  timeArr.length;
			else
				return 0;
		}

		@Override
		public Object getItem(int i) {
			return timeArr[i];
		}

		@Override
		public long getItemId(int i) {
			// Every row reports id 0; rows are identified by the position tags set in getView.
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder holder = null;
			View itemView = view;
			if(view == null)
			{
				holder = new ViewHolder();
				LayoutInflater inflater = LayoutInflater.from(OutletGatewayTimmingActivity.this);
				itemView = inflater.inflate(R.layout.power_control_time_item, null);
				holder.mainViewItem = (RelativeLayout) itemView.findViewById(R.id.time_one_view);
				holder.time = (TextView) itemView.findViewById(R.id.time_one);
				holder.timeWeek = (TextView) itemView.findViewById(R.id.time_one_week);
				holder.mySwitch = (Switch) itemView.findViewById(R.id.vibratorBtnpress_over);
				holder.status = (TextView) itemView.findViewById(R.id.open_or_close);
				itemView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) itemView.getTag();
			}

			// A status of 1 shows the open text; any other value shows the close text.
			if(timeArr[i].getSetStatus() == 1)
			{
				holder.status.setText(R.string.powercontrol_open_power);
			}
			else
			{
				holder.status.setText(R.string.powercontrol_close_power);
			}

			// Tags and listeners are set again on every bind, so a recycled row points at its
			// current position, not at the position it was first drawn for.
			holder.mainViewItem.setTag(i);
			holder.mainViewItem.setOnClickListener(this);
			holder.mySwitch.setTag(i);
			holder.mySwitch.setOnCheckedChangeListener(this);

			long lonDate = timeArr[i].getUTCSec();
			// The seconds are multiplied by 1000 to get milliseconds, and getHours/getMinutes use
			// the default time zone; 7 h and 5 min are padded to "07:05".
			Date date = new Date(lonDate * 1000l);
			String hourStr = (date.getHours() > 9 ? "" : "0") + date.getHours();
			String minStr = (date.getMinutes() > 9 ? "" : "0") + date.getMinutes();
			holder.time.setText(hourStr + ":" + minStr);
			holder.timeWeek.setText(TimeUtil.getWeeklyInfo(OutletGatewayTimmingActivity.this, timeArr[i].getRepeatFlag(), timeArr[i].getWeek()));
			// Any nonzero repeat flag shows the switch as on.
			boolean checkFalg = timeArr[i].getRepeatFlag() == 0 ? false : true;
			holder.mySwitch.setChecked(checkFalg);
			return itemView;
		}

		@Override
		public void onClick(View view) {
			int pos = (Integer) view.getTag();
			GLog.v("LZP", "onClick:" + pos);
			Intent intent = new Intent(OutletGatewayTimmingActivity.this, PowerControlCaculateTimeSetiingActivity.class);
			Bundle bundle = new Bundle();
			bundle.putByte("weekly", timeArr[pos].getWeek());
			bundle.putLong("time",  timeArr[pos].getUTCSec());
			bundle.putByte("status", timeArr[pos].getSetStatus());
			bundle.putInt("position", pos);

			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
		}

		@Override
		public void onCheckedChanged(Switch switchView, boolean isChecked) {

			int pos = (Integer) switchView.getTag();
			GLog.v("LZP", "onClick:"+pos);
			if(isChecked)
			{
				// On enable, a positive week value gives repeat flag -1 and anything else gives 1;
				// the byte comparison is signed, so a week byte with its top bit set counts as not
				// positive. Off sets 0.
				if(timeArr[pos].getWeek() > 0)
				{
					timeArr[pos].setRepeatFlag((byte)-1);
				}
				else
				{
					timeArr[pos].setRepeatFlag((byte)1);
				}

			}
			else
			{
				timeArr[pos].setRepeatFlag((byte)0);
			}

			if(device != null){
				// The whole slot is sent, so the week, time and status already held in timeArr go
				// with the new repeat flag.
				device.setSecondarySwitchTimer(timeArr[pos]);
			}
		}
	}
}

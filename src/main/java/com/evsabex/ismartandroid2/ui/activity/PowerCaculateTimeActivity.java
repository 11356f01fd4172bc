/*
 * Lists a power-control device's timer entries, lets the user switch each entry's repetition or
 * edit it on a settings screen, and sends every change to the device with setTimer. onCreate
 * builds the device from the "deviceinfo" and "gateway" extras and registers this activity as its
 * listener. onResume starts querying and onPause stops it, so the device is polled only while the
 * screen is visible. onSuccess replaces timeArr and refreshes the list; the adapter reads timeArr
 * directly. Edits change the entries of that shared array in place before they are sent.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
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
import com.ixdelor.ismartandroid2.device.PowerControlCaculator;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.response.PowerControlCaculatorAlertTime;
import com.ixdelor.ismartandroid2.response.PowerControlCaculatorGroupStatus;
import com.ixdelor.ismartandroid2.utils.AnimationsUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.TimeUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.widge.Switch;

import java.util.Date;

public class PowerCaculateTimeActivity extends BaseActivity implements DeviceListener<PowerControlCaculatorGroupStatus> {
	private PowerControlCaculator device;
	private Device deviceModel;
	/**
	 * Null until the first onSuccess, which is why getCount falls back to 0 and the list starts
	 * empty.
	 */
	private PowerControlCaculatorAlertTime[] timeArr;
	private ListView listView;
	private MyAdapter adapter;
	private ImageView loadingImg;
	/**
	 * Lets onFail show the notification only once per run of failures; onSuccess clears it again.
	 */
	private boolean isShowNotification=false;
	private LinearLayout notificationLy;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_power_control_caculate_time);
		Bundle bundle = getIntent().getExtras();
		deviceModel = (Device) bundle.getSerializable("deviceinfo");
		
		loadingImg=(ImageView) findViewById(R.id.progress_loading);
		// The spinner rotates at a constant rate until a reply arrives; both onSuccess and onFail
		// stop and hide it.
		Animation rotateAnimation= AnimationUtils.loadAnimation(this, R.anim.loading);
		LinearInterpolator  lin = new LinearInterpolator();//设置动画匀速运动
		rotateAnimation.setInterpolator(lin);
		loadingImg.setAnimation(rotateAnimation);
		notificationLy=(LinearLayout) findViewById(R.id.notificationLayout);
		
		
		((TextView)findViewById(R.id.title)).setText(R.string.timing);
		
		((Button) findViewById(R.id.editBtn)).setVisibility(View.INVISIBLE);
		
		listView=(ListView) findViewById(R.id.listView);
		adapter=new MyAdapter();
		listView.setAdapter(adapter);
		
		((ImageButton) findViewById(R.id.backBtn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				PowerCaculateTimeActivity.this.finish();
			}
		});
	
		
		// The same extras bundle supplies the gateway address that DeviceFactory uses to reach the
		// device.
		device = (PowerControlCaculator) DeviceFactory.buildDevice(deviceModel, getIntent().getExtras().getString("gateway"));
		device.setListener(this);
	}

	protected void onResume() {
		super.onResume();
		if (device != null) {
			device.startQuery(1);
		}
	}

	protected void onPause() {
		super.onPause();
		if (device != null) {
			device.stopQuery();
		}
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 1 matches the startActivityForResult call in the adapter's onClick.
		case 1:

			switch (resultCode) {
			case Activity.RESULT_OK:
				Bundle bundle = data.getExtras();
				// Each missing extra falls back to a default: weekly -1, status 1, the current
				// time in seconds, and position 1. The position indexes timeArr, which is non-null
				// here because the row that was clicked came from it.
				byte weekly = bundle.getByte("weekly", (byte) -1);
				byte status = bundle.getByte("status", (byte) 1);
				long time = bundle.getLong("time", System.currentTimeMillis() / 1000);
				int position = bundle.getInt("position", 1);
				
				// The entry is changed in place and the adapter is not notified here, so the row
				// shows the new values when the list next redraws, for example after the next
				// onSuccess.
				timeArr[position].setSetStatus(status);
				timeArr[position].setUTCSec(time);
				timeArr[position].setWeek(weekly);
				
				sendOpenCMD(timeArr[position]);
				break;
			}
		}
	}
	
	
	/**
	 * Does nothing when the device could not be built.
	 */
	private void sendOpenCMD(PowerControlCaculatorAlertTime tempTime) {
		if (device != null) {
			device.setTimer(tempTime);
		}
	}

	/**
	 * One adapter instance is the click and switch listener for every row; the row index travels
	 * in each view's tag.
	 */
	private class MyAdapter extends BaseAdapter implements android.view.View.OnClickListener,Switch.OnCheckedChangeListener {

		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			// A new row view is inflated only when there is none to recycle; otherwise its cached
			// holder is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(PowerCaculateTimeActivity.this).inflate(R.layout.power_control_time_item, null);
				holder.mainViewItem = (RelativeLayout) convertView.findViewById(R.id.time_one_view);
				holder.time = (TextView) convertView.findViewById(R.id.time_one);
				holder.timeWeek = (TextView) convertView.findViewById(R.id.time_one_week);
				holder.mySwitch = (Switch) convertView.findViewById(R.id.vibratorBtnpress_over);
				holder.status=(TextView)convertView.findViewById(R.id.open_or_close);
				
				convertView.setTag(holder);
			}else{
				holder = ((ViewHolder) convertView.getTag());
			}
			// Only a status of 1 shows the power-on label; any other value shows power-off.
			byte status=timeArr[position].getSetStatus();
			if(status==1){
				holder.status.setText(R.string.powercontrol_open_power);
			}else{
				holder.status.setText(R.string.powercontrol_close_power);
			}
			
			// Tags and listeners are reset on every bind because a recycled view may now stand for
			// a different position.
			holder.mainViewItem.setTag(position);
			holder.mainViewItem.setOnClickListener(this);
			holder.mySwitch.setTag(position);
			holder.mySwitch.setOnCheckedChangeListener(this);
			
			// The device time is in seconds, so it is scaled to milliseconds for Date. It is shown
			// in the default time zone as zero-padded hours and minutes, for example 9 h 5 min →
			// "09:05".
			long temp=timeArr[position].getUTCSec();
			Date date=new Date(temp*1000);
			String hour=(date.getHours()>9?"":"0")+date.getHours();
			String minuts=(date.getMinutes()>9?"":"0")+date.getMinutes();
			
			holder.time.setText(hour + ":" + minuts+"");
			holder.timeWeek.setText(TimeUtil.getWeeklyInfo(PowerCaculateTimeActivity.this, timeArr[position].getRepeatFlag(), timeArr[position].getWeek()));
			// The switch is on for any nonzero repeat flag.
			holder.mySwitch.setChecked(timeArr[position].getRepeatFlag()==0?false:true);
			return convertView;
		}

		public class ViewHolder {
			private RelativeLayout mainViewItem;
			private TextView timeWeek;
			private Switch mySwitch;
			private TextView time;
			private TextView status;
		}

		public int getCount() {
			if(timeArr!=null){
				return timeArr.length;
			}else{
				return 0;
			}
		}

		public Object getItem(int position) {
			return timeArr[position];
		}

		public long getItemId(int position) {
			return 0;
		}

		@Override
		public void onClick(View v) {
			// The current values go to the settings screen under the same keys that
			// onActivityResult reads back.
			int position=(Integer)v.getTag();
			GLog.v("LZP", "onClick:"+position);
			Intent intent=new Intent(PowerCaculateTimeActivity.this,PowerControlCaculateTimeSetiingActivity.class);
			Bundle bundle=new Bundle();
			bundle.putByte("weekly", timeArr[position].getWeek());
			bundle.putLong("time", timeArr[position].getUTCSec());
			bundle.putByte("status", timeArr[position].getSetStatus());
			bundle.putInt("position", position);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
			
		}

		@Override
		public void onCheckedChanged(Switch buttonView, boolean isChecked) {
			int position=(Integer)buttonView.getTag();
			GLog.v("LZP", "onClick:"+position);
			// Turning the switch on sets the repeat flag to -1 when the week byte is positive and
			// to 0x01 otherwise; turning it off sets 0x00. For example, week 0x05 gives -1 and
			// week 0 gives 0x01. Because the week byte is signed, a value with its top bit set
			// counts as negative and gives 0x01.
			if(isChecked){
				if(timeArr[position].getWeek()>0){
					timeArr[position].setRepeatFlag((byte) -1);
				}else{
					timeArr[position].setRepeatFlag((byte) 0x01);
				}
				
			}else{
				timeArr[position].setRepeatFlag((byte) 0x00);
			}
			sendOpenCMD(timeArr[position]);
		}

	}

	@Override
	public void onSuccess(final PowerControlCaculatorGroupStatus obj) {
		// The views and timeArr are changed only inside runOnUiThread, on the same thread that
		// draws the list.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AnimationsUtils.hideNotification(notificationLy);
				loadingImg.clearAnimation();
				loadingImg.setVisibility(View.GONE);
				timeArr=obj.getAlertTimeArray();
				adapter.notifyDataSetChanged();
				isShowNotification=false;
				
				
			}
		});
		
	}

	@Override
	public void onFail(PowerControlCaculatorGroupStatus obj) {
		runOnUiThread(new Runnable() {		
			@Override
			public void run() {
				// Repeated failures leave the notification as it is until an onSuccess resets the
				// flag.
				if(!isShowNotification){
					AnimationsUtils.showNotification(notificationLy, -1.0f, (float)0.0, true);
					isShowNotification=true;
					loadingImg.clearAnimation();
					loadingImg.setVisibility(View.GONE);
				}
			}
		});
	}
}

/*
 * Shows and controls one lamp holder device, taken from the launching intent's "deviceinfo" and
 * "gateway" extras. onCreate builds a LampHolder sender through DeviceFactory and registers this
 * activity as its listener. Status updates are started in onResume and stopped in onPause. Each
 * status reaches onSuccess or onFail, is moved onto the UI thread and goes to dataDencoder, which
 * stores the open and close timer offsets, shows or hides the offline bar and repaints the control
 * area. Tapping the control area toggles power, and the timing button turns the stored offsets
 * into clock times and opens OutletTiMingActivity.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.LampHolder;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.response.LampHolderStatus;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.ixdelor.ismartandroid2.utils.InteractionUtils;
import com.ixdelor.ismartandroid2.utils.TimeUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.widge.CustomeImageView;

import java.util.Calendar;
import java.util.Date;

public class LampHolderActivity extends BaseActivity implements View.OnClickListener,DeviceListener<LampHolderStatus>{
	
	private Button btnTiming;
	
	private Device deviceModel;
	private String mGatewayMac;
	private LampHolder deviceSend;
	
	private ImageButton imbBack;
	private CustomeImageView imgBg;
	private TextView textTitle;
	private ImageView imgSignal;
	
	private LinearLayout closePowerLy;
	private LinearLayout openPowerLy;
	private LinearLayout linNotif; 
	private LinearLayout linControl;
	private TextView closePowerText;
	private TextView openPowerText;
	private String openTime;
	private String closeTime;
	/**
	 * Timer offsets in seconds from now, as reported by the device, where -1 means no timer is
	 * set; intToTime and updateTimingHint both read them this way.
	 */
	private int startTime = -1,stopTime = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lamp_holder_activity);
		Bundle bundle = this.getIntent().getExtras();
		// The intent must carry a Device here; its name becomes the title and it is the model the
		// sender is built from below.
		deviceModel = (Device) bundle.getSerializable("deviceinfo");
		
		textTitle = (TextView)findViewById(R.id.mainTitle);
		imgSignal = (ImageView)findViewById(R.id.img_signal);
		imbBack = (ImageButton)findViewById(R.id.backBtn);
		btnTiming = (Button)findViewById(R.id.timing_Btn);
		linNotif = (LinearLayout) findViewById(R.id.notificationLayout);
		linControl = (LinearLayout) findViewById(R.id.lin_control);
		imgBg = (CustomeImageView) findViewById(R.id.imgBg);
		
		textTitle.setText(deviceModel.getName());

		imbBack.setOnClickListener(this);
		btnTiming.setOnClickListener(this);
		linControl.setOnClickListener(this);
		
		imgBg.setImageResource(R.drawable.lampholder_layout_bg,R.drawable.lampholder_layout_bg);
		openPowerLy = (LinearLayout) findViewById(R.id.open_power_layout);
		openPowerLy.setOnClickListener(this);
		
		closePowerLy = (LinearLayout) findViewById(R.id.close_power_layout);
		closePowerLy.setOnClickListener(this);
		
		openPowerText = (TextView) findViewById(R.id.open_power_text);
		closePowerText = (TextView) findViewById(R.id.close_power_text);
		
		
		mGatewayMac = bundle.getString("gateway");
		// The factory result is cast to LampHolder, so the Device passed must be one the factory
		// builds as a lamp holder; the listener is attached right after so status results reach
		// onSuccess and onFail.
		deviceSend = (LampHolder) DeviceFactory.buildDevice(deviceModel,mGatewayMac);
		
		deviceSend.setListener(this);
		 
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.timing_Btn:
		{
			// An offset of -1 becomes null, and the isOpen and isClose flags below come from that
			// null check. For example, startTime 3600 read at 14:20 gives "15:20" and isOpen true.
			String starttime = intToTime(startTime);
			String stoptime = intToTime(stopTime);
			Intent intent = new Intent(this,OutletTiMingActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("isOpen", starttime != null);
			bundle.putBoolean("isClose", stoptime != null);
			bundle.putString("starttime", starttime);
			bundle.putString("closetime", stoptime);
			bundle.putSerializable("deviceinfo", deviceModel);
			bundle.putString("gateway", mGatewayMac);
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
			break;
		}
		case R.id.lin_control:
			InteractionUtils.vibrator(LampHolderActivity.this);
			// Which command is sent depends on the sender's own isON() state, not on any field of
			// this activity.
			if(deviceSend.isON()){
				deviceSend.turnOff(0);
			}else{
				deviceSend.turnOn(0);
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		deviceSend.cancleTimer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with stopStatus in onPause, so status is requested only while this screen is
		// resumed.
		deviceSend.startStatus();
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		deviceSend.stopStatus();
	}
	
	/**
	 * Adds the offset in seconds to the current time and formats it as "HH:mm"; any negative
	 * offset gives null. Example: cycle 90 read at 08:00:30 gives "08:02".
	 */
	private String intToTime(int cycle){
		if(cycle<0){
			return null;
		}
		long nowTime = Calendar.getInstance().getTimeInMillis();
		long applicableTime = cycle * 1000;
		return TimeUtil.formatDate(parseDate(nowTime + applicableTime), "HH:mm");
		
	}

	/**
	 * On success, each offset is kept only when its matching state flag is true and is otherwise
	 * set to -1. On failure both are cleared and the notification bar slides in. In both cases the
	 * hint rows are refreshed and the control area turns light grey (230) when on and darker grey
	 * (142) when off.
	 */
	private void dataDencoder(LampHolderStatus s,boolean success) {
		if(success){
			if(s.getOpenstate()){
				startTime = s.getOpenTime();
			}else{
				startTime = -1;
			}
			if(s.getClosestate()){
				stopTime = s.getCloseTime();
			}else{
				stopTime = -1;
			}
			
			hideNotification();
		}else{
			// Translates from -1 to 0 of the bar's own height, so it slides down into place from
			// above.
			showNotification(-1,0,true);
			startTime = -1;
			stopTime = -1;
		}
		updateTimingHint(startTime,stopTime);
		
		if (deviceSend.isON()) {
			linControl.setBackgroundColor(Color.rgb(230, 230, 230));
		} else {
			linControl.setBackgroundColor(Color.rgb(142, 142, 142));
		}
	}
	
	/**
	 * Moves the bar vertically from froms to tos, in multiples of its own height, and then sets
	 * its final visibility. The early returns make a repeated show or hide do nothing, so repeated
	 * failures do not restart the animation.
	 */
	private void showNotification(float froms,float tos,boolean isshow){
		if(isshow&&linNotif.getVisibility()==View.VISIBLE)return;
		if(!isshow&&linNotif.getVisibility()==View.GONE)return;
		TranslateAnimation mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,  
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, froms,  
                Animation.RELATIVE_TO_SELF, tos);  
        mShowAction.setDuration(1000);  
        mShowAction.initialize(2, 2, 30, 30); 
        linNotif.startAnimation(mShowAction);
		if(isshow){
			linNotif.setVisibility(View.VISIBLE);
		}else{
			linNotif.setVisibility(View.GONE);
		}
	}
	
	private void hideNotification(){
		if(linNotif.getVisibility()==View.VISIBLE){
			// Slides from 0 to -1, which moves the bar up by its own height before it is set to
			// GONE.
			showNotification(0,-1,false);
		}
	}

	/**
	 * Each offset other than -1 is added to the current time and shown as "HH:mm" followed by the
	 * open or close string, and its row is hidden otherwise. Only -1 counts as unset here, while
	 * intToTime treats any negative value as unset.
	 */
	private void updateTimingHint(int start,int stop){
		long nowtime = Calendar.getInstance().getTimeInMillis();
		if (start != -1) {
			long t = start * 1000;
			openTime = TimeUtil.formatDate(parseDate(nowtime + t), "HH:mm");
			openPowerLy.setVisibility(View.VISIBLE);
			openPowerText.setText(openTime + getResources().getString(R.string.open_outlet));
		} else {
			openPowerLy.setVisibility(View.GONE);
		}
		
		if (stop != -1) {
			// Going through the decimal string gives the same value as widening stop * 1000
			// directly, as the start branch does.
			long t = Long.valueOf(Integer.toString(stop * 1000));
			closeTime = TimeUtil.formatDate(parseDate(nowtime + t), "HH:mm");
			closePowerLy.setVisibility(View.VISIBLE);
			closePowerText.setText(closeTime+ getResources().getString(R.string.close_outlet));
		} else {
			closePowerLy.setVisibility(View.GONE);
		}
	}
	
	public Date parseDate(Long millseconds) {
		Date date = new Date();
		date.setTime(millseconds);
		return date;
	}

	@Override
	public void onSuccess(final LampHolderStatus s) {
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				dataDencoder(s,true);
				imgSignal.setImageResource(ImageUtil.signalDrawble(s.getSignal()));
			}
			
		});
	}

	@Override
	public void onFail(final LampHolderStatus s) {
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				dataDencoder(s,false);
				imgSignal.setImageResource(ImageUtil.signalDrawble(0));
			}
			
		});
	}

	
}

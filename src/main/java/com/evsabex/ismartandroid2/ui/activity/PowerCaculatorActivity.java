/*
 * Shows the main control screen of a power-metering socket: its on/off state, five alarm icons,
 * voltage, power, and current and total energy. It also opens the timer and alarm-supervision
 * screens and sends the on/off and clear-energy commands. onCreate reads the device model and a
 * gateway address, falling back to the room's gateway when the extra is absent, then builds the
 * device and registers this activity as its listener. onResume starts status updates and onPause
 * stops them. Each successful reply for this device's MAC is drawn by reloadData. The reply can
 * also trigger a time sync. deviceStatus keeps the last reported power state so the power button
 * knows which command to send.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.PowerControlCaculator;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.response.PowerControlCaculatorGroupStatus;
import com.ixdelor.ismartandroid2.response.PowerControlCaculatorStatus;
import com.ixdelor.ismartandroid2.utils.AnimationsUtils;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.widge.CustomButton;

import java.math.BigDecimal;

/**
 * Power control Caculator activities
 */
public class PowerCaculatorActivity extends BaseActivity implements View.OnClickListener,DeviceListener<PowerControlCaculatorGroupStatus> {

	/**
	 * Read from the "deviceinfo" extra and passed unchanged to the timer and supervision screens.
	 */
	private Device deviceModel;

	private PowerControlCaculator device;

	private ImageButton backBtn;
	private Button editBtn;
	
	private CustomButton powerBtn;
	
	private TextView voltage_number;
	private TextView  power_number;
	private TextView  current_use;
	private TextView  use_all;

	private ImageView over_voltage;
	private ImageView less_voltage;
	private ImageView heavy_voltage;
	private ImageView light_voltage;
	private ImageView unuseless;

	// 1 = on, 2 = off
	private int deviceStatus = 2;
	
	private ImageView imgSignal;
	private LinearLayout notificationLy;
	private boolean isShowNotification = false;
	private ImageView alertImg;
	/**
	 * Stays null when neither the extra nor the room's gateway supplies an address; it is still
	 * passed to DeviceFactory and to the child screens.
	 */
	private String mGwMac;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_power_control_caculator);
		Bundle bundle = this.getIntent().getExtras();
		deviceModel = (Device) bundle.getSerializable("deviceinfo");
		((TextView)findViewById(R.id.title)).setText(deviceModel.getName());
		// Must run before the two setText calls below, because it is what assigns current_use and
		// use_all.
		setListener();
		// Both energy readings show zero plus the unit until the first status arrives.
		current_use.setText("0"+getResources().getString(R.string.elec_energy));
		use_all.setText("0"+getResources().getString(R.string.elec_energy));
		
		mGwMac=getIntent().getExtras().getString("gateway");
		// The gateway address is optional in the extras; the room's gateway is looked up only when
		// it is missing.
		if(mGwMac == null) {
			GatewayInfo gw = RoomManager.getInstance(this).getRoomById(deviceModel.getRoomId()).getGateway(this);
			if (gw != null)
				mGwMac=gw.getDeviceInfo().getAddr();
		}
		device = (PowerControlCaculator) DeviceFactory.buildDevice(deviceModel,mGwMac);
		device.setListener(this);
	}

	private void setListener() {
		notificationLy=(LinearLayout) findViewById(R.id.notificationLayout);
		imgSignal=(ImageView) findViewById(R.id.img_signal);
		backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		
		editBtn = (Button) findViewById(R.id.timing_Btn);
		editBtn.setText(R.string.timing);
		editBtn.setOnClickListener(this);
		
		powerBtn= (CustomButton) findViewById(R.id.power_btn);
		powerBtn.setOnClickListener(this);
		
		alertImg=(ImageView) findViewById(R.id.alert);
		
		over_voltage = (ImageView) findViewById(R.id.over_voltage);
		over_voltage.setOnClickListener(this);
		
		less_voltage =(ImageView) findViewById(R.id.less_voltage);
		less_voltage.setOnClickListener(this);
		
		heavy_voltage = (ImageView) findViewById(R.id.heavy_voltage);
		heavy_voltage.setOnClickListener(this);
		
		light_voltage = (ImageView) findViewById(R.id.light_voltage);
		light_voltage.setOnClickListener(this);
		
		unuseless = (ImageView) findViewById(R.id.unuseless);
		unuseless.setOnClickListener(this);
		
		voltage_number = (TextView) findViewById(R.id.voltage_number);
		power_number= (TextView) findViewById(R.id.power_number);
		current_use= (TextView) findViewById(R.id.current_use);
		use_all= (TextView) findViewById(R.id.use_all);
		
		
		TextView clean=(TextView) findViewById(R.id.clearn);
		clean.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (device != null) {
			// Status updates run only between onResume and onPause.
			device.startStatus();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (device != null) {
			device.stopStatus();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backBtn:
			this.finish();
		break;
		case R.id.power_btn:
			if(device!=null){
				// deviceStatus is 2 both when the device reports off and before any report, so
				// pressing the button before the first status sends turnON(true).
				if(deviceStatus == 2){
					device.turnON(true);
				}else {
					device.turnON(false);
				}
			}
			break;
		// All five alarm icons open the same supervision screen with the same extras.
		case R.id.over_voltage:
		case R.id.less_voltage:
		case R.id.heavy_voltage:
		case R.id.light_voltage:
		case R.id.unuseless:
			Intent  intent=new Intent(PowerCaculatorActivity.this,PowerElecSupeviseActivity.class);
			Bundle bundle=new Bundle();
			bundle.putSerializable("deviceinfo", deviceModel);
			bundle.putString("gateway", mGwMac);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.timing_Btn:
			Intent  intent1=new Intent(PowerCaculatorActivity.this,PowerCaculateTimeActivity.class);
			Bundle bundle1=new Bundle();
			bundle1.putSerializable("deviceinfo", deviceModel);
			bundle1.putString("gateway", mGwMac);
			intent1.putExtras(bundle1);
			startActivity(intent1);
			break;
		case R.id.clearn:
			if(device!=null){
				// The label drops to zero at once; the next status then shows whatever the device
				// reports.
				current_use.setText("0"+getResources().getString(R.string.elec_energy));
				device.clearPowerHasUsed();
			}
			break;
		}
	
	}
	/**
	 * Redraws every reading from one status, and also updates deviceStatus, which onClick uses to
	 * pick the on/off command.
	 */
	private void reloadData(PowerControlCaculatorStatus status) {
		
		// Only a value of 1 counts as on; anything else is treated as off.
		if(status.getDeviceStatu() == 1){
			deviceStatus = 1;
			powerBtn.setImageResource(R.drawable.zq_socket_switch_btn_c,R.drawable.zq_socket_switch_btn_d);
		}else{
			deviceStatus = 2;
			powerBtn.setImageResource(R.drawable.zq_socket_switch_btn_a,R.drawable.zq_socket_switch_btn_b);
		}
		
		// Bit 0 of the alert status controls whether the alert image is visible.
		alertImg.setVisibility((status.getDeviceAlertStatus()&0X01)==0X01?View.VISIBLE:View.INVISIBLE);
		
		
		// Each alarm uses its low two bits: 0 or 1 shows the normal icon, 2 and 3 each show their
		// own icon. For example, 0x06 & 0x03 = 2 selects the second icon. The same pattern repeats
		// for the four alarms below.
		if((status.getOverVolAlarm() & 0X03)>1){
			if((status.getOverVolAlarm() & 0X03)==0x02){
				over_voltage.setImageResource(R.drawable.icon2_03);
			}else if((status.getOverVolAlarm() & 0X03)==0x03){
				over_voltage.setImageResource(R.drawable.icon3_03);
			}
		}else{
			over_voltage.setImageResource(R.drawable.icon1_07);
		}
		
		if((status.getUnderVolAlarm() & 0X03)>1){
			if((status.getUnderVolAlarm() & 0X03)==0x02){
				less_voltage.setImageResource(R.drawable.icon2_06);
			}else if((status.getUnderVolAlarm() & 0X03)==0x03){
				less_voltage.setImageResource(R.drawable.icon3_06);
			}
		}else{
			less_voltage.setImageResource(R.drawable.icon1_10);
		}
		
		if((status.getOverLoadAlarm() & 0X03)>1){
			if((status.getOverLoadAlarm() & 0X03)==0x02){
				heavy_voltage.setImageResource(R.drawable.icon2_08);
			}else if((status.getOverLoadAlarm() & 0X03)==0x03){
				heavy_voltage.setImageResource(R.drawable.icon3_08);
			}
		}else{
			heavy_voltage.setImageResource(R.drawable.icon1_12);
		}
		
		
		if((status.getUnderLoadAlarm() & 0X03)>1){
			if((status.getUnderLoadAlarm() & 0X03)==0x02){
				light_voltage.setImageResource(R.drawable.icon2_10);
			}else if((status.getUnderLoadAlarm() & 0X03)==0x03){
				light_voltage.setImageResource(R.drawable.icon3_10);
			}
		}else{
			light_voltage.setImageResource(R.drawable.icon1_14);
		}
		
		
		if((status.getLoadLoseAlarm() & 0X03)>1){
			if((status.getLoadLoseAlarm() & 0X03)==0x02){
				unuseless.setImageResource(R.drawable.icon2_12);
			}else if((status.getLoadLoseAlarm() & 0X03)==0x03){
				unuseless.setImageResource(R.drawable.icon3_12);
			}
		}else{
			unuseless.setImageResource(R.drawable.icon1_16);
		}
		
		// Voltage arrives in thousandths. It is divided by 1000, rounded half-up to one decimal,
		// and then truncated to an int, so 220560 → 220.56 → 220.6 → "220V".
		BigDecimal bg=new BigDecimal((float)(status.getVolVal()/1000.0d));
		int tem=bg.setScale(1,BigDecimal.ROUND_HALF_UP).intValue();
		voltage_number.setText((tem+"")+"V");
		
		// Readings above 10000 are shown as a whole number and smaller ones keep one decimal. For
		// example, 12345 → 12.3 → "12W", while 5678 → "5.7W".
		if(status.getPowerVal() > 10000){
			BigDecimal bg1=new BigDecimal((float)(status.getPowerVal()/1000.0d));
			int tem1=bg1.setScale(1,BigDecimal.ROUND_HALF_UP).intValue();
			power_number.setText((tem1+"")+"W");
		}else{
			BigDecimal bg1=new BigDecimal((float)(status.getPowerVal()/1000.0d));
			float tem1=bg1.setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
			power_number.setText((tem1+"")+"W");
		}
		
		
		// Both energy values are scaled by 1000 and rounded half-up to one decimal before the unit
		// string is appended, for example 1250 → "1.3".
		BigDecimal bg2=new BigDecimal((float)(status.getEnergyVal()/1000.0d));
		float tem2=bg2.setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
		current_use.setText(tem2+getResources().getString(R.string.elec_energy));

		BigDecimal bg3=new BigDecimal((float)(status.getTotalEnergy()/1000.0d));
		float tem3=bg3.setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
		use_all.setText(tem3+getResources().getString(R.string.elec_energy));
	}

	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// A back key release finishes the screen and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSuccess(final PowerControlCaculatorGroupStatus obj) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AnimationsUtils.hideNotification(notificationLy);
				//网关返回的状态
				if(obj.getMac().equalsIgnoreCase(deviceModel.getAddr())) {
					imgSignal.setImageResource(ImageUtil.signalDrawble(obj.getSignal()));
					isShowNotification=false;
					PowerControlCaculatorStatus status=obj.getGeneralStatus();
					if (status != null) {
						reloadData(status);
						// A time sync is requested on every matching status that reports it has
						// not yet been synced.
						if(!status.hasSynTime()){
							device.synTime();
						}
					}
				}
				
			}
		});
		
		
	}

	@Override
	public void onFail(PowerControlCaculatorGroupStatus obj) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (!isShowNotification) {
					AnimationsUtils.showNotification(notificationLy, -1.0f, (float) 0.0, true);
					isShowNotification = true;
				}
				// Every failure sets the signal icon to level 0, even when the notification is
				// already showing.
				imgSignal.setImageResource(ImageUtil.signalDrawble(0));
			}
		});
		
	}

}

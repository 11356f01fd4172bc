/*
 * Sends match and unmatch packets for one of four slots of a multi-channel ceiling lamp. Each slot
 * button fills the shared eight-byte packet with an 'S','P' header, a slot code, two address bytes
 * and a checksum. It then starts a sender thread that, once a second while flag stays true, sends
 * the packet once for a match button or five times for a dismatch button. The overlay's back
 * button, the title back button and onDestroy clear flag, which ends every running loop at its
 * next check.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.device.CellingLampMulti;
import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.tutk.Logger.Glog;

public class CellingLampMatchActivity extends BaseActivity implements View.OnClickListener{
	
	iSmartApplication isapp;
	CellingLampMulti mDev;
	private Device deviceModel;
	private String gwMac;
	/**
	 * Packet shared by the UI thread, which rewrites it on each click, and the sender threads,
	 * which read it; byte 2 holds the slot code, bytes 5 and 6 the address, byte 7 the checksum.
	 */
	byte[] byteArr = new byte[8];
	private TextView textView;
	/**
	 * Number of copies each pass of the sender loop sends: 1 for a match button, 5 for a dismatch
	 * button, 0 once stopped.
	 */
	int times;
	/**
	 * Keeps the sender loop running; each click sets it, and the back buttons, unknown views and
	 * onDestroy clear it.
	 */
	private boolean flag = false;
	private Button buttonOneMatch, buttonOneDisMatch, buttonSecondMatch, buttonSecondDisMatch,buttonThirdMatch,buttonThirdDisMatch,buttonFourMatch,buttonFourDismatch;
	private View view;
	private FrameLayout celling_lamp_match_framelayout;
	private String address;
	/**
	 * Waits one second before each burst, so a flag cleared during the wait stops the loop before
	 * another send. Exceptions from sleep or sendData are swallowed and the loop carries on.
	 */
	Runnable runSend= new Runnable() {
		
		@Override
		public void run() {
			Glog.V("LZP", "Start Send");
			while (flag) {
				try {
					Thread.sleep(1000);
					for (int i = 0; i < times; i++) {
						Glog.V("LZP", "i:"+i+" byteArr:"+byteArr[2]);
						mDev.sendData(byteArr);
					}
				} catch (Exception e) {
				}

			}
			Glog.V("LZP", "Stop Send");
		}
	};

	@Override
	public void onCreate(Bundle b){
		super.onCreate(b);
		setContentView(R.layout.activity_celling_lamp_match);
		isapp = (iSmartApplication) getApplication();
		
		Bundle bundle = getIntent().getExtras();
		
		// The device model and gateway MAC come from the launching intent; without the deviceinfo
		// extra the toString call below throws.
		deviceModel = (Device) bundle.getSerializable("deviceinfo");
		gwMac = bundle.getString("gateway");
		
		Glog.V("LZP", "devicesInfo:"+deviceModel.toString());
		
		address = deviceModel.getAddr();
		celling_lamp_match_framelayout = (FrameLayout) findViewById(R.id.celling_lamp_match_framelayout);
		// The overlay panel is inflated once, hidden and laid over the frame layout; slot buttons
		// show it and its own back button hides it again.
		view = LayoutInflater.from(this).inflate(
				R.layout.celling_lamp_framelayout_part, null, false);
		Button button = (Button) view.findViewById(R.id.back);
		button.setOnClickListener(this);
		view.setVisibility(View.GONE);
		celling_lamp_match_framelayout.addView(view);
		
		
		buttonOneMatch = (Button) findViewById(R.id.firtst_button);
		buttonOneDisMatch = (Button) findViewById(R.id.dismatch_firtst_button);
		buttonSecondMatch = (Button) findViewById(R.id.second_button);
		buttonSecondDisMatch = (Button) findViewById(R.id.dismatch_second_button);
		buttonThirdMatch = (Button) findViewById(R.id.third_button);
		buttonThirdDisMatch = (Button) findViewById(R.id.dismatch_third_button);
		buttonFourMatch = (Button) findViewById(R.id.four_button);
		buttonFourDismatch = (Button) findViewById(R.id.dismatch_four_button);
		
		
		buttonOneMatch.setOnClickListener(this);
		buttonOneDisMatch.setOnClickListener(this);
		buttonSecondMatch.setOnClickListener(this);
		buttonSecondDisMatch.setOnClickListener(this);
		buttonThirdMatch.setOnClickListener(this);
		buttonThirdDisMatch.setOnClickListener(this);
		buttonFourMatch.setOnClickListener(this);
		buttonFourDismatch.setOnClickListener(this);
		
		ImageButton button2 = (ImageButton)findViewById(R.id.backBtn);
		button2.setOnClickListener(this);
		// The factory result is cast to CellingLampMulti, so the device model must build that type
		// or the cast throws.
		mDev = (CellingLampMulti)DeviceFactory.buildDevice(deviceModel, gwMac);
	}
	@Override
	public void onPause(){
		super.onPause();
		// Stops the device's status work when the activity leaves the foreground; sender threads
		// are left running here.
		mDev.stopStatus();
	}
	@Override
	public void onDestroy(){
		// Clearing flag and times ends any sender loop at its next check.
		flag = false;
		times = 0;
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		// flag is set before the switch so every slot button starts a live loop; the back and
		// default branches clear it again.
		flag = true;
		byteArr[0] = (byte)'S';
		byteArr[1] = (byte)'P';
		
		switch (view.getId()) {
		case R.id.back:
			times = 0;
			flag = false;
			this.view.setVisibility(View.GONE);
			// Returns before the packet is rebuilt or a thread is started, so byteArr keeps its
			// last contents.
			return;
		case R.id.backBtn:
			flag = false;
			times = 0;
			finish();
			break;
		case R.id.firtst_button:
			this.view.setVisibility(View.VISIBLE);
			times = 1;
			byteArr[2] = 0x28;
			break;
		case R.id.dismatch_firtst_button:
			// Dismatch uses the same slot code as match and differs only in sending five copies
			// per pass.
			times = 5;
			byteArr[2] = 0x28;
			this.view.setVisibility(View.VISIBLE);
			break;
		case R.id.second_button:
			times = 1;
			byteArr[2] = 0x2d;
			this.view.setVisibility(View.VISIBLE);
			break;
		case R.id.dismatch_second_button:
			times = 5;
			byteArr[2] = 0x2d;
			this.view.setVisibility(View.VISIBLE);
			break;
		case R.id.third_button:
			times = 1;
			byteArr[2] = 0x27;
			this.view.setVisibility(View.VISIBLE);
			break;
		case R.id.dismatch_third_button:
			times = 5;
			byteArr[2] = 0x27;
			this.view.setVisibility(View.VISIBLE);
			break;
		case R.id.four_button:
			times = 1;
			byteArr[2] = 0x22;
			this.view.setVisibility(View.VISIBLE);
			break;
		case R.id.dismatch_four_button:
			times = 5;
			byteArr[2] = 0x22;
			this.view.setVisibility(View.VISIBLE);
			break;
		default:
			flag = false;
			times = 0;
			break;
		}
		byteArr[3] = 0;
		byteArr[4] = 0;
		
		// Only the first two bytes of the converted address go into the packet.
		byte[] addTemp = ConvertUtils.boxAddrStringToByteArray(address);
		Log.v("LZP", "addTemp:" + addTemp[0] + " " + addTemp[1]);
		byteArr[5] = Byte.valueOf(addTemp[0]);
		// The checksum below adds the seven bytes as ints and the cast keeps the low eight bits,
		// so a sum of 300 becomes 44.
		byteArr[6] = Byte.valueOf(addTemp[1]);
		
		// checksum: sum of the first seven bytes
		byteArr[7] = (byte) (byteArr[0] + byteArr[1] + byteArr[2] + byteArr[3] + byteArr[4] + byteArr[5] + byteArr[6]);
		
		GLog.v("LZP", "Short Click byteArr:"+byteArr[2]);
		// Each click starts another thread running the same runSend, and all of them read the one
		// shared packet and flag.
		new Thread(runSend).start();
	}


}

/*
 * Controls a door machine. onCreate builds an OpenDoorMachine from the device and gateway extras
 * and registers this activity as its listener. Status polling runs only while the activity is
 * resumed. The radio buttons send open or close commands, and open chooses between a plain open
 * and an auto-closing open based on a boolean stored under "ISCHECK" in the private "isAutoClose"
 * preferences, which the checkbox row toggles. Status callbacks update the signal icon, and for
 * operation or query replies they also update the door image and radio selection on the UI thread.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.OpenDoorMachine;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.response.OpenDoorMachineStatus;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.evsabex.ismartandroid2.R;

public class DoorMachineActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,View.OnClickListener,DeviceListener<OpenDoorMachineStatus> {
	private static final String TAG = "DoorMachineActivity";
	private ImageView mImgSignal;
	private RadioButton mCloseDoor;
	private RadioButton mOpenDoor;
	private ImageView mIV_Door;
	private ImageView mCheckBox;
	private LinearLayout mll_cb;
	private Device mDevice ;
	private String mGw;
	private OpenDoorMachine mOpenDoorMachine;
	private int state;
	/**
	 * Cached copy of the "ISCHECK" preference. onCreate reads it to draw the checkbox, and each
	 * click reads it again.
	 */
	boolean flag = false;

	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_door_machine);
		Intent intent = getIntent();
		mDevice = (Device) intent.getSerializableExtra("deviceinfo");
		mGw = intent.getStringExtra("gateway");
		// The factory builds the device object from the device and gateway pair. The cast requires
		// the factory to return an OpenDoorMachine for this device.
		mOpenDoorMachine = (OpenDoorMachine) DeviceFactory.buildDevice(mDevice,mGw);
		mOpenDoorMachine.setListener(this);

		sp = getSharedPreferences("isAutoClose", Context.MODE_PRIVATE);
		flag = sp.getBoolean("ISCHECK", false);
		initView();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Polling stops in onPause and restarts in onResume, so status callbacks only arrive while
		// the screen is in the foreground.
		mOpenDoorMachine.stopStatus();
	}
	@Override
	protected void onResume() {
		super.onResume();
		mOpenDoorMachine.startStatus();
	}

	private void initView() {
		View mTiming_Btn = findViewById(R.id.timing_Btn);
		mTiming_Btn.setVisibility(View.INVISIBLE);
		TextView mMainTitle = (TextView) findViewById(R.id.mainTitle);
		mMainTitle.setText(mDevice.getName());
		mImgSignal = (ImageView) findViewById(R.id.img_signal);
		mIV_Door = (ImageView) findViewById(R.id.IV_Door);
		mCloseDoor = (RadioButton) findViewById(R.id.radio_close);
		mCloseDoor.setOnCheckedChangeListener(this);
		mOpenDoor = (RadioButton) findViewById(R.id.radio_open);
		mOpenDoor.setOnCheckedChangeListener(this);
		
		mCheckBox = (ImageView) findViewById(R.id.checkBox);
		mCheckBox.setOnClickListener(this);
		mll_cb = (LinearLayout) findViewById(R.id.ll_cb);
		mll_cb.setOnClickListener(this);
		
		// Only the checked state is drawn here; when unchecked, the layout's default image stays.
		if(flag){
			mCheckBox.setImageResource(R.drawable.door_machine_cb_check);
		}

		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The isPressed check skips changes made by setChecked in the status callbacks, so showing
		// a reported state never sends a command back to the device.
		if(isChecked&&buttonView.isPressed()){
			switch (buttonView.getId()) {
				case R.id.radio_close:
					mOpenDoorMachine.turnOff(0);
					GLog.i("mt", " 关门:");
					break;
			}

			if(buttonView.getId()==R.id.radio_open){
				GLog.i("mt", " 开门TrueOrFalse:"+sp.getBoolean("ISCHECK", false));
				// The preference is read fresh rather than from flag, so the latest checkbox
				// choice decides between a plain open and an auto-closing open.
				if(!sp.getBoolean("ISCHECK", false)){
					mOpenDoorMachine.turnOn(0);
					GLog.i("mt", " 开门:"+flag);
				}else if(sp.getBoolean("ISCHECK", false)){
					mOpenDoorMachine.turnOnAutoClose();
					GLog.i("mt", " 开门并自动关门:"+flag);
				}
			}
		}
	}
	

	@Override   
	public void onClick(View v) {
		GLog.i("mt", "oclick");
		// Reloaded before toggling so the new value is always the opposite of what is stored.
		flag = sp.getBoolean("ISCHECK", false);
		switch (v.getId()){

			case R.id.backBtn:
				finish();
				break;

			case R.id.ll_cb:
			case R.id.checkBox:

				// Tapping either the checkbox or its row flips the stored value. commit writes it
				// synchronously, and setImageResource(0) clears the check image.
				if(flag){
					mCheckBox.setImageResource(0);
					sp.edit().putBoolean("ISCHECK", false).commit();
					GLog.i("mt", " state:"+flag);
				}else{
					mCheckBox.setImageResource(R.drawable.door_machine_cb_check);
					sp.edit().putBoolean("ISCHECK", true).commit();
					GLog.i("mt", " state:"+flag);
				}
				break;
		}

	}
	

	@Override
	public void onSuccess(final OpenDoorMachineStatus openDoorMachineStatus) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The signal icon is updated on every successful reply, whatever kind of reply it
				// is.
				mImgSignal.setImageResource(ImageUtil.signalDrawble(openDoorMachineStatus.getSignal()));
			}
		});
		GLog.i("mt", "查询返回：成功：" + " openDoorMachineStatus.getDoorStatus()" + openDoorMachineStatus.getDoorStatus()+
				"查询还是操作:openDoorMachineStatus.getFunc() "+openDoorMachineStatus.getFunc());
        // Operation replies set the door state directly: 1 shows open and 2 shows closed. Any
        // other value leaves the door image and radios unchanged.
        switch (openDoorMachineStatus.getFunc()) {
            case 1:
                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        mIV_Door.setImageResource(R.drawable.door_machine_open);
                        mOpenDoor.setChecked(true);
                        mCloseDoor.setChecked(false);
                        GLog.i("mt", "操作返回：开状态");
                    }
                });
                break;
            case 2:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mIV_Door.setImageResource(R.drawable.door_machine_close);
                        mCloseDoor.setChecked(true);
                        mOpenDoor.setChecked(false);
                        GLog.i("mt", "操作返回：关状态");
                    }
                });
                break;
        }
		
		GLog.i("mt","查询还是操作："+openDoorMachineStatus.getFunc());
		// A value of -2 marks a query reply, whose open or closed state is taken from isOn(0).
		if (openDoorMachineStatus.getFunc() == -2) { //查询
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (openDoorMachineStatus.isOn(0)) {
						mIV_Door.setImageResource(R.drawable.door_machine_open);
						mOpenDoor.setChecked(true);
						mCloseDoor.setChecked(false);
						GLog.i("mt", "查询返回：开状态");
					}else{
						mIV_Door.setImageResource(R.drawable.door_machine_close);
						mCloseDoor.setChecked(true);
						mOpenDoor.setChecked(false);
						GLog.i("mt", "查询返回：关状态");
					}
				}
			});
			
		}
	}

	  
	@Override   
	public void onFail(OpenDoorMachineStatus deviceStatus) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// On failure, the signal icon shows the level-0 drawable.
				mImgSignal.setImageResource(ImageUtil.signalDrawble(0));
			}
		});
		// A func of 0x0FE only produces a log line; no other failure changes the door view.
		if (deviceStatus.getFunc() == 0x0FE) {//查询
			GLog.i("mt","查询返回：失败");
		}
	}
}

/*
 * Controls a single ceiling lamp by sending eight-byte packets through the device built in
 * onCreate. Taps on the two arc widgets map the touched point's tag through warmArr or whiteArr to
 * a level code, which sendCMD sends. Holding one of the six function buttons past 800 ms makes the
 * send thread repeat a long-press packet, which it asks the UI thread to build through mHandle.
 * irbtnClickListener builds single command packets from a view tag. A popup offers match and
 * dismatch, which start runSend to repeat a fixed command once or five times per second until the
 * overlay's back button or onPause clears flag.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.device.CellingLamp;
import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.widge.RadianSelfPointDownView;
import com.evsabex.ismartandroid2.ui.widge.RadianSelfPointView;
import com.tutk.Logger.Glog;

public class CellingLampSingleActivity extends BaseActivity implements
		View.OnTouchListener, View.OnLongClickListener, View.OnClickListener {
	private iSmartApplication isapp;
	private RadianSelfPointView warmTouch;
	private Button buttonNight, buttonTime, buttonOn, buttonOff, whiteButton,
			yellowButton;
	private RadianSelfPointDownView whiteTouch;
	private byte[] byteArr, warmArr, whiteArr;
	private Device deviceModel;
	private CellingLamp mDev;
	/**
	 * Volatile because the send thread polls it; ACTION_DOWN sets it, and ACTION_UP, ACTION_CANCEL
	 * and onPause clear it.
	 */
	private volatile boolean longPressSendFlag = false;
	/**
	 * The latest long-press thread; a new press interrupts it before starting another.
	 */
	private Thread sendThread;
	private View view;
	private FrameLayout celling_lamp_match_framelayout;
	private String address;
	/**
	 * flag keeps runSend looping, and times is the number of copies it sends per pass.
	 */
	private boolean flag = false;
	private int times = 0;
	private TextView cancleMatch, match;
	private Button popBtn;
	private TextView popLocation;
	private PopupWindow popupWindow;
	/**
	 * Horizontal screen position of the popup, fixed in onCreate.
	 */
	private int popupX;
	private View popLayout;
	/**
	 * Time of the last ACTION_DOWN, compared with timeUp to tell a tap under 800 ms from a hold.
	 */
	long timePress = 0L;
	long timeUp = 0L;
	/**
	 * The button being held; mHandle reads it on the UI thread to build the long-press packet.
	 */
	private View currentPressView;
	private static final String TAG = "CellingLampSingleActivity";

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.activity_celling_lamp_single);
		isapp = (iSmartApplication) getApplication();
		Bundle bundle = getIntent().getExtras();
		deviceModel = (Device) bundle.getSerializable("deviceinfo");
		address = deviceModel.getAddr();
		Glog.V("LZP", address);
		((TextView) findViewById(R.id.title)).setText(deviceModel.getName());
		// Thirty warm-arc codes indexed by the touched point's tag, falling from 0x33 to 0x16.
		warmArr = new byte[] { 0x33, 0x32, 0x31, 0x30, 0x2f 
				, 0x2e, 0x2d, 0x2c, 0x2b, 0x2a,
				0x29, 0x28, 0x27, 0x26, 0x25, 0x24, 0x23, 0x22, 0x21, 0x20,
				0x1f, 0x1e, 0x1d, 0x1c, 0x1b, 0x1a, 0x19, 0x18, 0x17, 0x16 };
		// Thirty-one white-arc codes indexed the same way; tags past the end fall back to the last
		// entry.
		whiteArr = new byte[] { 0x36, 0x37, 0x38, 0x39, 0x3a, 0x3b, 0x3c, 0x3d,
				0x3e, 0x3f, 0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07,
				0x08, 0x09, 0x0a, 0x0b, 0x0c, 0x0d, 0x0e, 0x0f, 0x10, 0x11,
				0x12, 0x13, 0x14 };
		setListener();
		celling_lamp_match_framelayout = (FrameLayout) findViewById(R.id.celling_lamp_match_framelayout);
		view = LayoutInflater.from(this).inflate(
				R.layout.celling_lamp_framelayout_part, null, false);
		Button button = (Button) view.findViewById(R.id.back);
		button.setOnClickListener(this);
		view.setVisibility(View.GONE);
		celling_lamp_match_framelayout.addView(view);
		
		popLocation = (TextView) findViewById(R.id.pop_location);
		popBtn = (Button) findViewById(R.id.popBtn);
		popBtn.setOnClickListener(this);
		
		Bitmap bmp=BitmapFactory.decodeResource(getResources(), R.drawable.zq_equipment_bg_1);
		// Puts the popup's left edge the bitmap's width plus 10 pixels in from the right screen
		// edge; on a 1080-pixel screen with a 300-pixel bitmap that gives 770.
		popupX = getResources().getDisplayMetrics().widthPixels-bmp.getWidth()-10;
		if (popupWindow == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 引入窗口配置文件
			popLayout = inflater.inflate(R.layout.cloud_study_pop_window, null);
			cancleMatch = (TextView) popLayout
					.findViewById(R.id.radio_brand_select);
			// The first option gets the match_button text and the second the dismatch_button text;
			// onClick makes radio_brand_select send one copy per pass and radio_manual five.
			cancleMatch.setText(R.string.match_button);
			match = (TextView) popLayout.findViewById(R.id.radio_manual);
			match.setText(R.string.dismatch_button);
			cancleMatch.setOnClickListener(this);
			match.setOnClickListener(this);
			// The true argument makes the popup focusable, so it takes touches while shown.
			popupWindow = new PopupWindow(popLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			// 需要设置一下此参数，点击外边可消失
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setAnimationStyle(R.style.scaleStyle);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
				}
			});
		}
		String gateway = bundle.getString("gateway");
		GLog.i(TAG, "gateway:"+gateway);
		// Cast to CellingLamp, so the device model must build that type; every send path goes
		// through mDev.
		mDev = (CellingLamp) DeviceFactory.buildDevice(deviceModel,gateway);
	}

	/**
	 * Toggles the popup: shows it at popupX, level with popLocation's on-screen top, or dismisses
	 * it if it is already showing.
	 */
	private void showPopWindown() {
		if (popupWindow != null) {
			if (!popupWindow.isShowing()) {
				int location[] = new int[2];
				popLocation.getLocationOnScreen(location);
				popupWindow.showAtLocation(popLocation, Gravity.NO_GRAVITY,
						popupX, location[1]);
			} else {
				popupWindow.dismiss();
			}
		}
	}

	@Override
	public void onPause() {
		// Clearing these flags stops runSend and the send thread at their next loop check.
		times = 0;
		flag = false;
		super.onPause();
		longPressSendFlag = false;
	}

	private void setListener() {
		warmTouch = (RadianSelfPointView) findViewById(R.id.circularTouch);
		warmTouch.setOnListener(new RadianSelfPointView.OnListener() {
			@Override
			public boolean OnLongClickListener(View v) {
				return false;
			}

			@Override
			public void OnClickListener(View v) {
				GLog.v("LZP", "view:" + v.getTag().toString());
				// The tag is parsed as a byte and used as an index; tags at or past the array
				// length are clamped to the last code. So tag 35 sends warmArr[29] (0x16) and tag
				// 3 sends warmArr[3] (0x30).
				byte temp = Byte.valueOf(v.getTag().toString());
				if (temp >= warmArr.length) {
					sendCMD(warmArr[warmArr.length - 1]);
				} else {
					sendCMD(warmArr[temp]);
				}
			}
		});
		whiteTouch = (RadianSelfPointDownView) findViewById(R.id.circularTouch_down);
		whiteTouch.setOnListener(new com.evsabex.ismartandroid2.ui.widge.RadianSelfPointDownView.OnListener() {

			@Override
			public boolean OnLongClickListener(View v) {
				return false;
			}

			@Override
			public void OnClickListener(View v) {
				GLog.v("LZP", "view:" + v.getTag().toString());
				// Same clamping for the 31 white codes: tag 40 sends whiteArr[30] (0x14).
				byte temp = Byte.valueOf(v.getTag().toString());
				if (temp >= whiteArr.length) {
					sendCMD(whiteArr[whiteArr.length - 1]);
				} else {
					sendCMD(whiteArr[temp]);
				}
			}
		});
		buttonNight = (Button) findViewById(R.id.button_night);
		// Each function button gets both listeners: onTouch handles timing and sending, and
		// onLongClick only consumes the system long click.
		buttonNight.setOnTouchListener(this);
		buttonNight.setOnLongClickListener(this);
		buttonTime = (Button) findViewById(R.id.button_clock);
		buttonTime.setOnTouchListener(this);
		buttonTime.setOnLongClickListener(this);
		buttonOn = (Button) findViewById(R.id.button_on);
		buttonOn.setOnTouchListener(this);
		buttonOn.setOnLongClickListener(this);
		buttonOff = (Button) findViewById(R.id.button_off);
		buttonOff.setOnTouchListener(this);
		buttonOff.setOnLongClickListener(this);
		whiteButton = (Button) findViewById(R.id.white_color);
		whiteButton.setOnTouchListener(this);
		whiteButton.setOnLongClickListener(this);
		yellowButton = (Button) findViewById(R.id.yellow_color);
		yellowButton.setOnTouchListener(this);
		yellowButton.setOnLongClickListener(this);
		ImageButton button2 = (ImageButton) findViewById(R.id.backBtn);
		button2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Builds an 'S','M' packet with the level code in byte 4, zeros in bytes 2 and 3, the first
	 * two address bytes, and the low eight bits of the sum of bytes 0 to 6. It then sends the
	 * packet at once on the calling thread.
	 */
	private void sendCMD(byte cmdByte) {
		byte[] dataCMD = new byte[8];
		dataCMD[0] = (byte) 'S';
		dataCMD[1] = (byte) 'M';
		dataCMD[2] = 0;
		dataCMD[3] = 0;
		dataCMD[4] = cmdByte;
		byte[] addTemp = ConvertUtils.boxAddrStringToByteArray(address);
		Log.v("LZP", "addTemp:" + addTemp[0] + " " + addTemp[1]);
		dataCMD[5] = Byte.valueOf(addTemp[0]);
		dataCMD[6] = Byte.valueOf(addTemp[1]);
		// checksum: sum of the first seven bytes
		dataCMD[7] = (byte) (dataCMD[0] + dataCMD[1] + dataCMD[2] + dataCMD[3]
				+ dataCMD[4] + dataCMD[5] + dataCMD[6]);
		GLog.v("LZP", "Short Click byteArr:" + dataCMD[2]);
		GLog.v("LZP", "Short Click byteArr:" + dataCMD[4]);
		mDev.sendData(dataCMD);
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		// Only the six function buttons are handled; any other view gets false so its normal touch
		// handling runs.
		if (v.getId() != R.id.button_night && v.getId() != R.id.button_clock
				&& v.getId() != R.id.button_off && v.getId() != R.id.button_on
				&& v.getId() != R.id.white_color
				&& v.getId() != R.id.yellow_color) {
			return false;
		}
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			timePress = System.currentTimeMillis();
			longPressSendFlag = true;
			currentPressView = v;
			// Interrupting the previous thread makes its sleep throw, so only the newest thread
			// keeps sending.
			if (sendThread != null) {
				sendThread.interrupt();
			}
			// The shared send runnable waits 800 ms before its loop, matching the tap threshold
			// below.
			sendThread = new Thread(send);
			sendThread.start();
			break;
		case MotionEvent.ACTION_UP:
			timeUp = System.currentTimeMillis();
			GLog.v("LZP", "timeUp :" + (timeUp - timePress) + "timePress:"
					+ timePress);
			// A release before 800 ms counts as a tap and performs the view's click. The send
			// thread is then still sleeping and finds longPressSendFlag false, so it sends
			// nothing. Any later release just stops the repeating.
			if (timeUp - timePress < 800) {
				v.performClick();
				longPressSendFlag= false;
			} else {
				longPressSendFlag= false;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			longPressSendFlag = false;
			break;
		}
		// Returning false lets the button continue its own touch processing, including long-click
		// detection.
		return false;
	}

	/**
	 * Builds and sends one 'S','M' packet from the view's integer tag, 100 to 105, and highlights
	 * the matching control; any other tag sends a packet with byte 2 left at zero.
	 */
	public void irbtnClickListener(View view) {
		GLog.v("LZP", "irbtnClickListener");
		byte[] dataCMD;
		int temp = Integer.valueOf(view.getTag().toString());
		dataCMD = new byte[8];
		dataCMD[0] = (byte) 'S';
		dataCMD[1] = (byte) 'M';
		switch (temp) {
		// Tags 100 and 101 also call setLocation on the white arc, and 104 and 105 on the warm
		// arc.
		case 100:
			dataCMD[2] = 0x26;
			changeBackground();
			whiteTouch.setLocation(true);
			buttonOn.setTextColor(Color.rgb(255, 0, 0));
			break;
		case 101:
			dataCMD[2] = 0x22;
			changeBackground();
			whiteTouch.setLocation(false);
			buttonOff.setTextColor(Color.rgb(255, 0, 0));
			break;
		case 102:
			dataCMD[2] = 0x23;
			changeBackground();
			buttonNight.setBackgroundResource(R.drawable.zq_ceiling_light_d);
			break;
		case 103:
			dataCMD[2] = 0x24;
			changeBackground();
			buttonTime.setBackgroundResource(R.drawable.zq_ceiling_time_d);
			break;
		case 104:
			dataCMD[2] = 0x25;
			changeBackground();
			warmTouch.setLocation(true);
			whiteButton.setBackgroundResource(R.drawable.zq_ceiling_back_d);
			break;
		case 105:
			dataCMD[2] = 0x21;
			changeBackground();
			warmTouch.setLocation(false);
			yellowButton.setBackgroundResource(R.drawable.zq_ceiling_yellow_d);
			break;

		default:
			break;
		}
		// Unlike sendCMD, the command goes in byte 2 and byte 4 stays zero.
		dataCMD[3] = 0;
		dataCMD[4] = 0;
		byte[] addTemp = ConvertUtils.boxAddrStringToByteArray(address);
		Log.v("LZP", "addTemp:" + addTemp[0] + " " + addTemp[1]);
		dataCMD[5] = Byte.valueOf(addTemp[0]);
		dataCMD[6] = Byte.valueOf(addTemp[1]);
		dataCMD[7] = (byte) (dataCMD[0] + dataCMD[1] + dataCMD[2] + dataCMD[3]
				+ dataCMD[4] + dataCMD[5] + dataCMD[6]);
		GLog.v("LZP", "Short Click byteArr:" + dataCMD[2]);
		mDev.sendData(dataCMD);
	}

	@Override
	public boolean onLongClick(View v) {
		GLog.v("LZP", "onLongClick");
		// Returning true marks the system long click as handled; onTouch drives the repeated
		// sending, not this method.
		return true;
	}

	/**
	 * Rebuilds byteArr as a new 'S','P' packet for the held button and updates its highlight. It
	 * runs on the UI thread through mHandle, sends nothing itself and returns true in every case.
	 */
	public boolean onLongPress(View view) {
		byteArr = new byte[8];
		byteArr[0] = (byte) 'S';
		byteArr[1] = (byte) 'P';
		// A view outside these six cases leaves byte 2 at zero.
		switch (view.getId()) {
		case R.id.button_night:
			byteArr[2] = 0x33;
			changeBackground();
			buttonNight.setBackgroundResource(R.drawable.zq_ceiling_light_d);
			break;
		case R.id.button_clock:
			byteArr[2] = 0x34;
			changeBackground();
			buttonTime.setBackgroundResource(R.drawable.zq_ceiling_time_d);
			break;
		case R.id.button_off:
			byteArr[2] = 0x32;
			changeBackground();
			buttonOff.setTextColor(Color.rgb(255, 0, 0));
			break;
		case R.id.button_on:
			byteArr[2] = 0x36;
			changeBackground();
			buttonOn.setTextColor(Color.rgb(255, 0, 0));
			break;
		case R.id.white_color:
			byteArr[2] = 0x35;
			changeBackground();
			whiteButton.setBackgroundResource(R.drawable.zq_ceiling_back_d);
			break;
		case R.id.yellow_color:
			byteArr[2] = 0x31;
			changeBackground();
			yellowButton.setBackgroundResource(R.drawable.zq_ceiling_yellow_d);
			break;
		}
		byteArr[3] = 0;
		byteArr[4] = 0;
		byte[] addTemp = ConvertUtils.boxAddrStringToByteArray(address);
		Log.v("LZP", "addTemp:" + addTemp[0] + " " + addTemp[1]);
		byteArr[5] = Byte.valueOf(addTemp[0]);
		byteArr[6] = Byte.valueOf(addTemp[1]);
		byteArr[7] = (byte) (byteArr[0] + byteArr[1] + byteArr[2] + byteArr[3]
				+ byteArr[4] + byteArr[5] + byteArr[6]);
		GLog.v("LZP", "Long Click byteArr:" + byteArr[2]);
		return true;
	}

	/**
	 * Created during activity construction, so it is bound to the UI thread's looper and
	 * onLongPress can change views there.
	 */
	Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			GLog.v("LZP", "mHandle loading Data");
			onLongPress(currentPressView);
		}
	};
	Runnable send = new Runnable() {
		// send is one Runnable reused by every long-press thread, so all of them share loadData;
		// it makes a run request the packet once and is reset when the run ends.
		private boolean loadData = false;
		@Override
		public void run() {
			GLog.v("LZP", "Start!");
			try {
				Thread.sleep(800);
				// Loops until the button is released or a newer press interrupts this thread; each
				// pass sends byteArr and sleeps 500 ms, about two packets per second.
				while (longPressSendFlag && !Thread.currentThread().isInterrupted()) {
					GLog.v("LZP", "Start Sending!");
					if (!loadData) {
						GLog.v("LZP", "Loading data!");
						loadData = true;
						// the long-press packet is built on the UI thread
						mHandle.sendEmptyMessage(1);
					}
					// byteArr stays null until the first onLongPress has run on the UI thread.
					if (byteArr != null) {
						mDev.sendData(byteArr);
						Thread.sleep(500);
					}
				}
			} catch (Exception e) {
			}
			loadData = false;
			GLog.v("LZP", "Finish!");
		}
	};

	/**
	 * Handles the overlay's back button, the popup toggle and the two popup options; each option
	 * closes the popup, shows the overlay and starts another runSend thread.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.view.setVisibility(View.GONE);
			times = 0;
			flag = false;
			break;
		case R.id.popBtn:
			showPopWindown();
			break;
		case R.id.radio_brand_select:
			showPopWindown();
			this.view.setVisibility(View.VISIBLE);
			// Match sends one copy per pass and dismatch five.
			times = 1;
			flag = true;
			new Thread(runSend).start();
			break;
		case R.id.radio_manual:
			showPopWindown();
			times = 5;
			flag = true;
			this.view.setVisibility(View.VISIBLE);
			new Thread(runSend).start();
			break;
		default:
			break;
		}
	}

	/**
	 * While flag is set, waits one second and then builds and sends times copies of a fixed
	 * 'S','M' packet with 0x26 in byte 2, the command irbtnClickListener sends for tag 100.
	 * Exceptions are swallowed so the loop keeps going.
	 */
	Runnable runSend = new Runnable() {

		@Override
		public void run() {
			Glog.V("LZP", "Start Send");
			while (flag) {
				try {
					Thread.sleep(1000);
					for (int i = 0; i < times; i++) {
						byte[] dataCMD = new byte[8];
						dataCMD[0] = (byte) 'S';
						dataCMD[1] = (byte) 'M';
						dataCMD[2] = 0x26;
						dataCMD[3] = 0;
						dataCMD[4] = 0;
						byte[] addTemp = ConvertUtils
								.boxAddrStringToByteArray(address);
						Log.v("LZP", "addTemp:" + addTemp[0] + " " + addTemp[1]);
						dataCMD[5] = Byte.valueOf(addTemp[0]);
						dataCMD[6] = Byte.valueOf(addTemp[1]);
						dataCMD[7] = (byte) (dataCMD[0] + dataCMD[1]
								+ dataCMD[2] + dataCMD[3] + dataCMD[4]
								+ dataCMD[5] + dataCMD[6]);
						GLog.v("LZP", "Short Click byteArr:" + dataCMD[2]);
						GLog.v("LZP", "Short Click byteArr:" + dataCMD[4]);
						mDev.sendData(dataCMD);
					}
				} catch (Exception e) {
				}

			}
			Glog.V("LZP", "Stop Send");
		}
	};

	/**
	 * Resets all six function buttons to their default look; callers run it first and then
	 * highlight one button.
	 */
	private void changeBackground() {
		buttonOn.setTextColor(Color.rgb(102, 102, 102));
		buttonOff.setTextColor(Color.rgb(102, 102, 102));
		whiteButton.setBackgroundResource(R.drawable.zq_celling_lamp_white);
		yellowButton.setBackgroundResource(R.drawable.zq_celling_lamp_yellow);
		buttonNight.setBackgroundResource(R.drawable.zq_ceiling_light_small);
		buttonTime.setBackgroundResource(R.drawable.zq_ceiling_time_selector);
	}
}

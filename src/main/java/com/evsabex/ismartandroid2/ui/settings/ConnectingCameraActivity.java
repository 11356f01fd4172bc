/*
 * Holds a waiting screen while a camera connects, then finishes with a result code. A "connected"
 * broadcast supplies the code, which is posted after a 3-second delay; separately, a thread posts
 * 7 once 20 seconds have passed since onCreate. mHandler sets the code as the activity result and
 * finishes only for codes 2 through 8.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;

public class ConnectingCameraActivity extends Activity {
	TextView textView;
	private long DELAT_TIMA = 20 * 1000;
	private long currentTime = 0;
	private int STATUS = 0;

	public BroadcastReceiver boradcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without STATUS gives 7, the same code the 20-second timer sends.
			STATUS = intent.getIntExtra("STATUS", 0x07);
		
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The result is held for 3 seconds before it reaches mHandler.
						Thread.sleep(3000);
						Message message = mHandler.obtainMessage();
						message.what = STATUS;
						mHandler.sendMessage(message);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	};
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// connection result codes that end this screen
			if (msg.what == 3
					|| msg.what == 4
					|| msg.what == 5
					|| msg.what == 2
					|| msg.what == 6
					|| msg.what == 7
					|| msg.what == 8) {
				setResult(msg.what);
				finish();
			}
		};
	};
	Runnable delay = new Runnable() {
		public void run() {
			// Loops without sleeping until 20 000 ms have passed since onCreate set currentTime.
			while (System.currentTimeMillis() - currentTime < DELAT_TIMA) {
			}
			GLog.v("LZP", "Finish");
			Message message = mHandler.obtainMessage();
			message.what = 7;
			mHandler.sendMessage(message);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connencting_camera);
		textView = (TextView) findViewById(R.id.connecting_camera_point);
		currentTime = System.currentTimeMillis();
		new Thread(delay).start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The receiver is registered only between onResume and onPause, so broadcasts sent while
		// paused are not received.
		registerReceiver(boradcast, new IntentFilter("connected"));
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(boradcast);
		mHandler.removeCallbacks(delay);
	}
}

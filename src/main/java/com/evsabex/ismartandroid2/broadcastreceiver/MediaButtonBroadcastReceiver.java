/*
 * Reacts to two broadcasts: a headset plug-in starts MediaButtonActivity, and the release of the
 * headset hook key starts VoiceActivity. Each is started as a new task because the receiver's
 * context is not an activity.
 */
package com.evsabex.ismartandroid2.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.ui.activity.MediaButtonActivity;
import com.evsabex.ismartandroid2.ui.activity.VoiceActivity;

/**
 * Headset events: a plugged-in headset opens the screen that chooses where the audio goes, and a
 * press of the headset button opens voice control.
 */
public class MediaButtonBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = "MediaButtonBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		GLog.i(TAG, "onReceive:" + action);
		if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
			// State 1 means plugged in; the sticky broadcast replayed at registration is skipped,
			// so an already-connected headset does not open the screen.
			if (intent.getIntExtra("state", 0) == 1 && !isInitialStickyBroadcast()) {
				Intent i = new Intent(context, MediaButtonActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		} else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
			KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			// Only key-up is acted on, so one press starts voice control once rather than on both
			// down and up; a missing key event is ignored.
			if (event != null && event.getAction() == KeyEvent.ACTION_UP
					&& event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK) {
				Intent i = new Intent(context, VoiceActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		}
	}
}

package com.evsabex.ismartandroid2.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.evsabex.ismartandroid2.service.BackgroundService;

/**
 * Starts BackgroundService for the notification reminder: a ringing phone is the phone business,
 * an incoming SMS the message business; the service then blinks the reminder's lights.
 */
public class ReminderBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Stays 0 for any other broadcast, and then no service is started.
		int business = 0;
		// Only RINGING counts, so answering or hanging up starts nothing.
		if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())
				&& TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
			business = BackgroundService.Background_phone;
		} else if ("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
			business = BackgroundService.Background_msg;
		}
		if (business != 0) {
			Intent service = new Intent(context, BackgroundService.class);
			service.putExtra("business", business);
			context.startService(service);
		}
	}
}

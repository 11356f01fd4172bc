/*
 * On each broadcast it receives, it touches the network connector singleton and starts two
 * services: ShackService, and the location-based scene service, whose intent also carries
 * FLAG_ACTIVITY_NEW_TASK.
 */
package com.evsabex.ismartandroid2.controlService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.service.SenceAutoExcuteByLocationService;
import com.evsabex.ismartandroid2.service.ShackService;

public class KeepAliveReceiver extends BroadcastReceiver {

	private final String TAG = "KeepAliveReceiver";
	@Override
	public void onReceive(final Context context, Intent intent) {
		GLog.v(TAG,"KeepHartAliveReceiver");
		
		// The returned instance is not stored; only the call itself matters here.
		NetworkServiceConnector.getInstance();
		
		context.startService(new Intent(context, ShackService.class));
		Intent senceIntent = new Intent(context,SenceAutoExcuteByLocationService.class);
		senceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startService(senceIntent);
	}
}

/*
 * A started service that runs in the foreground with an ongoing notification leading to the splash
 * screen, but only once saved login credentials exist. onCreate builds that notification only when
 * both the stored name and password are non-empty. onStartCommand touches the network connector
 * singleton and asks to be restarted if the service is killed.
 */
package com.evsabex.ismartandroid2.controlService;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.SplashActivity;

public class PublicNetworkService extends Service {

    private PowerManager.WakeLock wakeLock;

    @Override
    public void onCreate() {
        super.onCreate();

        int currentVersion;

        String logName;
        String logPass;

        SharedPreferences sharedPreferences = getSharedPreferences("CONFIG",Context.MODE_PRIVATE);
        logName = sharedPreferences.getString("login_name","");
        logPass = sharedPreferences.getString("login_password","");
        // With either value empty, the method returns before startForeground, so the service keeps
        // running without a foreground notification.
        if(logName.equals("")||logPass.equals(""))
            return;

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this,
                SplashActivity.class), 0);
        String appName = getResources().getString(R.string.app_name);
        String title = appName + " " + getResources().getString(R.string.running_title);
        String textStr = getResources().getString(R.string.running_tip);
        Notification.Builder builder = null;
        Notification notification = null;
        builder = new Notification.Builder(this).setTicker(textStr).setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(title);
        builder.setContentText(textStr);
        builder.setContentIntent(contentIntent);
        currentVersion = Build.VERSION.SDK_INT;
        // API level 16 is where Notification.Builder gained setPriority and build(); earlier
        // levels use getNotification.
        if (currentVersion >= 16) {
            builder.setPriority(Notification.PRIORITY_MAX);
            notification = builder.build();
        } else {
            notification = builder.getNotification();
        }
        // This is a plain assignment, not |=, so any flags the builder set are replaced by this
        // one.
        notification.flags = Notification.FLAG_FOREGROUND_SERVICE;

        int NOTIFY_ID = 1235;
        // The fixed id 1235 identifies this notification; another notification posted by the app
        // with the same id would replace it.
        startForeground(NOTIFY_ID, notification);
    }

	/* Acquires a partial wake lock */
	private void acquire() {
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				"com.task.TalkMessageService");
		wakeLock.acquire();
	}

	/* Releases the wake lock */
	private void release() {
		// Because the field is cleared after release, a second call does nothing.
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		GLog.d("PublicNetworkService", "control service onStartCommand");
		NetworkServiceConnector.getInstance();
		// START_STICKY makes the system recreate the service after it is killed, calling this
		// method again with a null intent.
		return START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}

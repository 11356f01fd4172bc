/*
 * Configures a Wi‑Fi gateway in three steps. The current SSID is read into the form, then the SSID
 * and the entered password are broadcast with Esptouch on a background task, and then the LAN is
 * searched for the gateway through the Gateway object, whose answers come back to onSuccess and
 * onFail. The isConnecting flag is toggled by the single button and gates every callback. tryCount
 * is shared between the search retries in onFail and the Esptouch task. A found gateway that is
 * not yet stored is handed to AddBoxActivity.
 */
package com.evsabex.ismartandroid2.ui.activity.gateway;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.espressif.iot.esptouch.EsptouchTask;
import com.espressif.iot.esptouch.IEsptouchResult;
import com.espressif.iot.esptouch.IEsptouchTask;
import com.ixdelor.ismartandroid2.device.DeviceListener;
import com.ixdelor.ismartandroid2.device.Gateway;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.response.GatewayResponse;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;

public class WifiGatewayActivity extends Activity implements DeviceListener<GatewayResponse> {
	private static final String TAG = "WifiGatewayActivity";
	TextView mTip;
	EditText mETSsid, mETPwd;
	Button mBtn;
	/**
	 * Flipped by each valid button press; the gateway callbacks return early while it is false, so
	 * results that arrive after a cancel are ignored.
	 */
	boolean isConnecting;
	String ssid;

	Gateway gw = new Gateway();
	/**
	 * Counts LAN re-searches after a failed lookup; it is reset to 0 on success, on cancel and on
	 * giving up, and set to 10 by the Esptouch task to force an immediate give-up.
	 */
	int tryCount;
	long startTime;
	EsptouchAsyncTask2 mConfigTask;
	/**
	 * broadcastReceiver to broadcast connection changed
	 */
	BroadcastReceiver connectionChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only connectivity changes refresh the SSID field; the Wi‑Fi state actions registered
			// in onCreate reach this receiver but fall through here.
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				getWifi();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_gateway);
		((TextView) findViewById(R.id.title)).setText(R.string.wifi_gateway_conf);
		findViewById(R.id.editBtn).setVisibility(View.INVISIBLE);
		mTip = (TextView) findViewById(R.id.box_tipStr);
		mETPwd = (EditText) findViewById(R.id.wifi_pwd_edit);
		mETSsid = (EditText) findViewById(R.id.wifi_name_edit);
		mBtn = (Button) findViewById(R.id.next_btn);
		// register BroadcastReceiver
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Paired with the unregister in onDestroy, so the SSID field follows network changes for
		// the whole life of the activity.
		registerReceiver(connectionChangeReceiver, intentFilter);
		// Routes LAN search results from the gateway to onSuccess and onFail below.
		gw.setListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		getWifi();
	}

	// get ssid wifinet
	private boolean getWifi() {
		ssid = SystemUtil.getWifiSSID(this);
		// A null SSID means no Wi‑Fi connection; the field is cleared and false stops onClick from
		// starting configuration.
		if (ssid == null) {
			SystemUtil.toast(this, R.string.connect_wifi_first, Toast.LENGTH_SHORT);
			mETSsid.setText("");
			return false;
		}
		mETSsid.setText(ssid);
		return true;
	}

	public void onClick(View v) {
		// With no Wi‑Fi or an empty password the press is ignored and isConnecting keeps its
		// value.
		if (!getWifi())
			return;
		String mBssid = mETPwd.getText().toString().trim();
		if (mBssid.equals("")) {
			SystemUtil.toast(this, R.string.password_hint, Toast.LENGTH_SHORT);
			return;
		}
		// The same button starts and cancels: a press while connecting flips the flag to false and
		// takes the else branch.
		isConnecting = !isConnecting;
		Button btn = (Button) v;
		if (isConnecting) {
			btn.setText(R.string.cancle);
			mTip.setText(R.string.wifi_gateway_conf_tip2);
			/* esptouch*/
			mConfigTask = new EsptouchAsyncTask2(ssid, mBssid);
			startTime = System.currentTimeMillis();
			mConfigTask.execute(new String[]{ssid, mBssid});
		} else {
			btn.setText(R.string.wifi_connect);
			mTip.setText(R.string.wifi_gateway_conf_tip);
			tryCount=0;
			if(mConfigTask!=null){
				mConfigTask.stop();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(connectionChangeReceiver);
	}

	public void back(View view) {
		finish();
	}

	@Override
	public void onSuccess(final GatewayResponse t) {
		// Drops results after a cancel or after an earlier result has already ended the search.
		if (!isConnecting) {
			return;
		}
		// Version 32 is not accepted: unless it is stored already, it goes down the retry path as if
		// nothing had been found, before the search is marked finished.
		if(t.getVersion() == 32 && RoomManager.getInstance(this).searchDevice(t.getMac()) == null){
			onFail(null);
			return;
		}
		// runOnUiThread lets this callback touch views whatever thread it arrives on.
		runOnUiThread(new Runnable() {
			public void run() {
				isConnecting=false;
				mBtn.setText(R.string.wifi_connect);
				mTip.setText(R.string.wifi_gateway_conf_tip);
			}
		});
		tryCount=0;
		String gatemac = t.getMac();
		// check mac exist or not
		if (RoomManager.getInstance(this).searchDevice(gatemac) != null) {
			SystemUtil.toast(this, R.string.wifi_config_success, Toast.LENGTH_SHORT);
			return;
		}
		String ip = t.getIp();
		int port = t.getPort();
		String type = "GATEWAY";
		// Version 16 is added as a plug gateway.
		if (t.getVersion() == 16) {
			type = "GATEWAY_PLUG";
		}
		GetBoxSuccessed(gatemac, ip, port, type, t.getVersion());
	}

	@Override
	public void onFail(GatewayResponse t) {
		if (!isConnecting) {
			tryCount=0;
			return;
		}
		// Worked count: starting at 0, failures one to seven each start a new search and raise
		// tryCount to 7; the eighth failure resets the button and shows the failure toast.
		if(tryCount<7){
			tryCount++;
			gw.searchGatewayInLan("");
		}else{
			tryCount=0;
			runOnUiThread(new Runnable() {
				public void run() {
					isConnecting=false;
					mBtn.setText(R.string.wifi_connect);
					mTip.setText(R.string.wifi_gateway_conf_tip);
				}
			});
			SystemUtil.toast(this, R.string.wifi_config_failed, Toast.LENGTH_SHORT);
		}
	}
	/**
	 * Under key "gateaddr" the bundle carries the MAC, under "gateipaddr" the IP address, and
	 * productID goes in as "deviceVersion".
	 */
	private void GetBoxSuccessed(String gatemac, String gateaddr, int port, String devicetype, int productID) {
		GLog.d("sxx", "GetBoxSuccessed enter.");
		Bundle bundle = new Bundle();
		bundle.putString("gateaddr", gatemac);
		bundle.putString("gateipaddr", gateaddr);
		bundle.putString("deviceType", devicetype);
		bundle.putInt("deviceVersion", productID);
		bundle.putInt("gateport", port);
		Intent it = new Intent(this, AddBoxActivity.class);
		it.putExtras(bundle);
		startActivity(it);
	}
	private class EsptouchAsyncTask2 extends AsyncTask<String, Void, IEsptouchResult> {
		private IEsptouchTask mEsptouchTask;

		public EsptouchAsyncTask2(String ssid, String bssid) {
			mEsptouchTask = new EsptouchTask(ssid, bssid, WifiGatewayActivity.this);
		}

		@Override
		protected void onPreExecute() {
		}
		
		/**
		 * Cancels the AsyncTask and interrupts the running Esptouch task.
		 */
		public void stop(){
			cancel(true);
			mEsptouchTask.interrupt();
		}

		@Override
		protected IEsptouchResult doInBackground(String... params) {
			IEsptouchResult result;
			GLog.i(TAG, "start ssid:" + params[0]);
			// Blocks on the background thread until Esptouch reports a result.
			result = mEsptouchTask.executeForResult();
			GLog.i(TAG, "result " + result.isSuc());
			return result;
		}

		@Override
		protected void onPostExecute(IEsptouchResult result) {
			// On success the gateway is then searched for on the LAN, and the answer arrives in
			// onSuccess or onFail; on failure tryCount is set to 10 so onFail gives up at once
			// instead of retrying.
			if (!result.isCancelled()) {
				if (result.isSuc()) {
					gw.searchGatewayInLan("");
				} else {
					tryCount=10;
					onFail(null);
				}
			}
		}
	}
}

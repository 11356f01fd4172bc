/*
 * Runs local-network device searches and lets the user pick one found device to register. Each
 * start method clears the shared SearchListAdapter, sets flag and starts one source: a polling
 * loop for cameras or for cat doorbells on a single-thread executor, a UDP doorbell manager
 * callback, or a ZenbeVanControl listener. Every source adds UIDs through AddCamera and posts
 * message 1 to mHandler, which refreshes the list on the main thread and shows the chooser dialog
 * once. The confirm button routes the chosen entry by devicesType, and onDestroy clears flag and
 * stops the managers.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.SearchListAdapter;
import com.evsabex.ismartandroid2.interaction.ZenbeVanControl;
import com.evsabex.ismartandroid2.interaction.ZenbeVanControl.ZenbeVanListener;
import com.evsabex.ismartandroid2.ui.activity.AddProductDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.doorbell.DoorBellCatWifiConfigActivity;
import com.rallaria.easycamsdk.EasyCamApi;
import com.zenbevan.EllESDK.DevStatus.WIFIData;
import com.p2p.rtdoobell.AVIODevSearchPacket;
import com.p2p.rtdoobell.DoorBellUDPMangaer;
import com.p2p.rtdoobell.DoorBellUDPMangaer.DoorbellSearchListener;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SearchCameraControlActivity extends Activity implements DoorbellSearchListener, ZenbeVanListener
{

	private String TAG = "SearchCameraControlActivity";

	private SearchListAdapter listAdapter = null;

	/**
	 * Index of the tapped list row; it stays 0 when the user confirms without tapping, so the
	 * first found device is used.
	 */
	private int ChoosedCamera = 0;

	/**
	 * A single worker thread, so a second polling Runnable queued while another loops waits until
	 * flag turns false.
	 */
	ExecutorService mThreadService;

	/**
	 * Non-null once the chooser has been shown and never reset, so the dialog appears at most
	 * once, even after cancel.
	 */
	AlertDialog.Builder builder;

	Dialog dialog;
	
	private DoorBellUDPMangaer doorBellUDPMangaer;
	
	/**
	 * Compared case-insensitively in the confirm handler against DOORBELL, MINI_DOORBELL and
	 * CAT_DOORBELL; any other value, including the empty default, takes the camera path.
	 */
	protected String devicesType = "";
	
	/**
	 * Only consulted for CAT_DOORBELL, where true sends the user to Wi-Fi setup instead of
	 * straight to device adding.
	 */
	protected boolean needWifiConfig = false;
	
	private ZenbeVanControl zenbeVanControl;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mThreadService = Executors.newSingleThreadExecutor();
		listAdapter = new SearchListAdapter(this);
	}

	public void startSearchCamera()
	{
		listAdapter.ClearAll();
		Camera.init();
		// flag must be set before the runnable is queued, or its loop would exit on the first
		// check.
		flag = true;
		mThreadService.execute(searchThread);
	}
	
	public void startSearchZenbeVan()
	{
		listAdapter.ClearAll();
		flag = true;
		zenbeVanControl = new ZenbeVanControl(this);
		zenbeVanControl.setZenbeVanListener(this);
	}

	public void startSearchRTDoorbell()
	{
		listAdapter.ClearAll();
		flag = true;
		doorBellUDPMangaer = DoorBellUDPMangaer.getInstance();
		doorBellUDPMangaer.setDoorbellSearchListener(this);
		doorBellUDPMangaer.sendPacket();
	}

	public void startSearchCatDoorBell()
	{
		listAdapter.ClearAll();
		flag = true;
		mThreadService.execute(searchCatThread);
	}
	
	Runnable searchCatThread = new Runnable()
	{
		public void run()
		{
			while(flag)
			{
				// When startSearchDev returns 0, every listed device is offered to the adapter and
				// one refresh is posted per accepted device; the loop then sleeps 10 seconds
				// before the next pass.
				int ret = EasyCamApi.getInstance().startSearchDev(1000*10, "192.168.1.255");
				if (ret == 0) {
					EasyCamApi.DevListInfo[] info = EasyCamApi.getInstance().getDevList();
					if (info != null && info.length > 0) {
						boolean getResult = false;
						for (int i = 0; i < info.length; i++) {
							getResult = listAdapter.AddCamera("empty", getString(R.string.Cat_Bell), info[i].uid);
							if (getResult) {
								Message startMsg = mHandler.obtainMessage();
								startMsg.what = 1;
								mHandler.sendMessage(startMsg);
							}
						}
					}
				}
	            try {
	            	Thread.sleep(1000*10);
	            } catch (InterruptedException e) {
	            	e.printStackTrace();
	            }
			}
		}
	};
	
	/**
	 * Shared stop switch for both polling loops and for mHandler.
	 */
	boolean flag = false;

	/*
	 * search camera
	 */
	Runnable searchThread = new Runnable()
	{
		public void run()
		{
			while (flag)
			{
				st_LanSearchInfo[] info = Camera.SearchLAN();
				if (info != null && info.length > 0)
				{
					boolean getResult = false;
					for (st_LanSearchInfo st : info)
					{
						// The raw UID is converted to a String and trimmed of surrounding
						// whitespace before it is added.
						String UID = new String(st.UID).trim();
						GLog.i(TAG, "found camera:" + UID);
						if (listAdapter.AddCamera("empty", "Camera", UID))
						{
							getResult = true;
						}
					}
					// Unlike the cat loop, one refresh is posted per pass if any UID was accepted,
					// then the loop waits 1 second.
					if (getResult)
					{
						Message startMsg = mHandler.obtainMessage();
						startMsg.what = 1;
						mHandler.sendMessage(startMsg);
					}
				}
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	};

	Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Refreshes only while searching; the first refresh with at least one row builds and
			// shows the chooser, and later ones just update its list.
			if (msg.what == 1 && flag)
			{
				listAdapter.notifyDataSetChanged();
				if (listAdapter.getCount() > 0 && builder == null)
				{
					builder = new AlertDialog.Builder(
							SearchCameraControlActivity.this);
					builder.setView(inflatView());
					dialog = builder.show();
				}
			}
		}
	};

	public void doorbellSearchResult(AVIODevSearchPacket searchPacket)
	{
		// Packets lacking device info or a uuid are ignored.
		if (searchPacket != null && searchPacket.devInfo != null && searchPacket.devInfo.uuid != null)
		{
			GLog.i(TAG, "   searchPacket.devInfo.uuid:" + searchPacket.devInfo.uuid);
			boolean getResult = listAdapter.AddCamera("empty", getString(R.string.DOORBELL), searchPacket.devInfo.uuid);
			if (getResult)
			{
				Message startMsg = mHandler.obtainMessage();
				startMsg.what = 1;
				mHandler.sendMessage(startMsg);
			}
		}
	}
	
	/**
	 * Listener callback; each accepted uid is listed under the mini-doorbell label and triggers a
	 * refresh.
	 */
	public void findDeviceResult(String uid, int type, int version) {
		boolean getResult = listAdapter.AddCamera("empty", getString(R.string.MINI_DOORBELL), uid);
		if (getResult)
		{
			Message startMsg = mHandler.obtainMessage();
			startMsg.what = 1;
			mHandler.sendMessage(startMsg);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	public View inflatView()
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.search_camera_dialog, null);
		TextView search_ensure = (TextView) view
				.findViewById(R.id.search_ensure);
		TextView search_cancel = (TextView) view
				.findViewById(R.id.search_cancel);

		search_ensure.setOnClickListener(new OnClickListener()
		{

			public void onClick(View arg0)
			{
				// Doorbell types go to product adding, CAT_DOORBELL builds its own barcode and may
				// need Wi-Fi setup, and everything else opens camera adding; the activity finishes
				// after any of them.
				if ("DOORBELL".equalsIgnoreCase(devicesType) || "MINI_DOORBELL".equalsIgnoreCase(devicesType))
				{
					startAddProductDeviceActivity();
					
				} else if ("CAT_DOORBELL".equalsIgnoreCase(devicesType))
				{
					Map<String, Object> item = listAdapter.getItemContent(ChoosedCamera);
					String mac = (String) item.get("cameraid");
					Intent intent = new Intent();
					// Same barcode shape as startAddProductDeviceActivity, with the type fixed to
					// CAT_DOORBELL.
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("org", "ismart");
					jsonObject.put("tp", "CAT_DOORBELL");
					jsonObject.put("ad", mac);
					jsonObject.put("ver", String.valueOf(1));
					intent.putExtra("barcode", jsonObject.toJSONString());
					intent.putExtra("deviceType", "CAT_DOORBELL");
					
					if (needWifiConfig) {
						Bundle bundle = new Bundle();
						bundle.putString("devMac", mac);
						intent.putExtras(bundle);
						intent.setClass(SearchCameraControlActivity.this, DoorBellCatWifiConfigActivity.class);
					} else {
						intent.setClass(SearchCameraControlActivity.this, AddProductDeviceActivity.class);
					}
					startActivity(intent);
				}
				else
				{
					startAddCameraDevicesActivity();
				}
				finish();
			}
		});

		search_cancel.setOnClickListener(new OnClickListener()
		{
			public void onClick(View arg0)
			{
				// Only hides the dialog; searching continues and, since builder stays set, no new
				// chooser will appear.
				dialog.dismiss();
			}
		});

		ListView listView = (ListView) view.findViewById(R.id.camera_data_list);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
									long id)
			{
				// Remembers the row, marks it selected in the adapter and redraws the list.
				ChoosedCamera = position;
				listAdapter.setSelected(position);
				listAdapter.notifyDataSetChanged();
			}
		});
		return view;
	}

	private void startAddCameraDevicesActivity()
	{
		Map<String, Object> item = listAdapter.getItemContent(ChoosedCamera);
		String cameraName = (String) item.get("camera_name");
		String cameraId  = (String) item.get("cameraid");
		// The camera path always passes the fixed user admin together with the chosen row's name
		// and UID.
		String cameraUser = "admin";
		Intent intent = new Intent(SearchCameraControlActivity.this,AddCameraDevicesActivity.class);
		intent.putExtra("CameraName", cameraName);
		intent.putExtra("CameraId", cameraId);
		intent.putExtra("CameraUser", cameraUser);
		GLog.v("LZP", cameraName + cameraId + cameraUser);
		intent.putExtra("from", AddCameraDevicesActivity.FROM_NET_SCAN);
		startActivity(intent);
	}
	
	private void startAddProductDeviceActivity() {
		Map<String, Object> item = listAdapter.getItemContent(ChoosedCamera);
		String devMac = (String) item.get("cameraid");
		Intent intent = new Intent();
		// The barcode comes out as {"org":"ismart","tp":<devicesType>,"ad":<chosen
		// UID>,"ver":"1"}, with ver stored as a string.
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("org", "ismart");
		jsonObject.put("tp", devicesType);
		jsonObject.put("ad", devMac);
		jsonObject.put("ver", String.valueOf(1));
		intent.putExtra("barcode", jsonObject.toJSONString());
		intent.putExtra("deviceType", devicesType);
		intent.setClass(SearchCameraControlActivity.this, AddProductDeviceActivity.class);
		startActivity(intent);
	}
	
	public void wifiMsgResult(int msgType, String mac, int type, int version, WIFIData wifiData) {
		
	}
	
	protected void onDestroy()
	{
		super.onDestroy();
		// Clearing flag ends the polling loops after their current sleep and stops mHandler from
		// reacting to late messages.
		flag = false;
		if (zenbeVanControl != null) {
			zenbeVanControl.close();
		}
		if (doorBellUDPMangaer != null) {
			doorBellUDPMangaer.stopSendPacket();
		}
	}
}

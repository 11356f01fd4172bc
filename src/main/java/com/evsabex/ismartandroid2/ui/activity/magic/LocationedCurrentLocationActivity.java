/*
 * Lets the user take a one-shot location fix for a location scene and pick which gateway is bound
 * to that scene. Only gateways that carry extra info are listed, and the one whose id equals gMac
 * is marked. Tapping the location row checks the providers, holds a partial wake lock and starts
 * the Baidu LocationClient. The listener stops the client and posts success or failure to
 * mHandler; on success mHandler opens LocationBindGatewayActivity with the coordinates and
 * address. Tapping a row binds that gateway to the scene, and its delete button removes the
 * gateway; both restart SenceAutoExcuteByLocationService with a reload flag, and leaving returns
 * gMac as "gwId".
 */
package com.evsabex.ismartandroid2.ui.activity.magic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ixdelor.ismartandroid2.manager.MagicManager;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.GatewayAttribute;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.model.LocationScene;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.service.SenceAutoExcuteByLocationService;
import com.evsabex.ismartandroid2.ui.widge.CustomerDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for its own views and for every list row's content and delete views,
 * all routed through onClick by view id.
 */
public class LocationedCurrentLocationActivity extends Activity implements View.OnClickListener{
	private LocationManager mLocationManager;
    private MagicManager mMagicManager;
    private LocationScene mLocationScene;
    
    private ListView listView;
    /**
     * listBoxes and isChoosed are parallel: isChoosed[i] says whether listBoxes[i] is the marked
     * gateway, so every add, remove and clear touches both, keeping getView's
     * isChoosed.get(position) in range.
     */
    private List<GatewayInfo> listBoxes = new ArrayList<GatewayInfo>();
    private List<Boolean> isChoosed = new ArrayList<Boolean>();
    private MyAdapter adapter;
    private RelativeLayout locationed;
    /**
     * Each row's content view is sized to this width, so the delete action starts just off screen
     * inside the row's horizontal scroll view.
     */
    private int screenWidth;
    
    /**
     * Id of the gateway bound to the scene; 0 means none, which is why every match also tests gMac
     * != 0.
     */
    private int gMac;
    /**
     * Filled by the location listener and also sent inside the success message bundle.
     */
    private String latitude;
	private String longitude;
	private String altitude;
	private String nameCN;
	private String nameEN;
	
	private static final int LOCATION_FAILED = 1;
	private static final int LOCATION_SUCCESS = 2;

	/**
	 * Acquired when a fix starts and released on failure or in onPause; after a success it stays
	 * held until onPause runs as the next screen comes to the front.
	 */
	private PowerManager.WakeLock mWakeLock;

	private static final String TAG = "LocationedCurrentLocationActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PowerManager mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LocationedCurrentLocationActivity.class.getName());
		
		setContentView(R.layout.activity_locationed_current_location);
		
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		mMagicManager = MagicManager.getInstance(this);
		
		mLocationScene = (LocationScene) getIntent().getSerializableExtra("locationScene");
		// With no "gMac" extra this is 0, so no row starts marked.
		gMac = getIntent().getIntExtra("gMac", 0);
		TextView titleText = (TextView) findViewById(R.id.title);
		titleText.setText(R.string.choose_location);
		locationed = (RelativeLayout) findViewById(R.id.home_location_choose);
		locationed.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView);
		adapter = new MyAdapter();
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		((Button)findViewById(R.id.editBtn)).setVisibility(View.INVISIBLE);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels; 
		
		// The client is only configured here; nothing is requested until a tap calls
		// getLocation().
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(mbdLocationListener);
		initLocation();
	}
	
	private void initLocation(){
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式：高精度
		// A span of 0 gives one result per start(), and the listener also stops the client on each
		// callback.
		option.setScanSpan(0);//0 即仅定位一次
		option.setIsNeedAddress(true);//设置需要地址信息
		option.setOpenGps(false);//设置是否使用gps
		option.setLocationNotify(false);//设置是否当gps有效时按照1S/1次频率输出GPS结果
		option.setIsNeedLocationDescribe(false);//设置是否需要位置语义化结果
		option.setIsNeedLocationPoiList(false);//设置是否需要POI结果
		option.setIgnoreKillProcess(false);
		option.SetIgnoreCacheException(false);
		option.setEnableSimulateGps(false);//设置是否需要过滤gps仿真结果
		mLocationClient.setLocOption(option);
	}

	public LocationClient mLocationClient = null;
	private BDLocationListener mbdLocationListener = new BDLocationListener() {
		
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Stopped on every callback, success or failure, so the client stays idle until the
			// next tap starts it again.
			mLocationClient.stop();
		
			int flag = location.getLocType();
			// Only GPS, network, offline (also after a network failure) and cache location types are
			// read as a fix and their coordinates and address are sent on; every other type is
			// handled as a failure.
			if (flag != BDLocation.TypeGpsLocation && flag != BDLocation.TypeNetWorkLocation
					&& flag != BDLocation.TypeOffLineLocation && flag != BDLocation.TypeOffLineLocationNetworkFail
					&& flag != BDLocation.TypeCacheLocation) {
				GLog.i(TAG, "定位失败");
				mHandler.sendEmptyMessage(LOCATION_FAILED);
				
				return;
			}
			
			// Doubles become strings by concatenation, so a latitude of 31.2 is sent as "31.2".
			longitude = location.getLongitude() + "";
			latitude = location.getLatitude() + "";
			altitude = location.getAltitude() + "";

			nameCN = location.getAddrStr();
			// Only one address string is returned, so the English name is a copy of it.
			nameEN = nameCN;

			// These bundle keys become the extras LocationBindGatewayActivity receives, through
			// putExtras in the success case.
			Message message = mHandler.obtainMessage();
			message.what = LOCATION_SUCCESS;
			Bundle bundle = new Bundle();
			bundle.putString("longitude", longitude);
			bundle.putString("latitude", latitude);
			bundle.putString("altitude", altitude);
			bundle.putString("nameCN", nameCN);
			bundle.putString("nameEN", nameEN);
			message.setData(bundle);
			mHandler.sendMessage(message);
		}
	};

	// 更新进度条显示handler
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both cases hide the progress bar and show the flag again, undoing the state onClick
			// set when the fix started.
			ProgressBar bar = (ProgressBar) findViewById(R.id.progressBar);
			ImageView flagView = (ImageView) findViewById(R.id.home_location_flag);
			TextView textView = (TextView) findViewById(R.id.locate_failed);
			switch (msg.what) {
			case LOCATION_SUCCESS:
				// Re-enables the row that onClick disabled, so another fix can be requested.
				locationed.setEnabled(true);
				GLog.v("LZP", "LOCATION_SUCCESS");
				bar.setVisibility(View.INVISIBLE);
				flagView.setVisibility(View.VISIBLE);
				textView.setVisibility(View.INVISIBLE);
				Intent intent = new Intent(LocationedCurrentLocationActivity.this, LocationBindGatewayActivity.class);
				intent.putExtra("locationScene", mLocationScene);
				intent.putExtras(msg.getData());
				// onActivityResult does not check this request code; it reacts to any RESULT_OK.
				startActivityForResult(intent, 1);
				
				break;
			case LOCATION_FAILED:
				locationed.setEnabled(true);
				// Released only if held, because releasing a reference-counted wake lock that is
				// not held throws.
				if (mWakeLock.isHeld())
					mWakeLock.release();
				
				bar.setVisibility(View.INVISIBLE);
				flagView.setVisibility(View.VISIBLE);
				textView.setVisibility(View.INVISIBLE);
				
				Toast.makeText(LocationedCurrentLocationActivity.this, R.string.located_failed, Toast.LENGTH_LONG).show();
				GLog.v("LZP", "LOCATION_FAILED");
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// The lists are rebuilt on every resume, so gateways changed on other screens show up, and
		// the adapter is then set again.
		loadGateway();
		listView.setAdapter(adapter);
	}

	private void loadGateway() {
		listBoxes.clear();
		isChoosed.clear();
		RoomManager roomManager = RoomManager.getInstance(this);
		List<GatewayInfo> listBoxses = roomManager.getGateways();
		for (GatewayInfo g : listBoxses) {
			// Gateways without other info are dropped, so every listed row has an address to show.
			if (g.getGatewayOtherInfo() != null) {
				listBoxes.add(g);
			}
		}
		// Builds the marks in step with listBoxes; for example, gMac 5 with ids [3, 5] gives
		// [false, true].
		for (int i = 0;i<listBoxes.size();i++) {
			if (gMac!=0 && gMac==listBoxes.get(i).getDeviceInfo().getId()) {
				isChoosed.add(true);
			}else {
				isChoosed.add(false);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode) {
			loadGateway();
			// The chosen id comes back as "chooseedGmac"; if it is missing the value is 0 and
			// every row is unmarked.
			gMac = data.getIntExtra("chooseedGmac", 0);
			for (int i = 0;i<listBoxes.size();i++) {
				if (gMac!=0 && gMac==listBoxes.get(i).getDeviceInfo().getId()) {
					isChoosed.set(i, true);
				}else {
					isChoosed.set(i, false);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.home_location_choose:
			// One enabled provider, GPS or network, is enough; with neither, a dialog offers to
			// turn GPS on instead.
			if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || mLocationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
				// The row is disabled while a fix is pending, so a second tap cannot start the
				// client again.
				locationed.setEnabled(false);
				mWakeLock.acquire();
				ProgressBar bar = (ProgressBar) findViewById(R.id.progressBar);
				ImageView flagView = (ImageView) findViewById(R.id.home_location_flag);
				TextView textView = (TextView) findViewById(R.id.locate_failed);
				bar.setVisibility(View.VISIBLE);
				flagView.setVisibility(View.INVISIBLE);
				textView.setVisibility(View.INVISIBLE);
				getLocation();
			} else {
				GLog.v("LZP", "GPS Disable");
				new CustomerDialog(this, new CustomerDialog.onDialog() {
					@Override
					public void onDialogEnsure() {
						SystemUtil.turnOnGPS(LocationedCurrentLocationActivity.this);
					}
					@Override
					public void onDialogDismiss() {
					}
				}, getResources().getString(R.string.zq_nitoce_title),
						getResources().getString(R.string.gps_not_avliable),
						getResources().getString(R.string.ok),
						getResources().getString(R.string.cancle))
						.show();
			}
			break;
		case R.id.ll_content:
			// The row position was stored as the view's tag in getView and is read back through
			// its string form.
			int position = Integer.valueOf(view.getTag().toString());
			GLog.v("LZP", position+"");
			gMac = listBoxes.get(position).getDeviceInfo().getId();
			// Saves the scene with the new gateway; no callback is passed, so the UI updates
			// without waiting for the result.
			mLocationScene.setGatewayId(listBoxes.get(position).getDeviceInfo().getId());
			mMagicManager.updateLocationScene(mLocationScene, null);
			for (int i = 0;i<listBoxes.size();i++) {
				if (position==i) {
					isChoosed.set(i, true);
				}else {
					isChoosed.set(i, false);
				}
			}
			adapter.notifyDataSetChanged();
			// The service is restarted with NEED_RELOAD_DATA so it picks up the changed binding.
			Intent serviceIntent2 = new Intent(this, SenceAutoExcuteByLocationService.class);
			serviceIntent2.putExtra("NEED_RELOAD_DATA", true);
			startService(serviceIntent2);
			break;
		case R.id.delete_device:
			int position1 = Integer.valueOf(view.getTag().toString());
			int pid = listBoxes.get(position1).getDeviceInfo().getId();
			
			// Deletes the gateway through its own method before the row is dropped from both
			// lists.
			listBoxes.get(position1).deleteGatwayInfo(this, null);
			// If the deleted gateway was the bound one, the scene is reset to gateway 0 and
			// nothing stays marked.
			if (gMac == pid) {
				mLocationScene.setGatewayId(0);
				mMagicManager.updateLocationScene(mLocationScene, null);
				gMac = 0;
			}
			// Both removals are by index, keeping listBoxes and isChoosed aligned.
			listBoxes.remove(position1);
			isChoosed.remove(position1);
			adapter.notifyDataSetChanged();
			Intent serviceIntent1 = new Intent(this, SenceAutoExcuteByLocationService.class);
			serviceIntent1.putExtra("NEED_RELOAD_DATA", true);
			startService(serviceIntent1);
			break;
		case R.id.backBtn:
			// The back button returns the current gMac as "gwId" with RESULT_OK.
			Intent D_intent = new Intent();
			D_intent.putExtra("gwId", gMac);
			setResult(RESULT_OK, D_intent);
			finish();
			break;
			
		default:
			break;
		}
	}

	private void getLocation() {
		mLocationClient.start();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}
	
	/**
	 * Reads the activity's lists directly. preHsView and prePostion remember the row last swiped
	 * open, so opening another row can snap that one shut.
	 */
	private class MyAdapter extends BaseAdapter{
		
		public HorizontalScrollView preHsView = null;
		public int prePostion = -1;
		
		@Override
		public int getCount() {
			return listBoxes.size();
		}

		@Override
		public Object getItem(int position) {
			return listBoxes.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; rows are identified only by position.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches child views only for new rows; recycled rows reuse the holder
			// stored in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(LocationedCurrentLocationActivity.this).inflate(R.layout.zq_address_item, null);
				holder.addressView = (TextView) convertView.findViewById(R.id.address);
				holder.getWayView = (TextView) convertView.findViewById(R.id.text_name);
				holder.flagView = (ImageView) convertView.findViewById(R.id.image_flag);
				holder.delete = (Button) convertView.findViewById(R.id.delete_device);
				holder.hSView = (HorizontalScrollView) convertView.findViewById(R.id.hsv);
				holder.action = convertView.findViewById(R.id.ll_action);
				holder.content = convertView.findViewById(R.id.ll_content);
				holder.content.getLayoutParams().width = screenWidth;
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// A fresh listener is set on each bind so that it captures this bind's position.
			convertView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()){
					case MotionEvent.ACTION_UP:					
						ViewHolder holder = (ViewHolder) v.getTag();
						int smothX = 0;
						// Snaps to the nearer end: with an action width of 200, a release at
						// scrollX 80 (below 100) closes the row, while 120 opens it fully to 200
						// and closes any other row left open.
						if (holder.hSView.getScrollX() < holder.action.getWidth()/2) {
							smothX = 0;
							holder.hSView.smoothScrollTo(smothX, 0);
						}else {
							if (preHsView != null && prePostion != position) {
								preHsView.scrollTo(0, 0);
							}
							smothX = holder.action.getWidth();
							holder.hSView.smoothScrollTo(smothX, 0);
							preHsView = holder.hSView;
							prePostion = position;
						}
						// Only ACTION_UP is consumed; other actions return false and go on to
						// normal touch handling.
						return true;
					}
					return false;
				}
			}); 
			
			// Tags and listeners are reset on every bind because recycled views would otherwise
			// carry the position of an earlier row.
			holder.delete.setTag(position);
			holder.delete.setOnClickListener(LocationedCurrentLocationActivity.this);
			holder.content.setTag(position);
			holder.content.setOnClickListener(LocationedCurrentLocationActivity.this);
			
			GatewayInfo g = listBoxes.get(position);
			GatewayAttribute attr = g.getGatewayOtherInfo();
			if (attr != null) {
				// The device language chooses between the Chinese and English address fields.
				if (SystemUtil.isChineseLanguage(LocationedCurrentLocationActivity.this)) {
					holder.addressView.setText(attr.getAddressCN());
				}else {
					holder.addressView.setText(attr.getAddressEN());
				}					
			}
			
			holder.getWayView.setText(listBoxes.get(position).getDeviceInfo().getName());
			// The flag shows only for the row marked in isChoosed.
			if (isChoosed.get(position)) {
				holder.flagView.setVisibility(View.VISIBLE);
			}else {
				holder.flagView.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
		
		private class ViewHolder{
			public TextView addressView;
			public TextView getWayView;
			public ImageView flagView;
			public Button delete;
			public HorizontalScrollView hSView;
			public View action;
			public View content;
		}
		
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		int action = event.getAction();
		// The back key returns the same result as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_UP) {
			Intent D_intent = new Intent();
			D_intent.putExtra("gwId", gMac);
			setResult(RESULT_OK, D_intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

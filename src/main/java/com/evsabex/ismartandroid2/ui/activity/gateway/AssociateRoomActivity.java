/*
 * Lets the user choose which rooms a newly named gateway is bound to, then saves the gateway and
 * those bindings. initView builds one grid item per stored room, marking rooms that already have a
 * box id as checked and preselecting the rest, followed by a trailing add tile. lstGridItems and
 * ClickSize move together, and ClickSize decides the enter button's label. Enter disables the
 * button and runs saveRun on a new thread. Its callback binds the selected rooms, registers the
 * gateway status and posts a result to mHandler, which re-enables the button and either returns to
 * MainActivity or shows a toast.
 */
package com.evsabex.ismartandroid2.ui.activity.gateway;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.MainActivity;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.GridItem;
import com.evsabex.ismartandroid2.adapter.HouseAdapter;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.service.SenceAutoExcuteByLocationService;
import com.evsabex.ismartandroid2.ui.activity.room.AddHouseActivity;
import com.evsabex.ismartandroid2.ui.activity.room.LivingRoomFragment;
import com.evsabex.ismartandroid2.ui.widge.DelDialog;
import com.evsabex.ismartandroid2.ui.widge.laGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 关联房间
 */
public class AssociateRoomActivity extends Activity implements View.OnClickListener {
	private String boxNameStr;
	private Button enterBtn;
	private ImageButton backBtn;
	private laGridView gridview;
	private String gateaddr;
	private String gateipaddr;
	private int gateport;
	private HouseAdapter dapter;
	private ArrayList<GridItem> lstGridItems = new ArrayList<GridItem>();
	private iSmartApplication isapp;
	private List<Room> rooms;
	private SharedPreferences spf;
	private String deviceType ;//网关类型
	private String path;
	
	/**
	 * Number of unbound rooms currently selected; above zero the enter button reads bind_enter,
	 * otherwise jumpe.
	 */
	private int ClickSize = 0;
	/**
	 * Index of the bound room whose replacement dialog is open; it stays -1 until a bound room is
	 * tapped.
	 */
	private int selectPosition = -1;
	private final static int SAVE_SUCCESS = 1;
	private final static int SAVE_FAILED = 2;
	private byte deviceVersion;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.associate_room_layout);

		 Bundle bundle = this.getIntent().getExtras();
		 if (bundle != null) {
			boxNameStr = bundle.getString("boxTitle");
			gateaddr = bundle.getString("gateaddr");
			// Upper-cased once here so the device, the location service and the gateway status all
			// receive the same form.
			gateaddr = gateaddr.toUpperCase(Locale.CHINA);
			gateipaddr = bundle.getString("gateipaddr");
			gateport = bundle.getInt("gateport");
			 deviceType = bundle.getString("deviceType");
			deviceVersion = (byte) bundle.getInt("deviceVersion");
		}
		initView();
	}

	private void initView() {
		TextView NameView = (TextView) findViewById(R.id.mainTitle);
		path = Environment.getExternalStorageDirectory().getPath()+"/iSmartAndroid/image/";
		spf = getSharedPreferences("CONFIG", MODE_PRIVATE);
		isapp = (iSmartApplication) getApplication();
		rooms = RoomManager.getInstance(this).getRooms();
		gridview = (laGridView) findViewById(R.id.gridview);
		enterBtn = (Button) findViewById(R.id.enter_btn);
		backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		enterBtn.setOnClickListener(this);
		
		NameView.setText(boxNameStr);
		for (int i = 0; i < rooms.size(); i++) {
			GridItem item = new GridItem();
			item.setGridViewItemIcon(SystemUtil.getDrawableId(rooms.get(i).getImg()));
			item.setGridViewItemTitle(rooms.get(i).getName());
			item.setDateID(rooms.get(i).getId());
			item.setBoxId(rooms.get(i).getBoxId());
			item.setPath(LivingRoomFragment.getRoomBgPath(rooms.get(i),spf));
			// A nonzero box id means the room is already bound, so it is shown checked and left
			// out of ClickSize; unbound rooms start selected and counted.
			if (rooms.get(i).getBoxId() != 0) {
				item.setCheckMode(true);
				lstGridItems.add(item);
			} else {
				item.setClickMode(true);
				lstGridItems.add(item);
				ClickSize++;
			}
		}
		GLog.d("sky", "clickSize : "+ ClickSize);
		// The add tile is always last, which ItemClickListener relies on by treating position
		// size()-1 as the add action.
		GridItem item = new GridItem();
		item.setGridViewItemIcon(R.drawable.zq_house_setting_add);
		item.setGridViewItemTitle(getResources().getString(R.string.add));
		lstGridItems.add(item);
		dapter = new HouseAdapter(this, lstGridItems);
		gridview.setAdapter(dapter);
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridview.setOnItemClickListener(new ItemClickListener());
		final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
		// Posted so the scroll runs after layout, keeping the view at the top once the grid has
		// been filled.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0, 0);
			}
		});
		
	}
	
	/**
	 * No image is decoded: it returns the given path only when a "<name>_bg" preference exists and
	 * the file is present, else null; for a room named Kitchen it checks key "Kitchen_bg" and path
	 * + "Kitchen.jpg".
	 */
	private String decodeUriAsBitmap(String path,String name) {
		if(spf.getString(name+ "_bg", null)== null)
		  return null;
		File filePath =new File(path);
		if(filePath.exists()){
			return path;
		}
		return null;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			GLog.d("tag", "ItemClickListener");
			// Every position except the last is a room; tapping a bound room asks whether to
			// replace its gateway, while tapping an unbound one toggles its selection and moves
			// ClickSize by one.
			if (position != lstGridItems.size() - 1) {
				if (lstGridItems.get(position).getBoxId() != 0) {
					changeGatewayTip();
					// Remembered so the request-110 result can release this item.
					selectPosition = position;
					GLog.d("sky", "boxid is not null");
				} else {
					if (lstGridItems.get(position).getClickMode()) {
						lstGridItems.get(position).setClickMode(false);
						ClickSize--;
					} else {
						lstGridItems.get(position).setClickMode(true);
						ClickSize++;
					}
					enterBtn.setText(ClickSize > 0 ? R.string.bind_enter : R.string.jumpe);
					dapter.notifyDataSetChanged();
				}
			} else {
				Intent intent = new Intent(AssociateRoomActivity.this, AddHouseActivity.class);
				intent.putExtra("isAssciateRoom", true);
				startActivityForResult(intent, 1);
				// Reset because a successful add rebuilds the grid and recounts ClickSize from
				// zero in onActivityResult.
				ClickSize = 0;
			}
		}
	}

	 @Override
	  public void onClick(View v) {
		  switch (v.getId()) {
		  case R.id.enter_btn:
			  // Disabled so a second tap cannot start another save; mHandler re-enables it on
			  // either outcome.
			  enterBtn.setClickable(false);
			  save();
			  break;
		  case R.id.backBtn:// 自定义标题栏，返回按钮
			  finish();
			  break;
		}
	  }
	private void save(){
		isapp.finishBoxActivity();
		new Thread(saveRun).start();
	}

	/**
	 * Called only from mHandler after a successful add: passes the gateway address to
	 * SenceAutoExcuteByLocationService with SAVE_GMAC_LOCATION set, then opens MainActivity with
	 * FLAG_ACTIVITY_CLEAR_TOP, which clears activities above an existing MainActivity instance,
	 * and finishes this one.
	 */
	private void saveSuccess() {
		Intent intent = new Intent(this, SenceAutoExcuteByLocationService.class);
		intent.putExtra("gMac", gateaddr);
		intent.putExtra("SAVE_GMAC_LOCATION",true);
		startService(intent);

		Intent intent3 = new Intent(AssociateRoomActivity.this, MainActivity.class);
		intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent3);
		finish();
	}

	/**
	 * Created on the main thread with the activity, so save results from the worker thread's
	 * callback are applied to views here.
	 */
	Handler mHandler = new Handler() {
	    public void handleMessage(Message msg) {
			switch (msg.what) {
			case SAVE_SUCCESS:
				enterBtn.setClickable(true);
				saveSuccess();
				break;
			case SAVE_FAILED:
				enterBtn.setClickable(true);
				Toast.makeText(AssociateRoomActivity.this, R.string.zq_add_camera_failed, Toast.LENGTH_SHORT).show();
				break;
			}
	    }
	};

	Runnable saveRun = new Runnable() {
		public void run() {
			Device gateway = new Device(boxNameStr, DeviceType.getDeviceType(deviceType),
					DeviceType.getDeviceVersion(deviceType, 1), gateaddr);
			gateway.setRctype(deviceType);
            DataModifyHandler handler = new DataModifyHandler<Device>(){
                @Override
                public void onResult(Device result, Exception e) {
                    // A failed add sends SAVE_FAILED, which re-enables the button and shows the
                    // failure toast.
                    if (e != null){
                        mHandler.sendEmptyMessage(SAVE_FAILED);
                    } else {//如果result正常，则会调到这里
                        // Binding runs before the status registration and before SAVE_SUCCESS, so
                        // the rooms already carry the new id when MainActivity opens.
                        BindGateToAllRooms(result.getId());
                        int gatewayStyle = "255.255.255.255".equals(gateipaddr)? -1:1;
                        AddBoxToBoxesOnlineStatus(result.getVer(),gateaddr,gatewayStyle,gateipaddr,gateport);
                        mHandler.sendEmptyMessage(SAVE_SUCCESS);
                    }
                }
            };
			// These three types are added through the current room's addDevice; every other type
			// is added as a gateway by RoomManager, and both paths report through the same
			// handler.
			if ("GATEWAY_PLUG".equals(deviceType) || "GATEWAY_LOCK".equals(deviceType) ||
					"OpenDoorMachine".equals(deviceType)){
				isapp.getCurrentRoom().addDevice(isapp, gateway,handler);
			}else {
				RoomManager.getInstance(AssociateRoomActivity.this).addGateway(gateway,handler);
			}
		}
	};

	/**
	 * Gives every selected room the new gateway id and saves it with room.update; rooms not
	 * selected, including bound ones left checked, keep their box id here. It always returns true.
	 */
	private boolean BindGateToAllRooms(int binId) {
		for (int j = 0; j < lstGridItems.size(); j++) {
			if (lstGridItems.get(j).getClickMode()) {
				Room room = RoomManager.getInstance(this).getRoomById(lstGridItems.get(j).getDateId());
				room.setBoxId(binId);
				room.update(this,null);
			}
		}
		return true;
	}

	private void AddBoxToBoxesOnlineStatus(int ver,String gAddr,int useConnectToService,String ip,int port){
		GLog.d("TAG","AddBoxToBoxesOnlineStatus enter.");

		// The second argument is the -1/1 style from saveRun; version, local IP and port are set
		// before the status is handed to NetworkServiceConnector.
		GatewayStatus boxStatus = new GatewayStatus(gAddr, useConnectToService);
		boxStatus.setVer(ver);
		boxStatus.setLocalIP(ip);
		boxStatus.setLocalPort(port);

		GLog.d("AddBoxToBoxesOnlineStatus", "isapp.BoxesOnlineStatus.add(boxStatus);");
		NetworkServiceConnector.getInstance().addGateway(boxStatus);

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		GLog.d("sky", "resultCode=================" + resultCode);
		GLog.d("sky", "requestCode================== " + requestCode);
		// After a room is added, the whole grid is rebuilt from storage. Rooms bound to a gateway
		// come back checked; the rest come back selected and counted in ClickSize, and
		// previous selections are lost.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			GLog.d("sky", "resutl code ==1");
			lstGridItems.clear();
			rooms = RoomManager.getInstance(this).getRooms();
			for (int i = 0; i < rooms.size(); i++) {
				GridItem item = new GridItem();
				item.setGridViewItemIcon(SystemUtil.getDrawableId(rooms.get(i).getImg()));
				item.setGridViewItemTitle(rooms.get(i).getName());
				item.setDateID(rooms.get(i).getId());
				item.setBoxId(rooms.get(i).getBoxId());
				item.setPath(decodeUriAsBitmap(path+rooms.get(i).getName()+".jpg",rooms.get(i).getName()));
				if (rooms.get(i).getBoxId() != 0) {
					item.setCheckMode(true);
				} else {
					item.setClickMode(true);
					ClickSize++;
				}
				lstGridItems.add(item);
			}
			GridItem item = new GridItem();
			item.setGridViewItemIcon(R.drawable.zq_house_setting_add);
			item.setGridViewItemTitle(getResources().getString(R.string.add));
			lstGridItems.add(item);
			enterBtn.setText(ClickSize > 0 ? R.string.bind_enter : R.string.jumpe);
			dapter.setGridItemDate(lstGridItems);
			dapter.notifyDataSetChanged();
		}
		// When the replacement dialog confirms, the remembered bound room becomes an unbound,
		// selected item counted in ClickSize; only the grid item changes here, and the stored room
		// gets the new id from BindGateToAllRooms once a save succeeds.
		if (requestCode == 110 && resultCode == DelDialog.RESULTCODE) {
			lstGridItems.get(selectPosition).setClickMode(true);
			lstGridItems.get(selectPosition).setBoxId(0);
			ClickSize++;
			enterBtn.setText(ClickSize > 0 ? R.string.bind_enter : R.string.jumpe);
			dapter.notifyDataSetChanged();
		}

	}

	/**
	 * Opens DelDialog with the replacement prompt and yes/no labels; its answer returns in
	 * onActivityResult under request code 110.
	 */
	private void changeGatewayTip() {
		Bundle bundle = new Bundle();
		bundle.putString("replaceTip",
				getResources().getString(R.string.change_gateway_tip));
		bundle.putString("sureText",
				getResources().getString(R.string.yes));
		bundle.putString("cancleText",
				getResources().getString(R.string.no));
		Intent intent = new Intent(this, DelDialog.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 110);
	}
}

/*
 * Lets the user choose individual light channels for a night-light setting and returns them to the
 * caller. loadDevice gathers LIGHT, LAMPHOLDER and SWITCH devices from every room that RoomManager
 * returns. Each device expands into one row per name segment, and every row keeps the device id
 * and records its segment index in switchNum. Earlier choices from the "data" extra are checked
 * only when both id and channel match. onSave returns the checked rows as NightHelperItem objects
 * under "data" with RESULT_OK.
 */
package com.evsabex.ismartandroid2.ui.activity.magic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.NightHelperItem;
import com.ixdelor.ismartandroid2.model.Room;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.SectionListAdapter;
import com.evsabex.ismartandroid2.ui.activity.LightGroupEditActivity;
import com.evsabex.ismartandroid2.ui.activity.LightGroupEditActivity.LightDeviceStatus;
import com.evsabex.ismartandroid2.ui.fragment.LightGroupFragment.StandardArrayAdapter;
import com.evsabex.ismartandroid2.ui.widge.CustomeImageView;
import com.evsabex.ismartandroid2.ui.widge.PinnedHeaderListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 *  夜灯模式选择设备。
 * 
 */
public class SelectNightHelperDeviceActivity extends Activity implements
		OnItemClickListener {
	private PinnedHeaderListView listView;
	/**
	 * One entry per channel row. The adapter, onItemClick (by position) and onSave all share it.
	 */
	private List<LightDeviceStatus> deviceModelList = new ArrayList<LightGroupEditActivity.LightDeviceStatus>();
	private SectionListAdapter sectionAdapter;
	private StandardArrayAdapter arrayAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_night_helper_device);
		listView = (PinnedHeaderListView) findViewById(R.id.list);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.start_choose_device);
		// Must run before the preselection loop, which scans the rows built here.
		loadDevice();
		List<NightHelperItem> vaList = (List<NightHelperItem>) getIntent().getSerializableExtra("data");
		if(vaList != null){
			for (NightHelperItem item : vaList) {
				for (LightDeviceStatus lightDevice : deviceModelList) {
					// A match needs both the device id and the channel. For example, an item with
					// deviceId 5 and number 1 checks the second channel row of device 5.
					if(lightDevice.deviceModel.getId() == item.getDeviceId() && lightDevice.deviceModel.switchNum == item.getNumber()){
						lightDevice.isChecked = true;
						break;
					}
				}
			}
		}
		View v = getLayoutInflater().inflate(R.layout.list_section, listView,
				false);
		listView.setPinnedHeaderView(v);

		arrayAdapter = new StandardArrayAdapter(this, R.id.text,
				deviceModelList);
		sectionAdapter = new SectionListAdapter(this, getLayoutInflater(),
				arrayAdapter);
		listView.setAdapter(sectionAdapter);
		listView.setOnScrollListener(sectionAdapter);
		listView.setOnItemClickListener(this);
	}

	private void loadDevice() {
		// Scans every room, so rows appear grouped by room, then by type, then by device.
		List<Room> rooms = RoomManager.getInstance(this).getRooms();
		String[] devicetypes = { "LIGHT", "LAMPHOLDER", "SWITCH" };
		for (Room room : rooms) {
			for (String deviceType : devicetypes) {
				List<Device> devices = room.getDeviceByType(SelectNightHelperDeviceActivity.this,
						deviceType);
				for (Device obj : devices) {// 设备名中 && 分割的数组个数为当前灯的可控制数
					final String splitStr = "&&";
					// String.split takes a regex, but "&&" has no special characters, so it splits
					// on the literal text. For example, "Hall&&Porch" gives two rows, with
					// switchNum 0 and 1.
					String devices_names[] = obj.getName().split(splitStr);
					for (int i = 0; i < devices_names.length; i++) {
						// A part that is exactly one space is skipped, but i still advances, so
						// switchNum keeps the channel's position. For example, "A&& &&C" gives
						// rows A (0) and C (2).
						if (!devices_names[i].equals(" ")) {
							// Copies the source device's fields into a new Device, so each row can
							// carry its own name and switchNum without changing obj.
							Device device = new Device();
							device.setName(devices_names[i]);
							device.setId(obj.getId());
							device.setSystemid(obj.getSystemid());
							device.setVisible(obj.getVisible());
							device.setAddr(obj.getAddr());
							device.setVer(obj.getVer());
							device.setOrders(obj.getOrders());
							device.setDevicetype(obj.getDevicetype());
							device.setRctype(obj.getRctype());
							device.setRoomId(obj.getRoomId());
							device.switchNum = i;
							// Each row starts closed with status 0, whatever the source device's
							// state is.
							device.isOpen = false;
							device.deviceStatus = 0;
							LightDeviceStatus dm = new LightDeviceStatus();
							dm.deviceModel = device;
							deviceModelList.add(dm);
						}
					}
				}
			}
		}
	}

	public void back(View v) {
		finish();
	}
	
	/**
	 * Each result keeps the id and channel index, in the same form the preselection in onCreate
	 * matches against.
	 */
	public void onSave(View v){
		List<NightHelperItem> datas = new ArrayList<NightHelperItem>();
		for (LightDeviceStatus status : deviceModelList) {
			if(status.isChecked){
				NightHelperItem device = new NightHelperItem();
				device.setDeviceId(status.deviceModel.getId());
				device.setNumber(status.deviceModel.switchNum);
				datas.add(device);
			}
			
		}
		Intent intent = new Intent();
		intent.putExtra("data", (Serializable)datas);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Toggles the row's flag and updates its icon directly on the tapped view.
		LightDeviceStatus status = deviceModelList.get(position);
		if(status.isChecked){
			status.isChecked = false;
			CustomeImageView img = (CustomeImageView) view.findViewById(R.id.status);
			img.setImageResource(R.drawable.zq_radius, R.drawable.zq_radius);
		}else{
			status.isChecked = true;
			CustomeImageView img = (CustomeImageView) view.findViewById(R.id.status);
			img.setImageResource(R.drawable.zq_setting_ok_icon, R.drawable.zq_setting_ok_icon);
			
		}
		
	}
}

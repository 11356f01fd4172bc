/*
 * onCreate reads the address and version from the barcode JSON and the type from the deviceType
 * extra. It derives the key count from the type, shows that many key-name fields, and fills the
 * room combo box. save checks the device name and every key name, then stores the Device in the
 * chosen room. The callback writes one config row per key on its own thread. It then posts to the
 * UI thread, which sends the key layout to the switch through the room's gateway and returns the
 * list position.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixdelor.ismartandroid2.device.DeviceFactory;
import com.ixdelor.ismartandroid2.device.SmartDevice;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.utils.Constant;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.interaction.SmartWallSwitchConfigControl;
import com.evsabex.ismartandroid2.manager.SmartWallSwitchConfigManager;
import com.evsabex.ismartandroid2.model.SmartWallSwitchConfigModel;
import com.evsabex.ismartandroid2.ui.settings.AddIRDeviceActivity;
import com.evsabex.ismartandroid2.ui.widge.ComboBox;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Adds a found smart wall switch (SmartWallSwitch1..4[s], the digit is its key count): name,
 * room and a name per key. Each key is stored as a switch channel (config mode 1, its name as
 * value) and the switch is told that its keys switch their own channels. Returns "position" to
 * the search list.
 */
public class SmartWallSwitchConfigActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Key-name fields in key order; index i holds the name of key i + 1.
	 */
	private static final int[] KEY_EDITS = {R.id.key1_edit, R.id.key2_edit, R.id.key3_edit, R.id.key4_edit};
	private iSmartApplication isapp;
	private String deviceType;
	private String addr;
	private int ver;
	private int keyCount;
	private int selectedRooms;
	/**
	 * Filled once in onCreate. The combo box positions index into this list.
	 */
	private List<Map<String, String>> roomMaps = new ArrayList<Map<String, String>>();
	private EditText editName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smart_wall_switch_config);
		isapp = (iSmartApplication) getApplication();
		Map<String, String> barcode = (Map<String, String>) JSON.parse(getIntent().getStringExtra("barcode"));
		// Unlike AddProductDeviceActivity, the type comes only from this extra, never from the
		// code's "tp". It must not be null, because the key count is parsed from it.
		deviceType = getIntent().getStringExtra("deviceType");
		addr = barcode.get("ad");
		ver = barcode.get("ver") == null ? 1 : Integer.parseInt(barcode.get("ver"));
		// Every non-digit is stripped and the rest parsed: "SmartWallSwitch3" gives 3 and
		// "SmartWallSwitch2s" gives 2. A type with no digit makes parseInt throw
		// NumberFormatException.
		keyCount = Integer.parseInt(deviceType.replaceAll("\\D", ""));
		((TextView) findViewById(R.id.title)).setText(getString(R.string.add) + " " + SystemUtil.getStringByName(this, deviceType));
		findViewById(R.id.backBtn).setOnClickListener(this);
		findViewById(R.id.editBtn).setOnClickListener(this);
		editName = (EditText) findViewById(R.id.device_name_edit);
		editName.setFilters(new InputFilter[]{new AddIRDeviceActivity.NameLengthFilter(24)});
		for (int i = 0; i < KEY_EDITS.length; i++) {
			EditText key = (EditText) findViewById(KEY_EDITS[i]);
			// Fields beyond keyCount are hidden. They still get default text, but save never reads
			// them.
			key.setVisibility(i < keyCount ? View.VISIBLE : View.GONE);
			// The default names count from 1: the first field reads as key 1.
			key.setText(getString(R.string.wall_switch_key_name, i + 1));
		}
		ComboBox roomBox = (ComboBox) findViewById(R.id.roomBox);
		for (Room room : RoomManager.getInstance(this).getRooms()) {
			Map<String, String> map = room.getModelMap();
			if (room.getName().startsWith("ixdelor_")) {
				map.put("name", SystemUtil.getStringByName(isapp, room.getName()));
			}
			roomMaps.add(map);
		}
		selectedRooms = isapp.getCurrentRoom().getId();
		// Reuses AddProductDeviceActivity.getRoomIndex, so an unknown current room selects the
		// first entry.
		roomBox.setContents(roomMaps, AddProductDeviceActivity.getRoomIndex(roomMaps, selectedRooms));
		roomBox.setItemClickListener(new ComboBox.listItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedRooms = Integer.parseInt(roomMaps.get(position).get("id"));
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backBtn) {
			finish();
		} else if (v.getId() == R.id.editBtn) {
			save();
		}
	}

	private void save() {
		String name = editName.getText().toString();
		if (name.equals("")) {
			Toast.makeText(this, R.string.input_same_device, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!Constant.checkDeviceName(isapp, name)) {
			return;
		}
		if (!RoomManager.getInstance(this).checkDeviceName(name, 0)) {
			Toast.makeText(this, R.string.same_device, Toast.LENGTH_SHORT).show();
			return;
		}
		// Sized to keyCount and final so the storage callback can read it. Any empty key name
		// stops the save with the same message as an empty device name.
		final String[] keyNames = new String[keyCount];
		for (int i = 0; i < keyCount; i++) {
			keyNames[i] = ((EditText) findViewById(KEY_EDITS[i])).getText().toString();
			if (keyNames[i].equals("")) {
				Toast.makeText(this, R.string.input_same_device, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// There is no check for an already added address before the device is built.
		Device device = new Device();
		device.setName(name);
		device.setDevicetype(DeviceType.getDeviceType(deviceType));
		device.setRctype(deviceType);
		device.setVer(DeviceType.getDeviceVersion(deviceType, ver));
		device.setAddr(addr);
		device.setSystemid("0");
		device.setVisible(1);
		final Room room = RoomManager.getInstance(isapp).getRoomById(selectedRooms);
		room.addDevice(isapp, device, new DataModifyHandler<Device>() {
			@Override
			public void onResult(final Device result, Exception e) {
				// On a failure or a null result, a toast appears only when there is an exception
				// message. The screen stays open either way.
				if (e != null || result == null) {
					final String message = e != null ? e.getMessage() : null;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (message != null) {
								Toast.makeText(SmartWallSwitchConfigActivity.this, message, Toast.LENGTH_SHORT).show();
							}
						}
					});
					return;
				}
				// num counts from 0, so key 1 is stored with num 0. The rows are written on the
				// callback thread, before the UI step runs.
				for (int i = 0; i < keyCount; i++) {
					SmartWallSwitchConfigModel config = new SmartWallSwitchConfigModel();
					config.setDeviceId(result.getId());
					config.setConfigMode(1);
					config.setNum(i);
					config.setValue(keyNames[i]);
					SmartWallSwitchConfigManager.getInstance().addOrUpdateSmartWallSwitchConfig(config);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The layout is sent before done, but done finishes the screen even when
						// nothing could be sent.
						sendKeyConfig(room, result);
						done();
					}
				});
			}
		});
	}

	private void sendKeyConfig(Room room, Device device) {
		GatewayInfo gateway = room.getGateway(isapp);
		// Without a gateway nothing reaches the switch, but the config rows stored above remain.
		if (gateway == null) {
			return;
		}
		// The arrays always have four slots: type 1 for each present key, 0 for the rest, and
		// every config string empty. For example, keyCount 2 gives types {1, 1, 0, 0}.
		int[] keysType = new int[4];
		String[] keysConfig = {"", "", "", ""};
		for (int i = 0; i < keyCount; i++) {
			keysType[i] = 1;
		}
		SmartWallSwitchConfigControl control = new SmartWallSwitchConfigControl(this,
				(SmartDevice) DeviceFactory.buildDevice(device, gateway.getDeviceInfo().getAddr()));
		control.setSwitchConfig(keysType, keysConfig);
	}

	private void done() {
		Toast.makeText(this, R.string.add_successful, Toast.LENGTH_SHORT).show();
		Intent data = new Intent();
		// A missing "position" extra is returned as -1. Extras are not null, because onCreate read
		// the barcode extra.
		data.putExtra("position", getIntent().getExtras().getInt("position", -1));
		setResult(RESULT_OK, data);
		finish();
	}
}

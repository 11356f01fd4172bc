/*
 * onCreate reads type, address and version from the barcode JSON, shows them, and fills the room
 * combo box. A tap on the save button runs save, which checks the name and address and then builds
 * a Device. RoomManager's room stores it asynchronously. The callback binds the device to the
 * room's gateway on the callback's thread and then posts the result to the UI thread. There, done
 * either returns the list position or reopens MainActivity.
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
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.utils.Constant;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.MainActivity;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.settings.AddIRDeviceActivity;
import com.evsabex.ismartandroid2.ui.widge.ComboBox;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Last step of adding a scanned or found product: the code in "barcode" ({org, tp, ad, ver})
 * gives type and address, the user gives a name and a room. The device is stored in that room and
 * bound to the room's gateway. Started from a search list (extra "position"), it returns that
 * position; otherwise it goes home.
 */
public class AddProductDeviceActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "AddProductDeviceActivity";
	private iSmartApplication isapp;
	private List<Map<String, String>> roomMaps;
	/**
	 * Holds a room id, not a list index. It starts as the current room and then follows the combo
	 * box.
	 */
	private int selectedRooms;
	private String deviceType;
	private String addr;
	/**
	 * Defaults to 1 when the code has no "ver".
	 */
	private int ver;
	private EditText editName;

	/**
	 * Index of the room map whose "id" is roomId, or 0 when there is none.
	 */
	public static int getRoomIndex(List<Map<String, String>> roomMaps, int roomId) {
		for (int i = 0; i < roomMaps.size(); i++) {
			if (String.valueOf(roomId).equals(roomMaps.get(i).get("id"))) {
				return i;
			}
		}
		// The ids are compared as strings because the map values are strings: roomId 7 matches the
		// map whose "id" is "7". Falling back to 0 selects the first room rather than passing -1
		// to the combo box.
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_product_device);
		isapp = (iSmartApplication) getApplication();
		findViewById(R.id.backBtn).setOnClickListener(this);
		findViewById(R.id.editBtn).setOnClickListener(this);
		editName = (EditText) findViewById(R.id.device_name_edit);
		editName.setFilters(new InputFilter[]{new AddIRDeviceActivity.NameLengthFilter(24)});

		// The barcode extra must hold a JSON object. A non-numeric "ver" makes parseInt throw
		// NumberFormatException.
		Map<String, String> barcode = (Map<String, String>) JSON.parse(getIntent().getStringExtra("barcode"));
		deviceType = barcode.get("tp");
		addr = barcode.get("ad");
		ver = barcode.get("ver") == null ? 1 : Integer.parseInt(barcode.get("ver"));
		// A deviceType extra, when present, takes precedence over the code's "tp".
		if (getIntent().getStringExtra("deviceType") != null) {
			deviceType = getIntent().getStringExtra("deviceType");
		}
		GLog.i(TAG, "type:" + deviceType + " addr:" + addr);
		String typeName = SystemUtil.getStringByName(this, deviceType);
		((TextView) findViewById(R.id.title_text)).setText(getString(R.string.add) + " " + typeName);
		((TextView) findViewById(R.id.typeBox)).setText(typeName);
		((TextView) findViewById(R.id.addr_text)).setText(addr);
		bindRoomsSpinner();
	}

	private void bindRoomsSpinner() {
		ComboBox roomBox = (ComboBox) findViewById(R.id.roomBox);
		roomMaps = new ArrayList<Map<String, String>>();
		for (Room room : RoomManager.getInstance(this).getRooms()) {
			Map<String, String> map = room.getModelMap();
			// A room name starting with "ixdelor_" is shown as the string that
			// SystemUtil.getStringByName returns for it.
			if (room.getName().startsWith("ixdelor_")) {
				map.put("name", SystemUtil.getStringByName(isapp, room.getName()));
			}
			roomMaps.add(map);
		}
		// Starts on the current room, so saving without touching the box puts the device there.
		selectedRooms = isapp.getCurrentRoom().getId();
		roomBox.setContents(roomMaps, getRoomIndex(roomMaps, selectedRooms));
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
		// The checks run in order and each ends the save: empty name, Constant's name rule (a
		// false result returns without a toast here), a name already in use, then an address
		// already added.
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
		if (RoomManager.getInstance(this).searchDevice(addr) != null) {
			Toast.makeText(this, R.string.zq_exits_device, Toast.LENGTH_SHORT).show();
			return;
		}
		Device device = new Device();
		device.setName(name);
		device.setDevicetype(DeviceType.getDeviceType(deviceType));
		device.setRctype(deviceType);
		// The version saved is what DeviceType derives from the type and the barcode's version,
		// not the raw number.
		device.setVer(DeviceType.getDeviceVersion(deviceType, ver));
		device.setAddr(addr);
		device.setSystemid("0");
		device.setVisible(1);
		final Room room = RoomManager.getInstance(isapp).getRoomById(selectedRooms);
		room.addDevice(isapp, device, new DataModifyHandler<Device>() {
			@Override
			public void onResult(final Device result, final Exception e) {
				// This runs on whichever thread addDevice calls back on, so binding happens there
				// and only UI work is posted. Binding needs both a successful store and a gateway
				// for the room. Without a gateway, the device stays unbound and no message is
				// shown.
				GatewayInfo gateway = room.getGateway(isapp);
				if (e == null && gateway != null) {
					result.bindToGateway(isapp, gateway.getDeviceInfo().getId(), null);
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// On failure, the exception text is shown and the screen stays open so the
						// user can try again.
						if (e != null) {
							Toast.makeText(AddProductDeviceActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
							return;
						}
						done();
					}
				});
			}
		});
	}

	private void done() {
		Toast.makeText(this, R.string.add_successful, Toast.LENGTH_SHORT).show();
		Bundle extras = getIntent().getExtras();
		// onCreate already needed the barcode extra, so extras is not null here.
		if (extras.containsKey("position")) {
			Intent data = new Intent();
			data.putExtra("position", extras.getInt("position"));
			setResult(RESULT_OK, data);
		} else {
			Intent intent = new Intent(this, MainActivity.class);
			// CLEAR_TOP returns to an existing MainActivity and drops the screens stacked above
			// it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}
}

/*
 * Collects a name for a new security device, adds it to the current room and then hands off to
 * MatchSafetyDeviceActivity for matching. onCreate picks the device type from the "deviceType"
 * extra; when a scanned JSON barcode names one of six sensor types in its "tp" field, that type
 * wins. It then sets the title, binds the type combo box and room label, and closes if the
 * barcode's "ad" address already belongs to a stored device. The edit button runs checkDeviceName,
 * and only a true result lets save build the Device. selectedDeviceType and selectedDeviceTypeName
 * are shared state rewritten by onCreate, BindDeviceTypeSpinner and the combo box listener, and
 * save uses whichever value was written last.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.utils.Constant;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.SpinnerListData;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.widge.ComboBox;

import java.util.List;
import java.util.Map;

public class AddSafeDeviceActivity extends Activity {
	private List<Map<String, String>> typeMaps;
	private Map<String, String> barcodeContent;
	private TextView textTile;
	/**
	 * Default type, kept when the intent carries no "deviceType" extra and the barcode names none
	 * of the six sensor types.
	 */
	private String devicetype = "DOOR";
	private String deviceName;
	private String selectedDeviceType;
	private String selectedDeviceTypeName;
	private iSmartApplication isapp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_safe_device);
		ImageButton btnCancel = (ImageButton) findViewById(R.id.backBtn);
		isapp = (iSmartApplication) this.getApplication();

		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Intent intent = getIntent();
		String type = intent.getStringExtra("deviceType");
		if (type != null) {
			devicetype = type;
		}
		GLog.d("sky", "Click Device type:" + devicetype);

		String barcode = intent.getStringExtra("barcode");
		if (barcode != null) {
			// The barcode extra is parsed as a JSON object; a barcode without a "tp" key keeps
			// the default type.
			barcodeContent = (Map<String, String>) JSON.parse(barcode);
			Object tp = barcodeContent.get("tp");
			String devtype = tp != null ? tp.toString() : "";
			// The match ignores case, but devicetype then takes the barcode's own spelling; any
			// other "tp" value leaves the intent's type in place.
			if (devtype.equalsIgnoreCase("PIR_SENSOR")
					|| devtype.equalsIgnoreCase("SOS_BUTTON")
					|| devtype.equalsIgnoreCase("GAS_SENSOR")
					|| devtype.equalsIgnoreCase("SMOKE_SENSOR")
					|| devtype.equalsIgnoreCase("WATER_SENSOR")
					|| devtype.equalsIgnoreCase("CO_SENSOR")) {
				devicetype = devtype;
			}
		}
		selectedDeviceType = devicetype;

		Button btnEdit = (Button) findViewById(R.id.editBtn);
		btnEdit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (checkDeviceName()) {
					save();
				}
			}
		});

		textTile = (TextView) findViewById(R.id.title_text);
		// These four types take fixed titles and skip the safety-type lookup, so
		// selectedDeviceType keeps its raw value until BindDeviceTypeSpinner overwrites it.
		if (selectedDeviceType.equals("RGBLIGHT_GROUP")
				|| selectedDeviceType.equals("YWLIGHT_GROUP")) {
			textTile.setText(R.string.zq_add_light_group_device);
		} else if (selectedDeviceType.equals("CELLING_LAMP")) {
			textTile.setText(getResources().getString(R.string.add) + " "
					+ getResources().getString(R.string.CELLING_LAMP));
		} else if (selectedDeviceType.equals("SINGLE_CELLING_LAMP")) {
			textTile.setText(getResources().getString(R.string.add) + " "
					+ getResources().getString(R.string.SINGLE_CELLING_LAMP));
		} else if (this.selectedDeviceType.equals("CUSTOM")) {
			textTile.setText(R.string.add_customer_devices);
		} else {
			typeMaps = SpinnerListData.getSafetyTypes(getApplicationContext());
			// A type that is not in the list resolves to index 0, so the title and selection fall
			// back to the first safety type.
			int selectedIndex = getTypeIndex(typeMaps, devicetype);
			selectedDeviceType = typeMaps.get(selectedIndex).get("type");
			selectedDeviceTypeName = typeMaps.get(selectedIndex).get("name");
			textTile.setText(getResources().getString(R.string.add) + " "
					+ selectedDeviceTypeName);
		}
		// BindDeviceTypeSpinner reads typeMaps, which the four special types above leave unset,
		// so it is loaded here when still null.
		if (typeMaps == null) {
			typeMaps = SpinnerListData.getSafetyTypes(getApplicationContext());
		}
		// The raw devicetype is passed rather than selectedDeviceType, and both selected fields
		// are overwritten from the list entry it resolves to.
		BindDeviceTypeSpinner(devicetype);
		BindRoomsSpinner();
		// The duplicate check runs after the views are bound; a known address shows a toast inside
		// checkDeviceMacExist and closes the screen.
		if (barcodeContent != null && checkDeviceMacExist(barcodeContent.get("ad"))) {
			finish();
		}
	}

	/**
	 * Resolves the starting index for the given type, sets both selected fields from that entry
	 * and fills the combo box from typeMaps, so typeMaps must be loaded before this is called.
	 */
	private void BindDeviceTypeSpinner(String devicetype2) {
		ComboBox box = (ComboBox) findViewById(R.id.typeBox);
		int selectedIndex = getTypeIndex(typeMaps, devicetype2);
		selectedDeviceTypeName = typeMaps.get(selectedIndex).get("name");
		selectedDeviceType = typeMaps.get(selectedIndex).get("type");

		box.setContents(typeMaps, selectedIndex);
		// Each pick in the combo box replaces both selected fields, and save reads them later.
		box.setItemClickListener(new ComboBox.listItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedDeviceTypeName = typeMaps.get(position).get("name");
				selectedDeviceType = typeMaps.get(position).get("type");
			}

		});
	}

	private void BindRoomsSpinner() {
		TextView roomstv = (TextView) findViewById(R.id.roomBox);
		String roomName = isapp.getCurrentRoom().getName();
		// A room name containing "ixdelor_" is treated as a string-resource name and is looked up
		// through SystemUtil before it is shown.
		if (roomName.contains("ixdelor_")) {
			roomName = SystemUtil.getStringByName(this, roomName);
		}
		roomstv.setText(roomName);
	}

	/**
	 * 获取当前类型在设备列表中的位置
	 */
	private int getTypeIndex(List<Map<String, String>> types, String type) {
		// The first entry whose "type" equals the argument wins, and 0 is returned when none
		// matches; for example, with types [DOOR, PIR_SENSOR], "PIR_SENSOR" gives 1 and "XYZ"
		// gives 0.
		int index = 0;
		for (int i = 0; i < types.size(); i++) {
			if (types.get(i).get("type").equals(type)) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * 查找设备名称是否重复
	 */
	private boolean getDeviceFromName(String name) {
		// Returns the negation of RoomManager.checkDeviceName(name, 0); checkDeviceName treats a
		// true result here as a name already in use.
		if (RoomManager.getInstance(this).checkDeviceName(name, 0))
			return false;
		else
			return true;
	}

	/**
	 * 查看是否是相同的设备
	 */
	private boolean checkDeviceMacExist(String mac) {
		// A non-null lookup by address means the device is already stored; the toast is shown
		// here, so callers only decide whether to close.
		Device d = RoomManager.getInstance(this).searchDevice(mac);
		if (d != null) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.same_device),
					Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}

	private boolean checkDeviceName() {
		// canSave stays false for an empty name, a failed Constant check, a duplicate name or any
		// exception, so save runs only after every check has passed.
		boolean canSave = false;
		try {
			EditText name = (EditText) findViewById(R.id.device_name_edit);
			deviceName = name.getText().toString();
			if (!deviceName.equals("")) {
				// When Constant.checkDeviceName fails, this method returns without showing a toast
				// of its own.
				if (!Constant.checkDeviceName(isapp, deviceName)) {
					return canSave;
				}
				if (!getDeviceFromName(deviceName)) {
					canSave = true;
				} else {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(R.string.same_device),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.input_same_device),
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception ex) {
			// Any exception is logged and turns into a false result instead of reaching the click
			// handler.
			GLog.e("AddProductDeviceActivity.Save", ex.toString());
		}
		return canSave;
	}

	private void save() {
		// The address comes from the barcode's "ad" field and the version is looked up with 0 as
		// the second argument; rctype keeps the type string itself.
		Device d = new Device(deviceName,
				DeviceType.getDeviceType(selectedDeviceType),
				DeviceType.getDeviceVersion(selectedDeviceType, 0),
				barcodeContent.get("ad"));
		d.setRctype(this.selectedDeviceType);
		isapp.getCurrentRoom().addDevice(this, d, new DataModifyHandler<Device>() {

					@Override
					public void onResult(Device result, Exception e) {
						// On error the message is logged and shown as a toast, and the screen
						// stays open so the user can try again.
						if (e != null) {
							GLog.e("AddSafeDeviceActivity.save", e.toString());
							Toast.makeText(getApplicationContext(), e.toString(),
									Toast.LENGTH_SHORT).show();
							return;
						}
						Intent intent = new Intent(AddSafeDeviceActivity.this,
								MatchSafetyDeviceActivity.class);
						intent.putExtra("deviceType", selectedDeviceType);
						intent.putExtra("mac", result.getAddr());
						// CLEAR_TOP together with finish keeps this form from staying on the back
						// stack behind the matching screen.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				});
	}
}

/*
 * Collects a name, optional alias and room for a new infrared-controlled device, then either saves
 * it to the chosen room or, for a light group, hands the name and room on to
 * LightGroupEditActivity. onCreate reads the "irdevicetype" extra and sets the title. The two Bind
 * methods then resolve the type from SpinnerListData.getIRTypes and fill the room ComboBox, so
 * selectedDeviceType, selectedDeviceTypeName and selectedRooms are set before the edit button can
 * act. Save validates the input, builds an address and adds the Device through RoomManager, and
 * MainActivity opens only when that add reports no exception.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.utils.Constant;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.NumberUtil;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.MainActivity;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.SpinnerListData;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.activity.AddProductDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.LightGroupEditActivity;
import com.evsabex.ismartandroid2.ui.widge.ComboBox;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddIRDeviceActivity extends Activity {
	/**
	 * Type key used when saving. onCreate seeds it from the extra, but BindDeviceTypeSpinner then
	 * replaces it with the "type" value of the matching IR-list entry.
	 */
	public String selectedDeviceType;
	public String selectedDeviceTypeName;
	private List<Map<String, String>> typeMaps;
	private List<Map<String, String>> roomMaps;
	private EditText editName;
	private EditText aliasName;
	private TextView textTile;
	/**
	 * Id of the room that receives the device. It defaults to the application's current room and
	 * changes when the room ComboBox is used.
	 */
	public int selectedRooms;
	public String moteaddr;
	private iSmartApplication isapp;

	public String devicetype;
	/**
	 * Set by checkDeviceName to the entered text once that text passes, and sent on as the
	 * "deviceName" extra.
	 */
	private String lightGroupName;
	/**
	 * Sent to LightGroupEditActivity as "version" and passed to DeviceType.getDeviceVersion when a
	 * device is saved.
	 */
	public int version;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.add_device_irremote);
		isapp = (iSmartApplication) getApplication();
		
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		editName = (EditText) findViewById(R.id.device_name_edit);
		aliasName = (EditText) findViewById(R.id.alias_name_edit);
		// Caps the name at 24 bytes rather than 24 characters; NameLengthFilter does the counting.
		InputFilter[] filters={new NameLengthFilter(24)};
		editName.setFilters(filters);
		Bundle bundle = this.getIntent().getExtras();
		devicetype = bundle.getString("irdevicetype");
		GLog.i("sky", "device light group" + devicetype);
		selectedDeviceType = devicetype;

		Button b = (Button) findViewById(R.id.editBtn);
		b.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// A light group is only name-checked here and is finished in
				// LightGroupEditActivity. The intent carries the entered name, room id and
				// version, and this screen closes itself.
				if ("RT_DIMMER5_GROUP".equals(devicetype)) {
					GLog.d("sky", "light_group_flag");
					if (checkDeviceName()) {
						GLog.d("sky", "light_group_flag  checkDeviceName");
						Bundle bundle = new Bundle();
						bundle.putString("deviceName", lightGroupName);

						bundle.putInt("selectRooms", selectedRooms);
						bundle.putInt("version", version);

						Intent intent = null;

						intent = new Intent(AddIRDeviceActivity.this, LightGroupEditActivity.class);
						intent.putExtras(bundle);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						AddIRDeviceActivity.this.finish();
						return;
					}
				}
				Save();
			}
		});

		textTile = (TextView) findViewById(R.id.title_text);

		// Each special key gets a fixed title. Any other key takes its display name from the IR
		// type list, and falls back to the first entry when the key is absent, because
		// getTypeIndex returns 0.
		if (selectedDeviceType.equals("RT_DIMMER5_GROUP")) {
			textTile.setText(R.string.zq_add_light_group_device);
		} else if (selectedDeviceType.equals("CELLING_LAMP")) {
			textTile.setText(this.getResources().getString(R.string.add) + " " + this.getResources().getString(R.string.CELLING_LAMP));
		} else if (selectedDeviceType.equals("SINGLE_CELLING_LAMP")) {
			textTile.setText(this.getResources().getString(R.string.add) + " " + this.getResources().getString(R.string.SINGLE_CELLING_LAMP));
		} else if (selectedDeviceType.equals("CUSTOM")) {
			textTile.setText(R.string.add_customer_devices);
		} else {
			typeMaps = SpinnerListData.getIRTypes(getApplicationContext());
			int index = getTypeIndex(typeMaps, devicetype);

			selectedDeviceType = typeMaps.get(index).get("type");
			selectedDeviceTypeName = typeMaps.get(index).get("name");

			textTile.setText(this.getResources().getString(R.string.add) + " " + selectedDeviceTypeName);
		}
		// Runs for every type. selectedDeviceType and selectedDeviceTypeName therefore always end
		// up as the IR-list entry chosen by getTypeIndex, including for the light-group,
		// ceiling-lamp and custom keys.
		BindDeviceTypeSpinner(devicetype);

		BindRoomsSpinner();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void BindRoomsSpinner() {
		ComboBox roomBox = (ComboBox) findViewById(R.id.roomBox);
		roomMaps = new ArrayList<Map<String, String>>();
		List<Room> rooms = RoomManager.getInstance(this).getRooms();
		for (int i = 0; i < rooms.size(); i++) {
			Room mRoom = rooms.get(i);
			Map<String, String> map = mRoom.getModelMap();
			String name = mRoom.getName();
			// A room name containing "ixdelor_" is a resource name. It is replaced by the matching
			// string before the map is shown in the ComboBox.
			if (name.contains("ixdelor_")) {
				name = SystemUtil.getStringByName(isapp, name);
				map.put("name", name);
			}
			roomMaps.add(map);
		}
		// Preselects the application's current room in both the list and selectedRooms, so saving
		// without touching the box uses that room.
		int index = AddProductDeviceActivity.getRoomIndex(roomMaps,isapp.getCurrentRoom().getId());
		selectedRooms = isapp.getCurrentRoom().getId();
		roomBox.setContents(roomMaps, index);
		roomBox.setItemClickListener(new ComboBox.listItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Map values are strings, so the room id is parsed back to an int; a non-numeric
				// "id" throws NumberFormatException here.
				selectedRooms = Integer.parseInt(roomMaps.get(position).get("id"));
			}
		});

	}

	private void BindDeviceTypeSpinner(String devicetype) {
		TextView typeBox = (TextView) findViewById(R.id.typeBox);
		typeMaps = SpinnerListData.getIRTypes(getApplicationContext());
		int index = getTypeIndex(typeMaps, devicetype);
		selectedDeviceType = typeMaps.get(index).get("type");
		selectedDeviceTypeName = typeMaps.get(index).get("name");

		typeBox.setText(selectedDeviceTypeName);

	}

	/**
	 * Linear search on the "type" key. It returns the first match, or 0 when nothing matches; for
	 * example, with types [TV, AC] and key "AC" it returns 1, and with key "FAN" it returns 0.
	 */
	private int getTypeIndex(List<Map<String, String>> types, String keyName) {

		int index = 0;

		for (int i = 0; i < types.size(); i++) {

			if (types.get(i).get("type").equals(keyName)) {

				index = i;

				break;
			}
		}

		return index;
	}

	/**
	 * Checks run in a fixed order and stop at the first failure: non-empty name,
	 * Constant.checkDeviceName, uniqueness, an IR box in the room (skipped for ceiling lamps),
	 * then the alias. Any exception is only logged, so the user sees no message for it.
	 */
	private void Save() {

		try {
			String name = selectedDeviceTypeName;
			String name2 = editName.getText().toString();
			String alias = this.aliasName.getText().toString();
			if (!name2.equals("")) { // 非空判断

				// 规则检查
				if (!Constant.checkDeviceName(isapp, name2)) {

					return;
				}

				if (getDeviceFromName(name2) == false) {
					String addr = null;
					// Ceiling lamps get a random address. Every other type asks
					// RoomManager.generateDeviceAddress for one.
					if (selectedDeviceType.equals("CELLING_LAMP") || selectedDeviceType.equals("SINGLE_CELLING_LAMP")) {
						addr = getCellingLampAddress();
					} else {
						addr = getIRAddress(selectedDeviceType);

						// Counts IR_BOX devices in the selected room. With none, a toast is shown
						// and nothing is added.
						int counts = RoomManager.getInstance(isapp).getRoomById(selectedRooms).getDeviceByType(isapp, "IR_BOX").size();
						if (counts == 0) {
							Toast.makeText(this, R.string.you_have_not_add_infrared_devices, Toast.LENGTH_SHORT).show();
							return;
						}
					}
					
					if(!checkAlias(alias)){
						return;
					}
					
					Device mDevices = new Device();
					mDevices.setName(name2);
					mDevices.setDevicetype(DeviceType.getDeviceType(selectedDeviceType));
					mDevices.setRctype(selectedDeviceType);
					mDevices.setVer(DeviceType.getDeviceVersion(selectedDeviceType, version));
					mDevices.setAddr(addr);
					mDevices.setSystemid("0");
					mDevices.setVisible(1);
					mDevices.setDevAlias(alias);
					
					// A failed add is shown to the user and the screen stays open; MainActivity is
					// opened only on success.
					RoomManager.getInstance(isapp).getRoomById(selectedRooms).addDevice(isapp, mDevices, new DataModifyHandler<Device>() {
								public void onResult(Device result, Exception exception) {
									if (exception != null) {
										Toast.makeText(AddIRDeviceActivity.this, exception.toString(), Toast.LENGTH_SHORT).show();
										return;
									}
									Intent intent = new Intent(AddIRDeviceActivity.this, MainActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								}
							});

				} else {
					Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.same_device), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.input_same_device), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception ex) {
			GLog.e("AddProductDeviceActivity.Save", ex.toString());
			GLog.d("coco", "exception " + ex.toString());
		}

	}

	// Random two-byte address in the form "xx-xx"
	private String getCellingLampAddress() {
		// Math.random() * 255 truncates to 0..254, so each part fits one byte. toHexString gives
		// one or two lowercase digits and a single digit is left-padded. For example, 10 becomes
		// "0a" and 200 becomes "c8", giving "0a-c8".
		int low = (int) (Math.random() * 255);
		String lowstr = Integer.toHexString(low & 0xFF);
		if (lowstr.length() < 2) {
			lowstr = "0" + lowstr;
		}
		int high = (int) (Math.random() * 255);
		String highstr = Integer.toHexString(high & 0xFF);
		if (highstr.length() < 2) {
			highstr = "0" + highstr;
		}
		return lowstr + "-" + highstr;
	}

	private String getIRAddress(String selectedDeviceType) {

		return RoomManager.getInstance(isapp).generateDeviceAddress(selectedDeviceType);
	}

	/**
	 * Returns true when the name is already taken, as the negation of
	 * RoomManager.checkDeviceName(name, 0); callers continue only on false.
	 */
	private boolean getDeviceFromName(String name) {
		return !RoomManager.getInstance(this).checkDeviceName(name, 0);
	}

	/**
	 * Name check for light groups. An empty or duplicate name shows a toast and returns false; on
	 * success lightGroupName takes the entered text and true is returned.
	 */
	private boolean checkDeviceName() {
		boolean checkFlag = false;
		try {
			lightGroupName = selectedDeviceTypeName;
			String name2 = editName.getText().toString();

			if (!name2.equals("")) {
				if (getDeviceFromName(name2) == false) {
					checkFlag = true;
					lightGroupName = name2;
				} else {
					Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.same_device), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.input_same_device), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception ex) {
			GLog.e("AddProductDeviceActivity.Save", ex.toString());
		}
		return checkFlag;
	}
	
	/**
	 * An empty alias is accepted. A non-empty alias that NumberUtil.isNumber accepts is rejected
	 * with a toast, which makes Save stop.
	 */
	private boolean checkAlias(String alias){
		if (!alias.isEmpty() && !"".equals(alias)) {
			if(NumberUtil.isNumber(alias)){
				SystemUtil.toast(this, R.string.no_number, Toast.LENGTH_SHORT);
				return false;
			}
		}
		return true;
	}
	
	 /**
	  * Limits the total byte length of an EditText's text, measured with String.getBytes() in the
	  * platform default charset.
	  */
	 public static class NameLengthFilter implements InputFilter {  
	        int MAX_EN;  
	          
	        /** 
	         * @param maxEN  最大字节数 
	         */  
	        public NameLengthFilter(int maxEN) {  
	            MAX_EN = maxEN;  
	        }  
	  
	        @Override  
	        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
	                int dstart, int dend) {  
	          
	            // The whole current text is counted, including any selected span that the insert
	            // would replace.
	            int destCount = dest.toString().getBytes().length;  
	            int sourceCount = source.toString().getBytes().length;  
	              
	            // All or nothing: an insert that would push the total over MAX_EN is dropped
	            // entirely. With a limit of 24, 22 existing bytes plus a 3-byte UTF-8 character
	            // make 25, so "" is returned; a 2-byte insert makes 24 and is kept.
	            if(destCount + sourceCount > MAX_EN) {  
	                return "";  
	            }else{  
	                return source;  
	            }  
	        }  
	          
	    }
}

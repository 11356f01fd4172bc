/*
 * Builds a curtain device from one or two scanned codes plus a curtain type, a layer count, a room
 * and a name chosen on screen. A code passed in the "barcode" extra becomes the cloth code right
 * away. Tapping either code row starts MipcaActivityCapture, and onActivityResult stores the
 * scanned "ad" into qrCloth or qrYarn depending on recordID. The three spinners keep
 * selectedDeviceType, selectedCurtainLayer and selectedRooms current. save checks the codes and
 * the name, derives a type string and an address from the selections, and adds the Device to the
 * chosen room.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.utils.Constant;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.MainActivity;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.activity.AddProductDeviceActivity;
import com.evsabex.ismartandroid2.ui.widge.ComboBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddCurtainProductDevicesActivity extends Activity implements View.OnClickListener {
	public int selectedRooms;
	/**
	 * This request code is matched again in onActivityResult to recognise a scan result.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	/**
	 * These four values fill the "type" entries of the spinner maps, and save compares the current
	 * selections against them.
	 */
	private static final String SINGLE = "SINGLE";
	private static final String DOUBLE = "DOUBLE";
	private static final String ROOL="ROOL";
	private static final String FLODING="FLODING";
	private iSmartApplication isapp;
	private String qrYarn;//纱帘二维码
	private String qrCloth;//布帘二维码
	public String devicetype;
	private String selectedCurtainLayer;//窗帘层数
	public String selectedDeviceType;//窗帘的设备类型，ROOL:卷曲窗帘  FLODING：平移窗帘
	public String selectedDeviceTypeName;
	/**
	 * This holds the parsed map of the cloth code, and save reads its "ver" entry; a yarn scan
	 * never replaces it.
	 */
	private Map<String, String> barcodeCloth;
	private EditText deviceNameView;
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_curtain_product_devices);
		TextView title=(TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.add) + " " + getResources().getString(R.string.CURTAIN_ELEC));
		isapp = (iSmartApplication) getApplication();
		((Button) findViewById(R.id.editBtn)).setOnClickListener(this);

		TextView clothCodeLayout=(TextView) findViewById(R.id.cloth_layer_code);
		clothCodeLayout.setOnClickListener(this);
		TextView yarnCodeLayout=(TextView) findViewById(R.id.yarn_layer_code);
		yarnCodeLayout.setOnClickListener(this);
		deviceNameView=(EditText) findViewById(R.id.device_name_edit);
		InputFilter[] filters = { new AddIRDeviceActivity.NameLengthFilter(24) };
		deviceNameView.setFilters(filters);
		BindDeviceTypeSpinner();
		BindDeviceLayerSpinner();
		BindRoomsSpinner();
		((ImageButton) findViewById(R.id.backBtn)).setOnClickListener(this);

		// A code passed in from a previous scan is parsed as a JSON map, and its "ad" entry
		// becomes the cloth address.
		String barcodeStr=getIntent().getStringExtra("barcode");

		if(barcodeStr!=null){
			Map<String,String> barcodemap=(Map<String,String>) JSON.parse(barcodeStr);
			String deviceid=barcodemap.get("ad");

			GLog.v("LZP",barcodemap.toString());

			// If the address is already in use, the screen closes with a toast instead of keeping
			// the code.
			if(isDeviceExist(deviceid)){
				Toast.makeText(AddCurtainProductDevicesActivity.this,R.string.zq_exits_device, Toast.LENGTH_LONG).show();
				finish();
			}else{
				// Clearing the label and showing the image is how a row marks its code as
				// captured.
				clothCodeLayout.setText("");
				qrCloth=deviceid;

				ImageView clothCodeImage=(ImageView) findViewById(R.id.cloth_layer_code_image);
				clothCodeImage.setVisibility(View.VISIBLE);

				barcodeCloth=barcodemap;
			}
		}
	}

	/**
	 * The folding entry is added first, so index 0, and with it the default selection, is FLODING;
	 * a click index maps back to typeMaps to update the field.
	 */
	private void BindDeviceTypeSpinner() {
		ComboBox typeBox = (ComboBox) findViewById(R.id.curtain_typeBox);

		final List<Map<String, String>> typeMaps = new ArrayList<Map<String, String>>();
		Map<String, String> Map1 = new HashMap<String, String>();
		Map1.put("type", ROOL);
		Map1.put("name", getString(R.string.rool_curtain));
		Map<String, String> Map2 = new HashMap<String, String>();
		Map2.put("type", FLODING);
		Map2.put("name", getString(R.string.folding_curtain));

		typeMaps.add(Map2);
		typeMaps.add(Map1);


		selectedDeviceType = typeMaps.get(0).get("type");

		//绑定下拉列表
		typeBox.setContents(typeMaps, 0);

		typeBox.setItemClickListener(new ComboBox.listItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int i, long l) {
				selectedDeviceType = typeMaps.get(i).get("type");
			}
		});
	}

	/**
	 * SINGLE is the default. Picking DOUBLE shows the yarn row and any other choice hides it,
	 * which matches save requiring qrYarn only for DOUBLE.
	 */
	private void BindDeviceLayerSpinner() {

		ComboBox layerBox = (ComboBox) findViewById(R.id.curtain_layer_roomBox);

		final List<Map<String, String>> layerMaps = new ArrayList<Map<String, String>>();
		Map<String, String> Map1 = new HashMap<String, String>();
		Map1.put("type", SINGLE);
		Map1.put("name", getString(R.string.signal_layer));
		Map<String, String> Map2 = new HashMap<String, String>();
		Map2.put("type", DOUBLE);
		Map2.put("name", getString(R.string.double_layer));

		layerMaps.add(Map1);
		layerMaps.add(Map2);


		selectedCurtainLayer = layerMaps.get(0).get("type");

		//绑定下拉列表
		layerBox.setContents(layerMaps, 0);

		layerBox.setItemClickListener(new ComboBox.listItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int i, long l) {
				selectedCurtainLayer = layerMaps.get(i).get("type");
				if(DOUBLE.equals(selectedCurtainLayer)){
					((LinearLayout) findViewById(R.id.yarn_layout)).setVisibility(View.VISIBLE);
				}else{
					((LinearLayout) findViewById(R.id.yarn_layout)).setVisibility(View.GONE);
				}
			}
		});
	}

	//获取房间的list
	private void BindRoomsSpinner(){

		final ComboBox roomBox = (ComboBox) findViewById(R.id.roomBox);

		final List<Map<String, String>> roomMaps = new ArrayList<Map<String, String>>();
		List<Room> rooms = RoomManager.getInstance(AddCurtainProductDevicesActivity.this).getRooms();
		for (int i = 0; i < rooms.size(); i++) {
			Room room = rooms.get(i);
			String roomName = room.getName();
			Map<String, String> roomMap = room.getModelMap();
			// Built-in rooms store a resource name with the "ixdelor_" prefix, so a readable label
			// is looked up for them.
			if (roomName.startsWith("ixdelor_")) {
				roomMap.put("name",
						SystemUtil.getStringByName(isapp, roomName));
			}
			roomMaps.add(roomMap);
		}
		// The spinner opens on the current room's position, and selectedRooms starts as that
		// room's id so it matches before any click.
		int currentRoomIndex = AddProductDeviceActivity.getRoomIndex(roomMaps, isapp.getCurrentRoom().getId());
		selectedRooms = isapp.getCurrentRoom().getId();
		roomBox.setContents(roomMaps, currentRoomIndex);
		roomBox.setItemClickListener(new ComboBox.listItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int i, long l) {
				// Each room map carries its id as a string, which is parsed back to the int that
				// save passes to getRoomById.
				selectedRooms = Integer.parseInt(roomMaps.get(i).get("id"));

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backBtn://返回
				finish();
				break;
			case R.id.editBtn://编辑按钮
				save();
				break;
			case R.id.cloth_layer_code://布帘二维码
			case R.id.yarn_layer_code:
				// recordID remembers which row started the scan, so onActivityResult knows whether
				// the result is the cloth code or the yarn code.
				recordID=v.getId();
				Intent intent=new Intent(AddCurtainProductDevicesActivity.this,
						MipcaActivityCapture.class);
				//清空activity，再重新开启一个
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("type","CURTAIN_ELEC");
				startActivityForResult(intent,
						SCANNIN_GREQUEST_CODE);
				break;
		}
	}
	private int recordID = 0; // 区分选哪个地址码
	/**
	 * 扫描结果回调
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case SCANNIN_GREQUEST_CODE:
				if (resultCode == RESULT_OK) {
					Bundle bundle = data.getExtras();
					String result = bundle.getString("result");
					Intent in = new Intent();
					in.putExtra("barcode", result);
					Map<String, String> barcodemap;
					String deviceid;
					String deviceType;
					try {
						// If parsing fails or the result is not a map, the error is printed, a
						// toast asks for the right code, and nothing is stored.
						barcodemap = (Map<String, String>) JSON.parse(result);
						deviceid=barcodemap.get("ad");
						deviceType = barcodemap.get("tp");
					} catch (Exception e) {
						e.printStackTrace();
						SystemUtil.toast(this,
								R.string.please_scan_right_code, Toast.LENGTH_SHORT);
						return;

					}
					// Only codes whose tp equals CURTAIN_ELEC ignoring case are accepted; a
					// missing tp is rejected as well.
					if (!"CURTAIN_ELEC".equalsIgnoreCase(deviceType)) {

						Toast.makeText(this, R.string.please_scan_right_code, Toast.LENGTH_LONG).show();

					} else {
						if(isDeviceExist(deviceid))
						{
							Toast.makeText(this,R.string.zq_exits_device, Toast.LENGTH_LONG).show();
						}
						else if(deviceid.equals(qrYarn)&&recordID==R.id.cloth_layer_code){
							Toast.makeText(this,R.string.zq_exits_device, Toast.LENGTH_LONG).show();

						}
						else if(recordID==R.id.yarn_layer_code&&deviceid.equals(qrCloth)){
							Toast.makeText(this,R.string.zq_exits_device, Toast.LENGTH_LONG).show();

						}else{
							// This is the row that was tapped, found by the id stored in recordID.
							TextView textView=(TextView) findViewById(recordID);
							textView.setText("");
							if(recordID==R.id.yarn_layer_code){
								qrYarn=deviceid;
								ImageView clothCodeImage=(ImageView) findViewById(R.id.yarn_layer_code_image);
								clothCodeImage.setVisibility(View.VISIBLE);
							}else{
								qrCloth=deviceid;
								ImageView clothCodeImage=(ImageView) findViewById(R.id.cloth_layer_code_image);
								clothCodeImage.setVisibility(View.VISIBLE);
								// Only a cloth scan updates barcodeCloth, so the version save uses
								// always comes from the cloth code.
								barcodeCloth=barcodemap;
							}

						}

					}
				}
			break;
		}
	}

	/**
	 * 保存数据
	 */
	private boolean save(){
		// The checks run in order: cloth code present, yarn code present when DOUBLE, name
		// non-empty, the Constant name rule, and a unique name. Each failure returns false after a
		// toast, and onClick ignores the result.
		if(qrCloth==null){
			Toast.makeText(this,R.string.please_add_cloth_qrcode_first, Toast.LENGTH_LONG).show();
			return false;
		}
		if(selectedCurtainLayer.equals(DOUBLE)&&qrYarn==null){

			Toast.makeText(this,R.string.please_add_yarn_qrcode_first, Toast.LENGTH_LONG).show();
			return false;
		}
		String deviceTypeStr;
		String deviceid;

		Editable editable = deviceNameView.getText();
		if (editable == null || editable.length() < 1) {
			Toast.makeText(this, R.string.input_same_device, Toast.LENGTH_LONG).show();
			return false;
		}
		if (!Constant.checkDeviceName(isapp, editable.toString()))
			return false;
		if (!RoomManager.getInstance(isapp).checkDeviceName(editable.toString(), 0)) {
			Toast.makeText(this, R.string.same_device, Toast.LENGTH_LONG).show();
			return false;
		}
		// Type and layer give four type strings. A single layer uses qrCloth as the address; a
		// double layer joins the two codes, so "A1" and "B2" give "A1&B2". Any type other than
		// ROOL is treated as the opening-and-closing kind.
		if(selectedDeviceType.equals(ROOL)){//是卷曲窗帘
			if(selectedCurtainLayer.equals(SINGLE)){//是单层
				deviceTypeStr="CURTAIN_ROLL_SINGLE";
				deviceid=qrCloth;
			}else{
				deviceTypeStr="CURTAIN_ROLL_DOUBLE";
				deviceid=qrCloth+"&"+qrYarn;
			}
		}else{//是平移窗帘
			if(selectedCurtainLayer.equals(SINGLE)){//是单层
				deviceTypeStr="CURTAIN_OPENCLOSE_SINGLE";
				deviceid=qrCloth;
			}else{
				deviceTypeStr="CURTAIN_OPENCLOSE_DOUBLE";
				deviceid=qrCloth+"&"+qrYarn;
			}
		}

		// The version is derived from the cloth code's "ver" entry, and the Device's version
		// passes this result through getDeviceVersion once more.
		int ver = DeviceType.getDeviceVersion(deviceTypeStr,
				Integer.parseInt(barcodeCloth.get("ver")));
		Device device = new Device();
		device.setName(editable.toString());
		device.setDevicetype(DeviceType.getDeviceType(deviceTypeStr));
		device.setRctype("CURTAIN_ELEC");
		device.setVer(DeviceType.getDeviceVersion(deviceTypeStr, ver));
		device.setAddr(deviceid);
		device.setSystemid("0");
		device.setVisible(1);
		// The device goes into the room chosen in the spinner, which may differ from the current
		// room.
		// Success is shown, and the home opened, only once the device is stored.
		RoomManager.getInstance(isapp).getRoomById(selectedRooms).addDevice(isapp, device, new DataModifyHandler<Device>() {
			@Override
			public void onResult(Device result, final Exception e) {
				// The toasts and the navigation are wrapped in runOnUiThread, so they run on the
				// main thread whichever thread delivers the result.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (e != null) {
							// On a save error the exception text is shown and the screen stays
							// open so the user can retry.
							Toast.makeText(AddCurtainProductDevicesActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
							return;
						}
						Toast.makeText(AddCurtainProductDevicesActivity.this, R.string.zq_add_camera_success,
								Toast.LENGTH_LONG).show();
						Intent intent = new Intent(AddCurtainProductDevicesActivity.this,
								MainActivity.class);
						//清空activity，再重新开启一个
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				});
			}
		});


		// True only means the add was started; the outcome arrives later in the callback.
		return true;
	}
	/**
	 * An address counts as taken when RoomManager's searchDevice finds any device with it.
	 */
	private boolean isDeviceExist(String deviceid){
		return RoomManager.getInstance(this).searchDevice(deviceid) != null;
	}
}

/*
 * Shows a grid of ten add-device choices, each carrying a type key that `onItemClick` uses to pick
 * the next screen. Most choices open an activity directly. IR and doorbell first ask for a subtype
 * in a dialog, while gateway and package go through `ActivityManager`. Scanning is the only choice
 * that waits for a result: the scanned text and type come back to `onActivityResult` and go on to
 * `explainQRCode`. That static method reads a product code, turns away codes that are malformed or
 * for devices already known, and routes by the `tp` field to the screen that adds that product, so
 * other screens can share the same routing.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.ItemAdapter;
import com.evsabex.ismartandroid2.adapter.MyArrayAdapter;
import com.evsabex.ismartandroid2.adapter.SpinnerListData;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.manager.ActivityManager;
import com.evsabex.ismartandroid2.robot.RobotSelectActivity;
import com.evsabex.ismartandroid2.service.ArrayAdapterService;
import com.evsabex.ismartandroid2.ui.activity.AddProductDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.AddSafeDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.AddVoiceSceneBoxActivity;
import com.evsabex.ismartandroid2.ui.activity.ManuallyEnterCodeActivity;
import com.evsabex.ismartandroid2.ui.activity.SafeDeviceSelectActivity;
import com.evsabex.ismartandroid2.ui.activity.SearchDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.SmartHotelRCUConfigActivity;
import com.evsabex.ismartandroid2.ui.activity.SmartWallSwitchConfigActivity;
import com.evsabex.ismartandroid2.ui.activity.airswitch.AirSwitchConfigActivity;
import com.evsabex.ismartandroid2.ui.activity.doorbell.AddDoorBellActivity;
import com.evsabex.ismartandroid2.ui.activity.touchswitch.TouchSwitchConfActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Add-device hub: scan a product code, search the gateway, type a code, or pick a category
 * (security sensors, IR appliances, cameras, doorbells, gateway, voice box, solution package).
 */
public class AddDeviceActivity extends Activity implements AdapterView.OnItemClickListener {
	private static final String TAG = "AddDeviceActivity";
	/**
	 * Marks the scan request so `onActivityResult` can tell its result from any other.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	private iSmartApplication app;
	/**
	 * The list order is the grid order, and `onItemClick` looks up a tapped cell's type key by its
	 * position in this list.
	 */
	private List<ItemAdapter> gridList = new ArrayList<ItemAdapter>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device);
		app = (iSmartApplication) getApplication();
		((TextView) findViewById(R.id.title)).setText(R.string.add_device_title);
		((TextView) findViewById(R.id.tips)).setText(R.string.add_device_tip);
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Each item carries a title, a type key read by `onItemClick`, and an icon picked by type
		// name; the search entry uses the gateway icon.
		gridList.add(new ItemAdapter(getString(R.string.add_device_scan), "SCAN", ImageUtil.getDeviceIconByType("SCAN")));
		gridList.add(new ItemAdapter(getString(R.string.add_device_search), "SEARCH", ImageUtil.getDeviceIconByType("GATEWAY")));
		gridList.add(new ItemAdapter(getString(R.string.add_device_code), "CODE", ImageUtil.getDeviceIconByType("CODE")));
		gridList.add(new ItemAdapter(getString(R.string.add_security_device), "SECURITY", ImageUtil.getDeviceIconByType("PIR_SENSOR")));
		gridList.add(new ItemAdapter(getString(R.string.add_device_ir), "IR", ImageUtil.getDeviceIconByType("TV")));
		gridList.add(new ItemAdapter(getString(R.string.add_device_camera), "CAMERA", ImageUtil.getDeviceIconByType("CAMERA")));
		gridList.add(new ItemAdapter(getString(R.string.add_doorbell_device), "DOORBELL", ImageUtil.getDeviceIconByType("DOORBELL")));
		gridList.add(new ItemAdapter(getString(R.string.add_device_gateway), "GATEWAY", ImageUtil.getDeviceIconByType("GATEWAY")));
		gridList.add(new ItemAdapter(getString(R.string.add_device_robot), "ROBOT", ImageUtil.getDeviceIconByType("ROBOT")));
		gridList.add(new ItemAdapter(getString(R.string.add_device_package), "PACKAGE", ImageUtil.getDeviceIconByType("PACKAGE")));

		GridView gridView = (GridView) findViewById(R.id.gridView);
		// A colour value of 0 is fully transparent, so a pressed cell shows no selector highlight.
		gridView.setSelector(new ColorDrawable(0));
		// `MyArrayAdapter` passes each cell to this callback, which fills in the icon and title
		// from the matching item.
		gridView.setAdapter(new MyArrayAdapter(getApplicationContext(), R.layout.grid_item_add_device, gridList,
				new ArrayAdapterService() {
					@Override
					public void getView(List<ItemAdapter> list, int position, View convertView, ViewGroup parent) {
						ItemAdapter item = list.get(position);
						((ImageView) convertView.findViewById(R.id.type_img)).setImageResource(item.getBgId());
						((TextView) convertView.findViewById(R.id.type_text)).setText(item.getTitle());
					}
				}));
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String type = gridList.get(position).getDeviceType();
		Intent intent = new Intent();
		// Scan is started for a result and returns early, so the shared `startActivity` at the end
		// is never reached for it.
		if ("SCAN".equals(type)) {
			intent.setClass(this, MipcaActivityCapture.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
			return;
		} else if ("SEARCH".equals(type)) {
			intent.setClass(this, SearchDeviceActivity.class);
		} else if ("CODE".equals(type)) {
			intent.setClass(this, ManuallyEnterCodeActivity.class);
		} else if ("SECURITY".equals(type)) {
			intent.setClass(this, SafeDeviceSelectActivity.class);
		} else if ("IR".equals(type)) {
			// IR, doorbell, gateway and package start their own screens and return early; the
			// other branches only set the target class and fall through to `startActivity`.
			chooseIRType();
			return;
		} else if ("CAMERA".equals(type)) {
			intent.setClass(this, AddCameraDevicesActivity.class);
			intent.putExtra("type", "CAMERA");
		} else if ("DOORBELL".equals(type)) {
			chooseDoorBellType();
			return;
		} else if ("GATEWAY".equals(type)) {
			ActivityManager.gotoActivity(this, "ACTIVITY_WIFI_GATEWAY_CONF", null);
			return;
		} else if ("ROBOT".equals(type)) {
			intent.setClass(this, RobotSelectActivity.class);
		} else {
			ActivityManager.gotoActivity(this, "ACTIVITY_PACKAGE_SCAN", null);
			return;
		}
		startActivity(intent);
	}

	private void chooseIRType() {
		// Each map gives a display "name" and the "type" passed on; both lists share one order, so
		// `which` picks the matching type.
		final List<Map<String, String>> types = SpinnerListData.getIRTypes(getApplicationContext());
		String[] names = new String[types.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = types.get(i).get("name");
		}
		new AlertDialog.Builder(this).setTitle(R.string.add_device_ir).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(AddDeviceActivity.this, AddIRDeviceActivity.class);
				intent.putExtra("irdevicetype", types.get(which).get("type"));
				startActivity(intent);
			}
		}).show();
	}

	private void chooseDoorBellType() {
		// Each doorbell type key is also the name of its display string, and the tapped index
		// sends the matching key as "type".
		final String[] types = {"DOORBELL", "MINI_DOORBELL", "CAT_DOORBELL"};
		String[] names = new String[types.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = SystemUtil.getStringByName(this, types[i]);
		}
		new AlertDialog.Builder(this).setTitle(R.string.add_doorbell_device).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(AddDeviceActivity.this, AddDoorBellActivity.class);
				intent.putExtra("type", types[which]);
				startActivity(intent);
			}
		}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled scan is ignored; a successful one must carry the extras "result" and
		// "devicesType".
		if (requestCode == SCANNIN_GREQUEST_CODE && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			explainQRCode(app, this, bundle.getString("result"), bundle.getString("devicesType"));
		}
	}

	/**
	 * Reads a product code {org, tp, ad, ver} and opens the screen that adds a product of that
	 * type (the same routing as a search hit). A bare code scanned for a camera or doorbell is
	 * taken as the camera UID.
	 */
	public static void explainQRCode(iSmartApplication app, Activity activity, String qrResult, String deviceType) {
		GLog.i(TAG, "explainQRCode:" + qrResult + " type:" + deviceType);
		Map<String, String> barcode = null;
		try {
			// A parse error, or a parsed value that is not a map, throws inside the `try` and
			// leaves `barcode` null.
			barcode = (Map<String, String>) JSON.parse(qrResult);
		} catch (Exception e) {
			GLog.i(TAG, "not a product code");
		}
		// Text that is not a product code is still accepted for cameras and doorbells and is sent
		// on as the raw `barcode`.
		if (barcode == null && ("CAMERA".equals(deviceType) || "DOORBELL".equals(deviceType))) {
			// A camera code is the bare camera UID.
			Intent intent = new Intent(activity, AddCameraDevicesActivity.class);
			intent.putExtra("from", AddCameraDevicesActivity.FROM_QR_CODE);
			intent.putExtra("barcode", qrResult);
			intent.putExtra("type", deviceType);
			activity.startActivity(intent);
			return;
		}
		// Both "tp" and "ad" must be present; a code such as {"tp":"MAGNET"} with no "ad" only
		// shows the wrong-code toast.
		String tp = barcode == null ? null : barcode.get("tp");
		String ad = barcode == null ? null : barcode.get("ad");
		if (tp == null || ad == null) {
			SystemUtil.toast(activity, R.string.please_scan_right_code, Toast.LENGTH_SHORT);
			return;
		}
		// A device already stored under this address is not added again.
		if (RoomManager.getInstance(app).searchDevice(ad) != null) {
			SystemUtil.toast(activity, R.string.zq_exits_device, Toast.LENGTH_SHORT);
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("barcode", qrResult);
		intent.putExtra("deviceType", tp);
		// Checks run in order and the first match wins; prefix checks accept suffixed types, so
		// "TouchSwitch3" opens `TouchSwitchConfActivity`.
		if (isSafetyType(tp)) {
			intent.setClass(activity, AddSafeDeviceActivity.class);
		} else if (tp.startsWith("TouchSwitch")) {
			intent.setClass(activity, TouchSwitchConfActivity.class);
		} else if ("CURTAIN_ELEC".equals(tp)) {
			intent.setClass(activity, AddCurtainProductDevicesActivity.class);
		} else if ("VoiceScene".equals(tp)) {
			intent.setClass(activity, AddVoiceSceneBoxActivity.class);
		} else if (tp.startsWith("SmartWallSwitch")) {
			intent.setClass(activity, SmartWallSwitchConfigActivity.class);
		} else if ("SmartAirSwitch".equals(tp)) {
			intent.setClass(activity, AirSwitchConfigActivity.class);
		} else if ("SmartHotelRCU".equals(tp)) {
			intent.setClass(activity, SmartHotelRCUConfigActivity.class);
		} else {
			// Any type not matched above opens the general product screen.
			intent.setClass(activity, AddProductDeviceActivity.class);
		}
		activity.startActivity(intent);
	}

	/**
	 * Security sensor types that AddSafeDeviceActivity adds (as in SearchDeviceActivity).
	 */
	private static boolean isSafetyType(String tp) {
		// Exactly seven type names count as security sensors; matching is exact and
		// case-sensitive, and a null type is false.
		return "MAGNET".equals(tp) || "PIR_SENSOR".equals(tp) || "CO_SENSOR".equals(tp)
				|| "SOS_BUTTON".equals(tp) || "WATER_SENSOR".equals(tp) || "GAS_SENSOR".equals(tp)
				|| "SMOKE_SENSOR".equals(tp);
	}
}

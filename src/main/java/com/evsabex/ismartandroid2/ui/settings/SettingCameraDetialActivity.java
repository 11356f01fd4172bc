/*
 * Shows and edits the settings of one camera, chosen by the DID extra, and opens sub-screens for
 * Wi-Fi, time, password, screenshots, recorded videos and SD card formatting. onCreate reads the
 * intent, keeps the room's matching CAMERA device and wires the click listeners once. onResume
 * refreshes the labels and the local screenshot count each time. For vendor 1 it also fills three
 * combo boxes (image quality, motion detection, recording mode) and calls inherited methods for
 * their current values. SetSystemParamsResult moves each box to the reported entry, and a pick
 * sends the new value through inherited setters.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.activity.CameraScreenshotImagesActivity;
import com.evsabex.ismartandroid2.ui.activity.CameraVideosListActivity;
import com.evsabex.ismartandroid2.ui.activity.room.HomeContentfragment;
import com.evsabex.ismartandroid2.ui.widge.ComboCameraBox;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingCameraDetialActivity extends CameraWifiScanControlActivity implements View.OnClickListener {
	private iSmartApplication isapp;
	private String strDID = null;
	private String uerName = null;
	private String password = null;
	private String cameraName = null;
	private TextView cameraNameView;
	private TextView localScreenshotNumber;
	private ComboCameraBox box;
	private ComboCameraBox move_scan_event_box;
	private ComboCameraBox video_recoring_mode_box;
	private String[] textQualityShow;
	private List<Map<String, String>> typeMaps;
	private List<Map<String, String>> eventMaps;
	private List<Map<String, String>> recoringData;
	private List<Device> cameraModel;

	/**
	 * Same default as the "vendor" extra read in onCreate; only the value 1 turns on the quality,
	 * motion and recording boxes and hides the reboot button.
	 */
	private int vendor = 256;

	/**
	 * Result codes checked in onActivityResult: CHANGE_CAMERA_STATU closes this screen, and OTHER
	 * closes it after passing the child's data up with result code 3.
	 */
	public static final int CHANGE_CAMERA_STATU = 1;
	public static final int OTHER = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_camera_detial);
		isapp = (iSmartApplication) getApplication();
		strDID = getIntent().getStringExtra("DID");
		uerName = getIntent().getStringExtra("username");
		password = getIntent().getStringExtra("password");
		cameraName = getIntent().getStringExtra("cameraName");
		vendor = getIntent().getIntExtra("vendor", 256);
		
		// Only the room's CAMERA device with this DID is kept; its name replaces the "cameraName"
		// extra. The name row later reads cameraModel.get(0) only when this list is not empty.
		cameraModel = isapp.getCurrentRoom().getDeviceByType(this, "CAMERA");
		// Walks backward so that removing an entry never shifts the items still to be visited; a
		// forward loop on the same index would skip the element after each removal.
		for (int i = cameraModel.size() - 1; i >= 0; i--) {
			if (!cameraModel.get(i).getAddr().equals(strDID)) {
				cameraModel.remove(i);
			}
		}
        if(cameraModel.size()>0){
            cameraName = cameraModel.get(0).getName();
        }

		// Listeners are attached once here, while onResume rebuilds the labels and boxes on every
		// return to the screen.
		setLisetner();

	}

	/**
	 * Builds typeMaps with "type" set to each label's 1-based position, so highest is "1" and
	 * lowest is "5"; these numbers match what setCameraImageQuality sends and what
	 * SetSystemParamsResult case 1 reads back.
	 */
	private void initPictureQualityData() {
		String[] mPictureQuality = {
				getResources().getString(R.string.zq_camera_image_quality_highest),
				getResources().getString(R.string.zq_camera_image_quality_high),
				getResources().getString(R.string.zq_camera_image_quality_mid),
				getResources().getString(R.string.zq_camera_image_quality_low),
				getResources().getString(R.string.zq_camera_image_quality_lowest), };

		textQualityShow = mPictureQuality;
		typeMaps = new ArrayList<Map<String, String>>();
		for (int i = 1; i < mPictureQuality.length + 1; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", textQualityShow[i - 1]);
			map.put("type", String.valueOf(i));
			typeMaps.add(map);
		}

	}

	/**
	 * Builds eventMaps from the motion_detection array with 1-based "type" strings, then calls the
	 * inherited getCameraEventAlert; the list is filled first because SetSystemParamsResult case
	 * 807 selects an entry in it.
	 */
	private void initEventData() {
		eventMaps = new ArrayList<Map<String, String>>();
		String[] eventQuality = getResources().getStringArray(R.array.motion_detection);
		for (int i = 1; i < eventQuality.length + 1; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", eventQuality[i - 1]);
			map.put("type", String.valueOf(i));
			eventMaps.add(map);
		}
		getCameraEventAlert();
	}

	/**
	 * Same pattern for the recording_mode array, then calls the inherited
	 * getCameraRecoringSetting; SetSystemParamsResult case 787 selects an entry in recoringData.
	 */
	private void initRecoringModeData() {
		recoringData = new ArrayList<Map<String, String>>();
		String[] titleArrays = getResources().getStringArray(R.array.recording_mode);
		for (int i = 1; i < titleArrays.length + 1; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", titleArrays[i - 1]);
			map.put("type", String.valueOf(i));
			recoringData.add(map);
		}
		getCameraRecoringSetting();

	}

	@Override
	public void onResume() {
		super.onResume();

		TextView did = (TextView) findViewById(R.id.zq_camera_did);
		did.setText(strDID);

		cameraNameView = (TextView) findViewById(R.id.zq_camera_name);
		cameraNameView.setText(cameraName);

		localScreenshotNumber = (TextView) findViewById(R.id.zq_camera_screenshot_number);
		// Screenshots are looked up in external storage under iSmartAndroid/Camera
		// Screenshot/<DID>. The label shows the number of entries in that folder, or 0 when it
		// does not exist.
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "iSmartAndroid"
				+ File.separator + "Camera Screenshot" + File.separator + strDID;
		File allPath = new File(path);
		if (allPath.exists()) {
			File[] listFiles = allPath.listFiles();
			localScreenshotNumber.setText("" + listFiles.length);
		} else {
			localScreenshotNumber.setText("0");
		}

		// The combo boxes and their listeners are set up only for vendor 1; for other vendors the
		// three box fields stay unset.
		if (vendor == 1) {
			// Requests the current camera settings with GET_OPERATE; setCameraImageQuality makes
			// the same call with SET_OPERATE.
			super.initCameraSetting(strDID, vendor, GET_OPERATE, 255);
			RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.camera_video_quality);
			relativeLayout.setVisibility(View.VISIBLE);
			box = (ComboCameraBox) findViewById(R.id.redBox);
			box.setContents(getResources().getString(R.string.zq_camera_image_quality));
			initPictureQualityData();
			// Index 0 stays selected until a reported value moves the selection.
			box.setContents(typeMaps, 0);
			box.setItemClickListener(new ComboCameraBox.listItemClickListenerCamera() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
					GLog.v("LZP",postion + "");
					// The list position is 0-based while quality types start at 1. Picking the
					// third entry (position 2) sends 3, and SetSystemParamsResult case 1 undoes
					// this with result - 1.
					setCameraImageQuality(postion + 1);
				}
			});

			move_scan_event_box = (ComboCameraBox) findViewById(R.id.camera_video_move_scan_box);
			move_scan_event_box.setContents(getResources().getString(R.string.move_observize));
			initEventData();
			move_scan_event_box.setContents(eventMaps, 0);
			move_scan_event_box.setItemClickListener(new ComboCameraBox.listItemClickListenerCamera() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
					
					GLog.v("LZP",postion + "");
					// Unlike image quality, the 0-based position is passed unchanged to the
					// inherited setEvent.
					setEvent(postion);
				}
			});

			video_recoring_mode_box = (ComboCameraBox) findViewById(R.id.camera_video_recoring_mode_box);
			video_recoring_mode_box.setContents(getResources().getString(R.string.camera_recoring_setting));
			initRecoringModeData();
			video_recoring_mode_box.setContents(recoringData, 0);
			video_recoring_mode_box.setItemClickListener(new ComboCameraBox.listItemClickListenerCamera() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
					GLog.v("LZP",postion + "");
					// Also passed unchanged; SetSystemParamsResult case 787 likewise uses the
					// reported value directly as the list index.
					setRecoringMode(postion);
				}
			});
		}

	}

	private void setCameraImageQuality(int quality) {
		// The same initCameraSetting call as in onResume, but with SET_OPERATE and the chosen
		// 1-based quality in place of GET_OPERATE and 255.
		super.initCameraSetting(strDID, vendor, SET_OPERATE, quality);
	}

	/**
	 * Registers this activity as the click handler for each row and button that onClick handles.
	 * It must run after setContentView because it looks the views up by id.
	 */
	public void setLisetner() {
		LinearLayout nameLayout = (LinearLayout) findViewById(R.id.name_layout);
		nameLayout.setOnClickListener(this);
		LinearLayout wifiLayout = (LinearLayout) findViewById(R.id.camera_wifi_setting);
		LinearLayout timeLayout = (LinearLayout) findViewById(R.id.camera_time_setting);
		LinearLayout passwordLayout = (LinearLayout) findViewById(R.id.camera_password_setting);
		Button rebootButton = (Button) findViewById(R.id.reboot_camera);
		LinearLayout sdCardLayout = (LinearLayout) findViewById(R.id.camera_video_sd_card_format);
		LinearLayout screenshotLayout = (LinearLayout) findViewById(R.id.camera_screenshot_local);
		LinearLayout recordVideoLayout = (LinearLayout) findViewById(R.id.camera_video_view);
		recordVideoLayout.setOnClickListener(this);
		screenshotLayout.setOnClickListener(this);
		sdCardLayout.setOnClickListener(this);

		// Vendor 1 cameras get no reboot button; its listener is still attached, but a GONE view
		// receives no clicks.
		if (vendor == 1) {
			rebootButton.setVisibility(View.GONE);
		}

		ImageButton back = (ImageButton) findViewById(R.id.backBtn);
		wifiLayout.setOnClickListener(this);
		timeLayout.setOnClickListener(this);
		passwordLayout.setOnClickListener(this);
		rebootButton.setOnClickListener(this);
		back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// One Intent serves every case. Each sub-screen is started with request code 1, and
		// onActivityResult ignores the request code and acts only on the result code.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.name_layout:
				// Without a matching device there is nothing to edit, so the click does nothing.
				if (cameraModel.isEmpty()) {
					break;
				}
				Bundle bundle = new Bundle();
				 // The room has this DID's camera here, so get(0) is safe.
				 bundle.putSerializable("DeviceData", cameraModel.get(0));

				intent.setClass(this, EditDeviceActivity.class);
				intent.putExtra("from", "SettingCameraDetialActivity");
				intent.putExtras(bundle);
				startActivityForResult(intent, 1);
			break;
		case R.id.camera_wifi_setting:
			// Sub-screens receive the DID under the key "strDID", not the "DID" key this screen
			// was started with, along with the credentials and vendor.
			intent.setClass(this, CameraWifiSettingActivity.class);
			intent.putExtra("strDID", strDID);
			intent.putExtra("username", uerName);
			intent.putExtra("password", password);
			intent.putExtra("vendor", vendor);
			startActivityForResult(intent, 1);
			break;
		case R.id.camera_time_setting:
			intent.setClass(this, CameraTimeSettingActivity.class);
			intent.putExtra("strDID", strDID);
			intent.putExtra("username", uerName);
			intent.putExtra("password", password);
			intent.putExtra("vendor", vendor);
			startActivityForResult(intent, 1);
			break;
		case R.id.camera_password_setting:
			intent.setClass(this, ResetCameraPasswordActivity.class);
			intent.putExtra("strDID", strDID);
			intent.putExtra("username", uerName);
			intent.putExtra("password", password);
			intent.putExtra("cameraName", cameraName);
			intent.putExtra("vendor", vendor);
			startActivityForResult(intent, 1);
			break;
		case R.id.camera_screenshot_local:
			intent.setClass(this, CameraScreenshotImagesActivity.class);
			intent.putExtra("strDID", strDID);
			intent.putExtra("username", uerName);
			intent.putExtra("password", password);
			intent.putExtra("cameraName", cameraName);
			intent.putExtra("vendor", vendor);
			startActivityForResult(intent, 1);
			break;
		case R.id.reboot_camera:

			// Asks the base class to reboot, clears the static
			// HomeContentfragment.ReadyReceiveFlag and closes at once, without waiting for any
			// reply.
			super.rebootCamera(strDID, vendor);
			HomeContentfragment.ReadyReceiveFlag = false;
			Toast.makeText(this, R.string.zq_camera_is_rebooting, Toast.LENGTH_SHORT).show();
			finish();

			break;
		case R.id.camera_video_view:
			intent.setClass(this, CameraVideosListActivity.class);
			intent.putExtra("strDID", strDID);
			intent.putExtra("username", uerName);
			intent.putExtra("password", password);
			intent.putExtra("cameraName", cameraName);
			intent.putExtra("vendor", vendor);
			startActivityForResult(intent, 1);
			break;

		case R.id.camera_video_sd_card_format:
			// Formatting runs only after the user confirms with the positive button; the negative
			// button just closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(SettingCameraDetialActivity.this);
			builder.setMessage(R.string.formate_sd_card_message);
			builder.setTitle(R.string.formate_sd_card_notify);
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					formatSD_Card();
					dialog.dismiss();
				}

			});
			builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
			break;
		case R.id.backBtn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts on the child's result code alone. Code 10 carries the new "cameraName": it updates
		// the stored device and the field, and since onResume runs after this callback, the name
		// label shows the new name on return.
		switch (resultCode) {
		case CHANGE_CAMERA_STATU:
			finish();
			break;
		case OTHER:
			// Passes the child's data to this screen's caller with result code 3 before closing.
			setResult(3, data);
			finish();
			break;
		case 10:
			String name=data.getStringExtra("cameraName");
			GLog.v("LZP",name);
			cameraModel.get(0).setName(name);
			cameraName = name;
			break;
		default:
			break;
		}
	}

	@Override
	public void SetSystemParamsResult(String did, final int paramType, final int result) {

		switch (paramType) {
		case 1:
			// A reported quality of 1 selects index 0, the highest-quality label.
			box.setContents(typeMaps, result - 1);
			break;
		case 787:
			video_recoring_mode_box.setContents(recoringData, result);
			break;
		case 807:

			// map the motion detection sensitivity to its list position
			int position = 0;
			// Values other than the five listed keep position 0, so a report of 60 shows the first
			// entry, the same as 0.
			switch (result) {
			case 0:
				position = 0;
				break;
			case 25:
				position = 1;
				break;
			case 50:
				position = 2;
				break;
			case 75:
				position = 3;
				break;
			case 100:
				position = 4;
				break;
			}

			move_scan_event_box.setContents(eventMaps, position);
			break;
		}

	}

	

	/**
	 * This and the remaining callbacks have empty bodies, so this screen ignores notices, Wi-Fi
	 * parameters, scan results and video data.
	 */
	@Override
	public void PPPPMsgNotifyData(String did, int paramType, int result) {

	}

	@Override
	public void WifiParams(String did, int valid, String ssid, int channel, int mode, int authtype, int encryp,
			int keyformat, int defkey, String key1, String key2, String key3, String key4, int key1_bits, int key2_bits,
			int key3_bits, int key4_bits, String wpa_psk) {

	}

	@Override
	public void WifiScanResult(String did, String ssid, String mac, int enctype, int signal, int mode, int status,
			int channel, int ismanual, byte[] reserve) {

	}

	@Override
	public void sendCameraVideoData(byte[] bytes) {
	}

}

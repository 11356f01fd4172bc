/*
 * Collects a camera's identifier, login name, password and nickname (or only an identifier for the
 * two doorbell kinds) and turns them into a stored device. onCreate reads the "type" extra and
 * hides the extra rows for doorbells, and onStart pre-fills fields according to the "from" extra.
 * A submit click does one of two things. For doorbells it builds a small JSON code and hands it to
 * another activity. Otherwise it validates with checkData and posts run to handler; run registers
 * the camera with CameraManager, adds a Device to the current room and sends SUCCESS or FAILED
 * back to handleMessage. run does nothing unless flag is true, which holds from onStart until
 * onPause.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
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
import com.evsabex.ismartandroid2.manager.CameraManager;
import com.evsabex.ismartandroid2.model.CameraModel;
import com.evsabex.ismartandroid2.ui.activity.AddProductDeviceActivity;
import com.evsabex.ismartandroid2.ui.activity.doorbell.DoorBellCatWifiConfigActivity;

/**
 * 添加摄像机设备
 */
public class AddCameraDevicesActivity extends Activity implements
		View.OnClickListener {

	private EditText ViewUID;
	private EditText ViewName;
	private EditText ViewNickName;
	private EditText ViewPWD;
	Context context;
	private iSmartApplication isapp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_camera_devices);
		// This may be null when the extra is absent; every comparison puts the constant first, so
		// null falls through to the camera path.
		devicesType = getIntent().getStringExtra("type");
		isapp = (iSmartApplication) getApplication();
		context = this;
		ViewUID = (EditText) findViewById(R.id.add_camera_id);

		ViewName = (EditText) findViewById(R.id.add_camera_name);

		ViewNickName = (EditText) findViewById(R.id.add_camera_nickname);
		InputFilter[] filters = { new AddIRDeviceActivity.NameLengthFilter(24) };
		ViewNickName.setFilters(filters);
		ViewPWD = (EditText) findViewById(R.id.add_camera_pwd);

		((Button) findViewById(R.id.add_camera_submit)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.backBtn)).setOnClickListener(this);

		// DOORBELL is matched case-sensitively and CAT_DOORBELL ignoring case, and onClick repeats
		// the same tests, so both methods agree on which path a type takes.
		if ("DOORBELL".equals(devicesType) || "CAT_DOORBELL".equalsIgnoreCase(devicesType)) {
			((TextView) findViewById(R.id.title)).setText(getString(R.string.add_doorbell_device));
			/*
			 * 如果是门铃设备的话，隐藏不必要的输入框，只留取UID的
			 */
			((LinearLayout) findViewById(R.id.nick_layout)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.UserName_layout)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.Pwd_layout)).setVisibility(View.GONE);
			ViewUID.setHint("");
		}

	}

	// 获取扫描的二维码进行更新
	public static final int FROM_QR_CODE = 1;
	/**
	 * These are the values of the "from" extra that onStart switches on; when the extra is missing
	 * it is treated as FROM_OTHER.
	 */
	public static final int FROM_NET_SCAN = 2;
	public static final int FROM_OTHER = 3;

	// 摄像机返回的消息类型
	public static final int SUCCESS = 1;
	/**
	 * These are msg.what codes, and handleMessage turns each one into its own toast.
	 */
	public static final int FAILED = 2;
	public static final int EXISTS = 3;

	/**
	 * This is set true in onStart and false in onPause, so a posted run that executes while the
	 * screen is paused adds nothing.
	 */
	private boolean flag = false;
	private String devicesType = "";

	@Override
	public void onStart() {
		super.onStart();
		flag = true;
		// Any exception while reading the extras is only logged, and the fields keep whatever they
		// held.
		try {

			switch (getIntent().getIntExtra("from", FROM_OTHER)) {

			case FROM_QR_CODE:
				ViewUID.setEnabled(false);
				if (!getIntent().getStringExtra("barcode").equals(null)
						|| !getIntent().getStringExtra("barcode").equals("")) {
					// Hyphens are dropped from the scanned code, so "AB-CD" becomes "ABCD" before
					// it fills the disabled UID field.
					String uid = getIntent().getStringExtra("barcode")
							.replace("-", "");

					ViewUID.setText(uid);

				}
				break;
			case FROM_NET_SCAN:
				ViewUID.setEnabled(false);
				if (!getIntent().getStringExtra("CameraId").equals(null)
						|| !getIntent().getStringExtra("CameraId").equals("")) {

					ViewUID.setText(getIntent().getStringExtra("CameraId"));
				}
				if (!getIntent().getStringExtra("CameraUser").equals(null)
						|| !getIntent().getStringExtra("CameraUser").equals("")) {
					ViewName.setText(getIntent().getStringExtra("CameraUser"));
				}
				break;

			case FROM_OTHER: {
				if ("CAT_DOORBELL".equalsIgnoreCase(devicesType)) {
					// The Wi-Fi flag is only read for a cat doorbell; onClick uses it to choose
					// which activity to open next.
					needWifiConfig = getIntent().getBooleanExtra("needWifiConfig", false);
				}
			}
				break;

			default:
				break;
			}

		} catch (Exception e) {

			GLog.v("LZP", e.toString());

		}

	}

	public void onPause() {
		super.onPause();
		flag = false;

	}

	/**
	 * checkData and onClick fill these, and run reads them later, so they must be set before
	 * submit posts run.
	 */
	String UID, name, nickName, pwd;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_camera_submit:
			// A typed doorbell identifier is wrapped in a JSON object with org, tp, ad and ver
			// keys, shaped like a scanned code, so AddProductDeviceActivity can take it as its
			// "barcode" extra.
			if ("DOORBELL".equals(devicesType)) {
				UID = ViewUID.getText().toString();

				if (UID.equals(null) || UID.equals("")) {

					SystemUtil.toast(this, R.string.zq_add_doorbell_id_not_null, Toast.LENGTH_SHORT);

				} else {
					Intent intent = new Intent();
					JSONObject jo = new JSONObject();
					jo.put("org", "ismart");
					jo.put("tp", "DOORBELL");
					jo.put("ad", UID);
					jo.put("ver", String.valueOf(1));
					intent.putExtra("barcode", jo.toJSONString());
					intent.putExtra("deviceType", "DOORBELL");
					intent.setClass(this, AddProductDeviceActivity.class);
					startActivity(intent);

				}
			} else if ("CAT_DOORBELL".equalsIgnoreCase(devicesType)) {
				// 猫眼设备
				UID = ViewUID.getText().toString();
				if (UID.equals(null) || UID.equals("")) {
					SystemUtil.toast(this, R.string.zq_add_doorbell_id_not_null, Toast.LENGTH_SHORT);
				} else {
					Intent intent = new Intent();
					JSONObject jo = new JSONObject();
					jo.put("org", "ismart");
					jo.put("tp", "CAT_DOORBELL");
					jo.put("ad", UID);
					jo.put("ver", String.valueOf(1));
					intent.putExtra("barcode", jo.toJSONString());
					intent.putExtra("deviceType", "CAT_DOORBELL");

					// With Wi-Fi setup needed, the UID also goes in as "devMac" and
					// DoorBellCatWifiConfigActivity opens; otherwise AddProductDeviceActivity
					// does. Both receive the barcode and deviceType extras.
					if (needWifiConfig) {
						Bundle bundle = new Bundle();
						bundle.putString("devMac", UID);
						intent.putExtras(bundle);
						intent.setClass(this, DoorBellCatWifiConfigActivity.class);
					} else {
						intent.setClass(this, AddProductDeviceActivity.class);
					}

					startActivity(intent);
				}
			} else {
				if (checkData()) {
					submit();
				}
			}
			break;
		case R.id.backBtn:
			finish();
			break;
		}
	}

	/**
	 * Copies all four fields into the shared strings, then checks them in order and stops at the
	 * first failure with a toast. The order is: the name rule in Constant, a non-empty UID of
	 * exactly 20 characters, no existing device with that UID, then non-empty name, nickname and
	 * password, a unique nickname, and no CAMERA yet in the current room. A 19-character UID, for
	 * example, shows invided_uid and returns false.
	 */
	private boolean checkData() {

		UID = ViewUID.getText().toString();
		name = ViewName.getText().toString();
		nickName = ViewNickName.getText().toString();
		pwd = ViewPWD.getText().toString();
		if (!Constant.checkDeviceName(isapp, nickName))
			return false;
		if (UID.equals(null) || UID.equals("")) {

			SystemUtil.toast(this, R.string.zq_add_camera_id_not_null,
					Toast.LENGTH_SHORT);
		} else if (UID.length() != 20) {

			SystemUtil.toast(this, R.string.invided_uid, Toast.LENGTH_SHORT);
		} else {

			if (RoomManager.getInstance(this).searchDevice(UID) != null) {
				SystemUtil.toast(this, R.string.zq_exits_device, Toast.LENGTH_SHORT);
			} else {

				if (name.equals(null) || name.equals("")) {
					SystemUtil.toast(this, R.string.zq_add_camera_name_not_null,
							Toast.LENGTH_SHORT);
				} else if (nickName.equals(null) || nickName.equals("")) {
					SystemUtil.toast(this, R.string.zq_add_camera_nick_name_not_null,
							Toast.LENGTH_SHORT);
				} else if (pwd.equals(null) || pwd.equals("")) {

					SystemUtil.toast(this, R.string.zq_add_camera_pwd_not_null,
							Toast.LENGTH_SHORT);
				} else {

					// When the nickname is taken, the field is cleared and focused so the user can
					// type another.
					if (!RoomManager.getInstance(this).checkDeviceName(
							nickName, 0)) {
						SystemUtil.toast(this, R.string.rename, Toast.LENGTH_SHORT);
						ViewNickName.setText("");
						ViewNickName.requestFocus();
					} else {

						// Only one camera is allowed per current room, so any existing CAMERA
						// device blocks the add.
						if (isapp.getCurrentRoom().getDeviceByType(this,
								"CAMERA").size() > 0) {

							SystemUtil.toast(this,
									R.string.zq_add_camera_has_one_already,
									Toast.LENGTH_SHORT);
						} else {
							return true;
						}
					}

				}
			}
		}
		return false;

	}

	/**
	 * The Handler is created on the thread that builds the activity, so run executes on that
	 * looper after onClick returns.
	 */
	private void submit() {
		handler.post(run);

	}

	private boolean needWifiConfig = false;

	Runnable run = new Runnable() {

		@Override
		public void run() {
			if (flag) {
				// The message is obtained up front so the asynchronous room callback can fill in
				// what and send it.
				final Message msg = handler.obtainMessage();
				CameraModel cameraModel = new CameraModel();
				cameraModel.setCameraID(UID);
				cameraModel.setLoginName(name);
				cameraModel.setLoginPwd(pwd);
				cameraModel.setReserve(nickName);
				// This local flag shadows the field and holds CameraManager's answer, not the
				// lifecycle state.
				boolean flag = CameraManager.getInstance().addCamera(cameraModel);

				if (flag) {

					Device device = new Device();
					device.setName(nickName);
					device.setDevicetype(63280);
					device.setRctype("CAMERA");
					device.setVer(DeviceType.getDeviceVersion(
							"CAMERA", 0));
					device.setAddr(UID);
					device.setSystemid("0");
					device.setVisible(0);

					Room room = isapp.getCurrentRoom();
					// The device joins the current room; the callback turns a save error into
					// FAILED and success into SUCCESS through handler.
					room.addDevice(isapp, device, new DataModifyHandler<Device>() {

						@Override
						public void onResult(Device result, Exception e) {
							if (e != null) {
								// A failed room save reports FAILED, so the failure toast is
								// shown for it.
								GLog.v("LZP", e.toString());
								msg.what = FAILED;
								handler.sendMessage(msg);
								return;
							}
							msg.what = SUCCESS;
							handler.sendMessage(msg);
						}
					});

				} else {
					// If CameraManager refuses the camera, no room change is made and the failure
					// toast follows.
					msg.what = FAILED;
					handler.sendMessage(msg);
				}
			}

		}
	};

	/**
	 * The MainActivity intent is built for every message but only started on SUCCESS. CLEAR_TOP
	 * brings an existing MainActivity forward and drops the activities above it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Intent intent = new Intent(AddCameraDevicesActivity.this,
					MainActivity.class);
			// 清空activity，再重新开启一个
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			switch (msg.what) {
			case SUCCESS:
				startActivity(intent);

				SystemUtil.toast(AddCameraDevicesActivity.this,
						R.string.zq_add_camera_success, Toast.LENGTH_SHORT);
				break;
			case FAILED:
				SystemUtil.toast(AddCameraDevicesActivity.this,
						R.string.zq_add_camera_failed, Toast.LENGTH_SHORT);
				break;
			case EXISTS:
				SystemUtil.toast(AddCameraDevicesActivity.this,
						R.string.zq_add_camera_exists, Toast.LENGTH_SHORT);

				break;
			}
		}
	};
}

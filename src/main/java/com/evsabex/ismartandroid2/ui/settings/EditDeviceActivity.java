/*
 * Lets the user rename a device and give it an alias. Some device types also have up to three
 * linked sub-devices, and each of those gets its own name and alias. onCreate reads the Device
 * from the intent extras. init splits the stored name and alias strings on "&&" into four field
 * pairs and shows as many extra rows as checkDeviceTypeNum gives. The confirm button runs
 * modifyDeviceDisplayName, which validates every shown name and alias and joins them back with
 * "&&". save then pushes the device through update. When the "from" extra names the camera
 * settings screen, the screen reports a result back before closing.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.utils.Constant;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.NumberUtil;
import com.ixdelor.ismartandroid2.utils.PublishHelper;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;

public class EditDeviceActivity extends Activity implements View.OnClickListener {
	private ImageButton back;
	private Button complete;
	private iSmartApplication isapp;
	private RelativeLayout[] rels = new RelativeLayout[3];
	private Device mDevice;
	/**
	 * Number of linked names beyond the first, 0 to 3, set in init from the device type; it
	 * decides how many rels rows are visible and how many fields modifyDeviceDisplayName checks
	 * and joins.
	 */
	private int deviceTypeNum = 0;
	private EditText[] edits = new EditText[4];
	private EditText[] alias = new EditText[4];
	/**
	 * Caller marker; when it equals "SettingCameraDetialActivity", leaving the screen goes through
	 * setResult.
	 */
	private String from;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modyfiy_device_name);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The device to edit comes under the "DeviceData" key, and the optional "from" extra
			// picks the exit behaviour.
			mDevice = (Device) bundle.get("DeviceData");
			from = getIntent().getStringExtra("from");
		}
		TextView mac = (TextView) findViewById(R.id.mac_text);
		mac.setVisibility(View.VISIBLE);
		mac.setText(mDevice.getAddr());

		GLog.v("LZP", mDevice.toString());

		init();

		isapp = (iSmartApplication) getApplication();
	}

	private void init() {
		back = (ImageButton) findViewById(R.id.backBtn);
		complete = (Button) findViewById(R.id.editBtn);

		rels[0] = (RelativeLayout) findViewById(R.id.renamelayout2);
		rels[1] = (RelativeLayout) findViewById(R.id.renamelayout3);
		rels[2] = (RelativeLayout) findViewById(R.id.renamelayout4);

		back.setOnClickListener(this);
		complete.setOnClickListener(this);

		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText(R.string.modify_device_name);

		edits[0] = (EditText) findViewById(R.id.device_name_1);
		edits[1] = (EditText) findViewById(R.id.device_name_2);
		edits[2] = (EditText) findViewById(R.id.device_name_3);
		edits[3] = (EditText) findViewById(R.id.device_name_4);

		alias[0] = (EditText) findViewById(R.id.device_alias_name1);
		alias[1] = (EditText) findViewById(R.id.device_alias_name2);
		alias[2] = (EditText) findViewById(R.id.device_alias_name3);
		alias[3] = (EditText) findViewById(R.id.device_alias_name4);
		// 不是正式环境时显示模块类型 rctype、设备类型
		if (!PublishHelper.isRelease()) {
			findViewById(R.id.rctypelayout).setVisibility(View.VISIBLE);

			((EditText) findViewById(R.id.rctype_name)).setText(mDevice.getRctype() + "  " + mDevice.getDevicetype());
		}

		// For example, type 0x1F gives 2, so rels[0] and rels[1] become visible for the second and
		// third names.
		deviceTypeNum = checkDeviceTypeNum(mDevice.getDevicetype());
		if (deviceTypeNum > 0) {
			// 根据设备类型，显示关联设备
			for (int i = 0; i < deviceTypeNum; i++) {
				rels[i].setVisibility(View.VISIBLE);
			}
			((TextView) findViewById(R.id.rename1)).setText(R.string.zq_add_name_1);
		}

		// A stored name "A&&B" splits into ["A","B"] and fills edits[0] and edits[1]; a name
		// without "&&" fills only the first field. The arrays hold four fields, so stored strings
		// are expected to carry at most four parts.
		String[] names = mDevice.getName().split("&&");
		// 别名可能未设定，为null
		String[] alia = new String[0];
		if (mDevice.getDevAlias() != null) {
			alia = mDevice.getDevAlias().split("&&");
		}
		for (int i = 0; i < names.length; i++) {
			edits[i].setText(names[i]);
			if (i == 0) {
				// Puts the cursor at the end of the first name so typing continues it.
				edits[i].setSelection(names[i].length());
			}
		}
		for (int i = 0; i < alia.length; i++) {
			this.alias[i].setText(alia[i]);
			if (i == 0) {
				this.alias[i].setSelection(alia[i].length());
			}
		}

	}

	@Override
	public void onClick(View v) {
		GLog.d("olife", "v.getId():" + v.getId());
		switch (v.getId()) {
		case R.id.editBtn:
			modifyDeviceDisplayName();
			break;
		case R.id.backBtn:
			// The camera-detail caller gets an explicit RESULT_CANCELED; any other caller is
			// simply closed.
			if (from != null && from.equals("SettingCameraDetialActivity")) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}

	public void modifyDeviceDisplayName() {

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);// 关闭当前键盘
		String name = edits[0].getText().toString();
		String name2 = edits[1].getText().toString();
		String name3 = edits[2].getText().toString();
		String name4 = edits[3].getText().toString();

		String alias1 = alias[0].getText().toString();
		String alias2 = alias[1].getText().toString();
		String alias3 = alias[2].getText().toString();
		String alias4 = alias[3].getText().toString();
		// Validation runs in two passes. First, every shown name must be non-empty and pass
		// Constant.checkDeviceName. Then each name is checked for duplicates and joined together
		// with its alias. An empty first name falls through to the toast at the end.
		if (!name.equals("")) {
			if (!Constant.checkDeviceName(isapp, name)) {
				return;
			}
			if (deviceTypeNum > 0) {
				if (name2.equals("")) {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.input_same_device), Toast.LENGTH_SHORT).show();
					return;
				}
				if (!Constant.checkDeviceName(isapp, name2)) {
					return;
				}
			}
			if (deviceTypeNum > 1) {
				if (name3.equals("")) {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.input_same_device), Toast.LENGTH_SHORT).show();
					return;
				}
				if (!Constant.checkDeviceName(isapp, name3)) {
					return;
				}
			}
			if (deviceTypeNum > 2) {
				if (name4.equals("")) {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.input_same_device), Toast.LENGTH_SHORT).show();
					return;
				}
				if (!Constant.checkDeviceName(isapp, name4)) {

					return;
				}
			}

			// With deviceTypeNum 2, names "Hall", "Lamp", "Fan" and aliases "", "x", "y" give the
			// name "Hall&&Lamp&&Fan" and the alias "&&x&&y". Empty aliases are still joined, so
			// their positions stay aligned with the names.
			if (checkDeviceName(name, 0)) {
				if (!checkAlias(alias1)) {
					return;
				}
				if (deviceTypeNum > 0) {
					if (checkDeviceName(name2, 1)) {
						name = name + "&&" + name2;
					} else {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.same_device),
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (!checkAlias(alias2)) {
						return;
					}
					alias1 = alias1 + "&&" + alias2;
				}
				if (deviceTypeNum > 1) {
					if (checkDeviceName(name3, 2)) {
						name = name + "&&" + name3;
					} else {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.same_device),
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (!checkAlias(alias3)) {
						return;
					}
					alias1 = alias1 + "&&" + alias3;
				}
				if (deviceTypeNum > 2) {
					if (checkDeviceName(name4, 3)) {
						name = name + "&&" + name4;
					} else {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.same_device),
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (!checkAlias(alias4)) {
						return;
					}
					alias1 = alias1 + "&&" + alias4;
				}
				// The alias is set before save sets the name and calls update, so both changes go
				// out in the same update.
				mDevice.setDevAlias(alias1);
				save(name);
			} else {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.same_device), Toast.LENGTH_SHORT)
						.show();
			}

		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.input_same_device), Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * Returns false and clears the field at index when its text equals an earlier field ignoring
	 * case, or when RoomManager rejects the name for this device id. Index 0 skips the loop and is
	 * checked only against RoomManager.
	 */
	private boolean checkDeviceName(String name, int index) {
		for (int i = index - 1; i >= 0; i--) {
			if (edits[index].getText().toString().equalsIgnoreCase(edits[i].getText().toString())) {
				edits[index].setText("");
				return false;
			}
		}
		if (!RoomManager.getInstance(this).checkDeviceName(name, mDevice.getId())) {
			edits[index].setText("");
			return false;
		}
		return true;
	}

	public void save(String name) {
		mDevice.setName(name);
		// On success it toasts and closes; the camera caller receives result code 10 with the
		// first field's text, not the joined name, as "cameraName". On failure it toasts and the
		// screen stays open for another try.
		mDevice.update(isapp, new DataModifyHandler<Device>() {
			@Override
			public void onResult(Device device, Exception e) {
				if (e == null) {
					SystemUtil.toast(EditDeviceActivity.this, R.string.modify_success, Toast.LENGTH_SHORT);
					if (from != null && from.equals("SettingCameraDetialActivity")) {
						Intent intent = new Intent();
						intent.putExtra("cameraName", edits[0].getText().toString());
						setResult(10, intent);
						finish();
					} else {
						EditDeviceActivity.this.finish();
					}
				} else {
					SystemUtil.toast(EditDeviceActivity.this, R.string.modify_fail, Toast.LENGTH_SHORT);

				}

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		rels = null;
		edits = null;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key follows the same path as the back button, and the event is still
		// passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (from != null && from.equals("SettingCameraDetialActivity")) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			} else {
				finish();
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	private boolean checkAlias(String alias) {

		// An alias that NumberUtil.isNumber accepts is refused with a toast; an empty alias always
		// passes.
		if (!alias.isEmpty() && !"".equals(alias) && NumberUtil.isNumber(alias)) {
			SystemUtil.toast(this, R.string.no_number, Toast.LENGTH_SHORT);
			return false;
		}

		return true;
	}

	// 关联设备的数量（除第一个名称外）
	private int checkDeviceTypeNum(int devtype) {
		// Each pair of type codes maps to the same count, and any other type gives 0, which shows
		// no extra rows.
		if (0x1E == devtype || 0x19 == devtype) {
			return 1;
		} else if (0x1F == devtype || 0x1A == devtype) {
			return 2;
		} else if (0x1C == devtype || 0x1B == devtype) {
			return 3;
		}
		return 0;
	}

}

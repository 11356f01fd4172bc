/*
 * Lists every device from RoomManager and reloads that list each time the screen resumes,
 * including after a delete. The static editState flag is flipped by the edit button and read while
 * binding each row, where it shows or hides the rename and delete buttons. The flag is reset when
 * the screen is created and destroyed. Tapping a row picks gateway settings or the device info
 * page from the device type and version. A delete asks first, removes the device through
 * RoomManager, then reloads on the UI thread.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.utils.ImageUtil;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.DeviceInfoActivity;
import com.evsabex.ismartandroid2.ui.activity.gateway.GatewaySettingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * List of all devices. A tap opens the gateway settings of a gateway or the info page of a
 * device or router box; in edit state each row offers rename and delete.
 */
public class DeviceManageActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * True while the list is in edit state; the rows then leave touches to their buttons.
	 */
	public static boolean editState = false;

	/**
	 * The adapter is built over this same list object, so onResume refills it in place rather than
	 * replacing it, and notifyDataSetChanged then redraws the rows.
	 */
	private List<Device> devices = new ArrayList<Device>();
	private ArrayAdapter<Device> adapter;
	private Button editBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_manage);
		// editState is static and outlives an instance, so it is cleared here in case an earlier
		// screen left it true.
		editState = false;
		((TextView) findViewById(R.id.title)).setText(R.string.device_manage_title);
		findViewById(R.id.backBtn).setOnClickListener(this);
		editBtn = (Button) findViewById(R.id.editBtn);
		editBtn.setOnClickListener(this);
		ListView list = (ListView) findViewById(R.id.device_list);
		adapter = new ArrayAdapter<Device>(this, R.layout.device_manage_item, devices) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is reused and a new one is inflated only when none is passed in.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.device_manage_item, parent, false);
				}
				final Device device = getItem(position);
				((ImageView) convertView.findViewById(R.id.device_icon)).setImageResource(ImageUtil.getDeviceIconByType(device.getRctype()));
				((TextView) convertView.findViewById(R.id.device_name)).setText(device.getName());
				// The room is looked up by id at each bind; a device whose room is not found shows
				// an empty room text.
				Room room = RoomManager.getInstance(DeviceManageActivity.this).getRoomById(device.getRoomId());
				((TextView) convertView.findViewById(R.id.device_room)).setText(room == null ? "" : roomName(room));
				View rename = convertView.findViewById(R.id.device_edit);
				View delete = convertView.findViewById(R.id.device_delete);
				// editState is read at every bind, so flipping it and calling notifyDataSetChanged
				// updates all visible rows.
				rename.setVisibility(editState ? View.VISIBLE : View.GONE);
				delete.setVisibility(editState ? View.VISIBLE : View.GONE);
				// Listeners are set again at each bind because a recycled row would otherwise
				// still act on the device it showed before.
				rename.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						open(EditDeviceActivity.class, device);
					}
				});
				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						delete(device);
					}
				});
				return convertView;
			}
		};
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing and refilling makes edits and removals done in other screens appear on return.
		devices.clear();
		devices.addAll(RoomManager.getInstance(this).getAllDevices());
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static flag so it does not stay set after this screen is gone.
		editState = false;
	}

	private String roomName(Room room) {
		String name = room.getName();
		// A name starting with the fixed prefix is treated as the name of a string resource and
		// looked up; any other name is shown as stored.
		return name.startsWith("ixdelor_") ? SystemUtil.getStringByName(this, name) : name;
	}

	private void open(Class<?> cls, Device device) {
		Intent intent = new Intent(this, cls);
		// The Device is sent as the "DeviceData" extra, so it must be a type an Intent can carry.
		intent.putExtra("DeviceData", device);
		startActivity(intent);
	}

	private void delete(final Device device) {
		new AlertDialog.Builder(this).setMessage(getString(R.string.device_manage_delete, device.getName()))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						RoomManager.getInstance(DeviceManageActivity.this).removeDevice(DeviceManageActivity.this, device,
								new DataModifyHandler<Device>() {
									@Override
									public void onResult(Device result, Exception e) {
										// The result callback may arrive off the UI thread, so the
										// reload is posted there; calling onResume reuses its
										// reload steps, and it runs whether or not e is set.
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												onResume();
											}
										});
									}
								});
					}
				}).setNegativeButton(R.string.cancle, null).show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.backBtn) {
			finish();
		} else if (v.getId() == R.id.editBtn) {
			// Flipping the flag and then notifying rebinds each visible row with the new button
			// visibility.
			editState = !editState;
			editBtn.setText(editState ? R.string.device_manage_done : R.string.device_manage_edit);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Device device = devices.get(position);
		int ver = device.getVer() & 0xFF; // router boxes (0x40, 0x90): their info page holds the linkage row
		// Example: type 0 with version byte 0x12 opens gateway settings; type 0 with 0x40, or any
		// nonzero type, opens device info.
		open(device.getDevicetype() == 0 && ver != 0x40 && ver != 0x90 ? GatewaySettingActivity.class : DeviceInfoActivity.class, device);
	}
}

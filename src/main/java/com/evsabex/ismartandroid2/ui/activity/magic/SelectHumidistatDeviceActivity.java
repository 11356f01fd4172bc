/*
 * Lets the user choose outlet devices from a single room and returns the choice to the caller. The
 * room comes from the "room" extra and the earlier choices from the "constantHumidityDevice"
 * extra. loadDevice fills deviceModelList, and the earlier choices are then marked as checked. The
 * same list backs the adapters, the tap handler and onSave. onSave returns the checked device ids
 * as ConstantHumidityDevice objects under "data" with RESULT_OK.
 */
package com.evsabex.ismartandroid2.ui.activity.magic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.model.ConstantHumidityDevice;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Room;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.SectionListAdapter;
import com.evsabex.ismartandroid2.ui.activity.LightGroupEditActivity;
import com.evsabex.ismartandroid2.ui.activity.LightGroupEditActivity.LightDeviceStatus;
import com.evsabex.ismartandroid2.ui.fragment.LightGroupFragment.StandardArrayAdapter;
import com.evsabex.ismartandroid2.ui.widge.CustomeImageView;
import com.evsabex.ismartandroid2.ui.widge.PinnedHeaderListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 环境湿度的万能开关选择设备的activity。
 * 
 */
public class SelectHumidistatDeviceActivity extends Activity implements
		OnItemClickListener {
	private PinnedHeaderListView listView;
	/**
	 * Shared backing list: the adapter displays it, onItemClick reads it by row position, and
	 * onSave walks it in order.
	 */
	private List<LightDeviceStatus> deviceModelList = new ArrayList<LightGroupEditActivity.LightDeviceStatus>();
	private SectionListAdapter sectionAdapter;
	private StandardArrayAdapter arrayAdapter;
	/**
	 * Comes from the "room" extra. loadDevice calls it without a null check, so the caller must
	 * supply it.
	 */
	private Room mRoom;
	/**
	 * Devices chosen earlier. If the extra is missing this is null and nothing is preselected.
	 */
	private List<com.ixdelor.ismartandroid2.model.ConstantHumidityDevice> mConstantHumidityDevices;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_night_helper_device);
		listView = (PinnedHeaderListView) findViewById(R.id.list);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.start_choose_device);
		// mRoom must be read before loadDevice below, because loadDevice queries it.
		mRoom = (Room) getIntent().getSerializableExtra("room");
		mConstantHumidityDevices = (List<com.ixdelor.ismartandroid2.model.ConstantHumidityDevice>) getIntent()
				.getSerializableExtra("constantHumidityDevice");
		loadDevice();
		// Each earlier item checks the first entry whose device id matches. Matching is by id
		// only. For example, an item with device id 7 checks the row whose deviceModel.getId() is
		// 7.
		if (mConstantHumidityDevices != null) {
			for (com.ixdelor.ismartandroid2.model.ConstantHumidityDevice item : mConstantHumidityDevices) {
				for (LightDeviceStatus lightDevice : deviceModelList) {
					if (lightDevice.deviceModel.getId() == item.getDeviceId()) {
						lightDevice.isChecked = true;
						break;
					}
				}
			}
		}

		// The header is inflated without attaching it (false), because the pinned header list view
		// positions it itself.
		View v = getLayoutInflater().inflate(R.layout.list_section, listView,
				false);
		listView.setPinnedHeaderView(v);

		arrayAdapter = new StandardArrayAdapter(this, R.id.text,
				deviceModelList);
		sectionAdapter = new SectionListAdapter(this, getLayoutInflater(),
				arrayAdapter);
		listView.setAdapter(sectionAdapter);
		listView.setOnScrollListener(sectionAdapter);
		listView.setOnItemClickListener(this);
		// With no outlets in the room, the empty-state view replaces the list.
		if (deviceModelList.size() == 0) {
			listView.setVisibility(View.GONE);
			findViewById(R.id.tv_no_device).setVisibility(View.VISIBLE);
		}
	}

	private void loadDevice() {
		// Only these two types are queried, in this order, so outlets of the first type are listed
		// first.
		String[] devicetypes = { "OUTLET", "OUTLET_V2" };
		for (String deviceType : devicetypes) {
			List<Device> devices = mRoom.getDeviceByType(
					SelectHumidistatDeviceActivity.this, deviceType);
			for (Device obj : devices) {
				LightDeviceStatus dm = new LightDeviceStatus();
				dm.deviceModel = obj;
				deviceModelList.add(dm);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Flips the row's flag and swaps its status icon directly on the tapped view. The adapter
		// is not notified.
		LightDeviceStatus status = deviceModelList.get(position);
		if (status.isChecked) {
			status.isChecked = false;
			CustomeImageView img = (CustomeImageView) view
					.findViewById(R.id.status);
			img.setImageResource(R.drawable.zq_radius, R.drawable.zq_radius);
		} else {
			status.isChecked = true;
			CustomeImageView img = (CustomeImageView) view
					.findViewById(R.id.status);
			img.setImageResource(R.drawable.zq_setting_ok_icon,
					R.drawable.zq_setting_ok_icon);

		}
	}

	public void back(View v) {
		finish();
	}

	/**
	 * Builds the result from the checked entries in list order. Each result carries only the
	 * device id. If nothing is checked, an empty list is returned.
	 */
	public void onSave(View v) {
		List<ConstantHumidityDevice> datas = new ArrayList<ConstantHumidityDevice>();
		for (LightDeviceStatus status : deviceModelList) {
			if (status.isChecked) {
				ConstantHumidityDevice device = new ConstantHumidityDevice();
				device.setDeviceId(status.deviceModel.getId());
				datas.add(device);
			}

		}
		Intent intent = new Intent();
		// The cast works because ArrayList implements Serializable.
		intent.putExtra("data", (Serializable) datas);
		setResult(RESULT_OK, intent);
		finish();
	}
}

/*
 * Builds one flat list of everything a switch key can be bound to, with all scenes first and then
 * one entry per device channel, and shows it in a plain list. Device channels are clones of the
 * stored devices, each renamed to one part of the split name and numbered by `switchNum`. Tapping
 * a row hands that list object back to the caller and closes the screen, so the row position and
 * the `targets` index must stay the same.
 */
package com.evsabex.ismartandroid2.ui.activity.touchswitch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.BaseModel;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks what one key of a touch switch or hotel RCU drives: a scene, or one channel of a device
 * (a device named "a&&b" has one entry per channel). The device at extra "addr" itself is left
 * out. Returns the pick as Serializable "target".
 */
public class TouchSwitchSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Holds both `Scene` and `Device` objects, and its order is the list's row order, which
	 * `onItemClick` relies on.
	 */
	private List<BaseModel> targets = new ArrayList<BaseModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_touch_switch_select);
		((TextView) findViewById(R.id.title)).setText(R.string.touch_switch_select_title);
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// With no extras, `addr` stays null, `equals(null)` is false for every device, and no
		// device is left out.
		String addr = getIntent().getExtras() == null ? null : getIntent().getExtras().getString("addr");
		targets.addAll(SceneManager.getInstance(this).getScenes());
		for (Device device : RoomManager.getInstance(this).getAllDevices()) {
			// Devices of type 0 are skipped along with the device whose address equals `addr`.
			if (device.getDevicetype() == 0 || device.getAddr().equals(addr)) {
				continue;
			}
			// "Hall&&Porch" splits into two entries, "Hall" with `switchNum` 0 and "Porch" with
			// `switchNum` 1; a name without "&&" gives one entry with `switchNum` 0.
			String[] names = device.getName().split("&&");
			for (int i = 0; i < names.length; i++) {
				try {
					// A clone is renamed and numbered, so the device object held by `RoomManager`
					// keeps its own name.
					Device channel = (Device) device.clone();
					channel.setName(names[i]);
					channel.switchNum = i;
					targets.add(channel);
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}
		}
		ListView list = (ListView) findViewById(R.id.select_list);
		list.setAdapter(new ArrayAdapter<BaseModel>(this, android.R.layout.simple_list_item_1, targets) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView v = (TextView) super.getView(position, convertView, parent);
				v.setText(nameOf(getItem(position)));
				return v;
			}
		});
		list.setOnItemClickListener(this);
	}

	private String nameOf(BaseModel target) {
		if (target instanceof Device) {
			return ((Device) target).getName();
		}
		// Any target that is not a `Device` is cast to `Scene`, so the list must hold only these
		// two kinds.
		String name = ((Scene) target).getName();
		return name.startsWith("ixdelor_") ? SystemUtil.getStringByName(this, name) : name;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		data.putExtra("target", targets.get(position));
		setResult(RESULT_OK, data);
		finish();
	}
}

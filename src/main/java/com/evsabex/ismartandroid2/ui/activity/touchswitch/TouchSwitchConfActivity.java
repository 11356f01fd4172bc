/*
 * Lets the user pick what each button of a touch switch should trigger, then hands the picks to
 * TouchSwitchMatchingActivity. The "barcode" extra is JSON whose "tp" value decides how many rows
 * are shown and sets size. Clicking row n starts TouchSwitchSelectActivity with request code n,
 * and onActivityResult stores the chosen Device or Scene in targets[n] and shows its name. toMatch
 * forwards the picks for the first size rows together with the barcode.
 */
package com.evsabex.ismartandroid2.ui.activity.touchswitch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixdelor.ismartandroid2.model.BaseModel;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;

import java.util.Map;

/**
 * 触摸开关配置页
 *
 */
public class TouchSwitchConfActivity extends Activity implements View.OnClickListener {

	private static final String TAG = null;

	private TextView rows[];
	/**
	 * One slot per row, indexed the same way as rows and as the request codes 0 to 5 used by
	 * onClick.
	 */
	private BaseModel targets[] = new BaseModel[6];
	private String mBarcode;
	/**
	 * Stays 1 when tp matches none of the TouchSwitch2 to TouchSwitch6 names, so toMatch only
	 * considers the first row.
	 */
	private int size = 1; //默认1个按钮
	private String mDeviceType; //触摸开关devicetype

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.add_device_touchswitch);
		super.onCreate(savedInstanceState);
		rows = new TextView[6];

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.zq_touch_title);

		findViewById(R.id.editBtn).setVisibility(View.INVISIBLE);

		Bundle bl = getIntent().getExtras();
		mBarcode = bl.getString("barcode");
		GLog.i("", mBarcode);

		// The barcode is parsed as a flat JSON object of string values. Only "tp" is used here,
		// and the whole string is passed on unchanged in toMatch.
		Map<String, String> map = (Map<String, String>) JSON.parse(mBarcode);
		mDeviceType = map.get("tp");

		rows[0] = (TextView) findViewById(R.id.comboBox1);
		rows[0].setOnClickListener(this);

		rows[1] = (TextView) findViewById(R.id.comboBox2);
		rows[1].setOnClickListener(this);

		rows[2] = (TextView) findViewById(R.id.comboBox3);
		rows[2].setOnClickListener(this);

		rows[3] = (TextView) findViewById(R.id.comboBox4);
		rows[3].setOnClickListener(this);

		rows[4] = (TextView) findViewById(R.id.comboBox5);
		rows[4].setOnClickListener(this);

		rows[5] = (TextView) findViewById(R.id.comboBox6);
		rows[5].setOnClickListener(this);

		// Each type shows rows 2 up to its button count and sets size to match, compared
		// case-insensitively. For example "touchswitch4" shows rows 2, 3 and 4 and sets size to 4.
		if (mDeviceType.equalsIgnoreCase("TouchSwitch2")) {
			findViewById(R.id.row2).setVisibility(View.VISIBLE);
			size = 2;
		} else if ("TouchSwitch3".equalsIgnoreCase(mDeviceType)) {
			findViewById(R.id.row2).setVisibility(View.VISIBLE);
			findViewById(R.id.row3).setVisibility(View.VISIBLE);
			size = 3;
		} else if ("TouchSwitch4".equalsIgnoreCase(mDeviceType)) {
			findViewById(R.id.row2).setVisibility(View.VISIBLE);
			findViewById(R.id.row3).setVisibility(View.VISIBLE);
			findViewById(R.id.row4).setVisibility(View.VISIBLE);
			size = 4;
		} else if ("TouchSwitch5".equalsIgnoreCase(mDeviceType)) {
			findViewById(R.id.row2).setVisibility(View.VISIBLE);
			findViewById(R.id.row3).setVisibility(View.VISIBLE);
			findViewById(R.id.row4).setVisibility(View.VISIBLE);
			findViewById(R.id.row5).setVisibility(View.VISIBLE);
			size = 5;
		} else if ("TouchSwitch6".equalsIgnoreCase(mDeviceType)) {
			findViewById(R.id.row2).setVisibility(View.VISIBLE);
			findViewById(R.id.row3).setVisibility(View.VISIBLE);
			findViewById(R.id.row4).setVisibility(View.VISIBLE);
			findViewById(R.id.row5).setVisibility(View.VISIBLE);
			findViewById(R.id.row6).setVisibility(View.VISIBLE);
			size = 6;
		}

		ImageButton backBtn = (ImageButton)this.findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			//选择的目标，可能是Scene，也可能是Device
			BaseModel target = (BaseModel)data.getSerializableExtra("target");
			// requestCode is used directly as the row index. This works because only onClick
			// starts the picker, and it uses codes 0 to 5.
			TextView row = rows[requestCode];
			targets[requestCode] = target;
			if (target instanceof Device) {
				Device targetDevice = (Device)target;
				row.setText(targetDevice.getName());
			} else {
				// Any target that is not a Device is taken to be a Scene. Scene names starting
				// with "ixdelor_" are looked up as string resources.
				Scene targetScene = (Scene)target;
				String name = targetScene.getName();
				if (name.startsWith("ixdelor_")) {
					name = SystemUtil.getStringByName(this, name);
				}
				row.setText(name);
			}
			// The x and y extras are read as ints and are only logged.
			float x = data.getIntExtra("x", 0);
			float y = data.getIntExtra("y", 0);
			GLog.i(TAG, "touch x:" + x + " y:" + y);
		}
	}

	private void gotoChooseDeviceActivity(int requestCode) {
		Intent i = new Intent(TouchSwitchConfActivity.this, TouchSwitchSelectActivity.class);
		Bundle bundle = new Bundle();
		// The picker gets an empty bundle, so the row is known only through the request code.
		i.putExtras(bundle);
		startActivityForResult(i, requestCode);
	}

	public void toMatch(View view) {
		Intent intent = new Intent(TouchSwitchConfActivity.this, TouchSwitchMatchingActivity.class);
		boolean isCanNext = false;
		Bundle bundle = new Bundle();
		// Only rows below size are sent, and each keeps its own index in the key, so gaps are
		// allowed. For example, picks on rows 0 and 2 of a three-button switch give "target0" and
		// "target2" and no "target1".
		for (int i = 0; i < size; i++) {
			BaseModel target = targets[i];
			if (target != null) {
				bundle.putSerializable("target" + i, target);
				isCanNext = true;
			}
		}
		// At least one row must have a target before matching starts.
		if (!isCanNext) {
			Toast.makeText(this, this.getResources().getString(R.string.zq_add_touch_tip), Toast.LENGTH_SHORT).show();
			return;
		}
		bundle.putInt("size", size);
		intent.putExtra("code", mBarcode);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comboBox1:
			gotoChooseDeviceActivity(0);
			break;
		case R.id.comboBox2:
			gotoChooseDeviceActivity(1);
			break;
		case R.id.comboBox3:
			gotoChooseDeviceActivity(2);
			break;
		case R.id.comboBox4:
			gotoChooseDeviceActivity(3);
			break;
		case R.id.comboBox5:
			gotoChooseDeviceActivity(4);
			break;
		case R.id.comboBox6:
			gotoChooseDeviceActivity(5);
			break;
		}
	}
}

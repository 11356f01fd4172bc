/*
 * Lets the user set one protection threshold of a power control, chosen by the type extra,
 * starting from the current thresholds passed as a serializable value. onCreate reads both extras.
 * getMaxOrMinValue then fills the edit box with the current threshold, sets the unit and stores
 * the allowed range in minValue and maxValue, and getTitleByType supplies the matching title
 * string. Each range is bounded by a neighbouring threshold, so over-voltage must stay above
 * under-voltage. The complete button parses the entry, checks it against the stored range and
 * returns it multiplied by 1000 as a long under the value extra.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.response.PowerControlCaculatorOverloadStatus;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;

public class PowerControlParamsSetingActivity extends Activity {
	private EditText edit;
	/**
	 * Inclusive bounds written by getMaxOrMinValue and read by the complete button; they hold real
	 * values only after onCreate has called that method.
	 */
	private float minValue, maxValue;
	private PowerControlCaculatorOverloadStatus overloadData;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_power_control_params_seting);
		edit = (EditText) findViewById(R.id.edit_view);
		edit.requestFocus();
		TextView title = (TextView) this.findViewById(R.id.title);

		// 1：过压 2：欠压 3：重载 4：轻载 5：无用电
		type = this.getIntent().getIntExtra("type", 1);
		// getMaxOrMinValue reads thresholds from this object for every type from 1 to 5.
		overloadData = (PowerControlCaculatorOverloadStatus) this.getIntent()
				.getSerializableExtra("value");
		title.setText(getTitleByType(type));
		Button btn = (Button) findViewById(R.id.editBtn);
		btn.setText(R.string.complete);

		((ImageButton) this.findViewById(R.id.backBtn)).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						PowerControlParamsSetingActivity.this.finish();
					}
				});
		TextView textView = (TextView) findViewById(R.id.text);

		// Types 1 and 3 label the value as more-than, and every other type as less-than.
		if (type == 1 || type == 3) {
			textView.setText(R.string.more_than);
		} else {
			textView.setText(R.string.less_than);
		}
		TextView valueSize = (TextView) this.findViewById(R.id.value_size);
		// Called before the label is built because it also sets minValue, maxValue, the unit and
		// the prefilled edit text.
		String str = this.getMaxOrMinValue(type);
		valueSize.setText(this.getResources().getString(this.getTitleByType(type))
				+ this.getResources().getString(R.string.setting_value) + str);

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty entry only shows a toast and leaves the screen open.
				if (edit.getText() == null
						|| edit.getText().toString().length() <= 0) {
					Toast.makeText(PowerControlParamsSetingActivity.this,
							R.string.setting_value_can_not_be_null,
							Toast.LENGTH_SHORT).show();
					return;
				}
				float value = 0;
				try {
					value = Float.valueOf(edit.getText().toString());
				} catch (Exception e) {
					
					Toast.makeText(PowerControlParamsSetingActivity.this,
							R.string.please_input_correct_number,
							Toast.LENGTH_SHORT).show();
				}
				GLog.v("LZP","value:"+value+"minValue:"+minValue+"maxValue:"+maxValue);
				// The bounds are inclusive: with minValue 201 and maxValue 265, both 201 and 265
				// pass, while 200.9 is rejected.
				if (!(minValue <= value && value <= maxValue)) {
					Toast.makeText(PowerControlParamsSetingActivity.this,
							R.string.please_input_correct_number,
							Toast.LENGTH_SHORT).show();
					return;
				}
				GLog.v("LZP","value:"+value);
				Intent intent = new Intent();
				// The caller gets the value in thousandths of the shown unit, the same scale the
				// thresholds arrive in, so 230.5 V becomes 230500; the cast truncates toward zero.
				intent.putExtra("value", (long) (value * 1000));
				PowerControlParamsSetingActivity.this
						.setResult(RESULT_OK, intent);
				PowerControlParamsSetingActivity.this.finish();
			}
		});
	}

	// 根据类型填入当前值和单位，设置取值范围并返回范围提示
	private String getMaxOrMinValue(int type) {
		String tip = "";
		TextView textUnit = (TextView) findViewById(R.id.text_unit);
		switch (type) {
		case 1:
			edit.setText(overloadData.getOverVolVal() / 1000 + "");
			textUnit.setText("V");
			// Example: an under-voltage of 200000 gives a lower bound of 200 + 1 = 201, so the tip
			// reads (201V-265V) and minValue is 201.
			tip = "(" + ((int) (overloadData.getUnderVolVal() / 1000) + 1) + "V-265V)";
			minValue = (int) (overloadData.getUnderVolVal() / 1000) + 1;
			maxValue = 265;
			break;
		case 2:
			edit.setText(overloadData.getUnderVolVal() / 1000 + "");
			textUnit.setText("V");
			// The upper bound is one volt below the current over-voltage, so the two voltage
			// limits cannot meet.
			tip = "(85V-" + ((int) (overloadData.getOverVolVal() / 1000) - 1) + "V)";
			minValue = 85;
			maxValue = (int) (overloadData.getOverVolVal() / 1000) - 1;
			break;
		case 3:
			edit.setText(overloadData.getOverLoadVal() / 1000 + "");
			textUnit.setText("W");
			tip = "(" + ((int) (overloadData.getUnderLoadVal() / 1000) + 1)
					+ "W-5000W)";
			minValue = (int) (overloadData.getUnderLoadVal() / 1000) + 1;
			maxValue = 5000;
			break;
		case 4:
			edit.setText(overloadData.getUnderLoadVal() / 1000 + "");
			textUnit.setText("W");
			// The light-load lower bound comes from the no-power threshold and its upper bound
			// from heavy-load, so load limits set here stay in the order no-power < light-load <
			// heavy-load.
			minValue = overloadData.getLoadLoseVal() / 1000 + 1;
			tip = "(" + (int) minValue + "W-"
					+ ((int) (overloadData.getOverLoadVal() / 1000) - 1) + "W)";
			maxValue = (int) (overloadData.getOverLoadVal() / 1000) - 1;
			break;
		case 5:
			edit.setText(overloadData.getLoadLoseVal() / 1000 + "");
			maxValue = (int) (overloadData.getUnderLoadVal() / 1000) - 1;
			minValue = 1;
			tip = "(1W-" + ((int) (overloadData.getUnderLoadVal() / 1000) - 1) + "W)";
			textUnit.setText("W");
			break;
		}
		// Puts the cursor after the prefilled value so typing appends to it.
		edit.setSelection(edit.getText().length());
		return tip;
	}

	private int getTitleByType(int type) {
		// Types other than 1 to 5 fall back to the over-voltage title.
		int title = R.string.string_over_voltage;
		switch (type) {
		case 1:
			title = R.string.string_over_voltage;
			break;
		case 2:
			title = R.string.string_less_voltage;
			break;
		case 3:
			title = R.string.string_heavy_voltage;
			break;
		case 4:
			title = R.string.string_light_voltage;
			break;
		case 5:
			title = R.string.string_unuseless;
			break;
		}
		return title;
	}

}

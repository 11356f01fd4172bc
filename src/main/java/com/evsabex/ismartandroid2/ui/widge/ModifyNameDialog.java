/*
 * A dialog for editing a device's name and alias, which checks both before it closes. Two
 * TextWatchers copy the trimmed text of the edit boxes into the name and aliasName fields, and
 * setName and setAliasName fill in both the field and its box. Pressing OK runs the checks in
 * order: empty name, Constant.checkDeviceName, duplicate names, then a numeric alias. The dialog
 * sets isModify and dismisses itself only when every check passes. Callers read isModify, getName
 * and getAliasName afterwards.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.utils.Constant;
import com.ixdelor.ismartandroid2.utils.NumberUtil;
import com.evsabex.ismartandroid2.R;

public class ModifyNameDialog extends Dialog {
	private View view = null;
	private TextView okTv, cancleTv;
	private EditText nameTv;
	private EditText AliasNameTv;
	private String[] values;
	private int curName;
	private Context context;
	private String name = "";
	private String aliasName = "";
	private Device mDevice;
	/**
	 * Stays false after cancel or a failed check, so callers can tell an accepted edit from a
	 * cancel.
	 */
	private boolean isModify = false;
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ok:
				if("".equals(name)) {
					Toast.makeText(context.getApplicationContext(),
							context.getResources().getString(R.string.input_same_device), Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (!Constant.checkDeviceName(context.getApplicationContext(), name)) {
					return;
				}
				// With a device, duplicates are checked against the sibling names in values and in
				// the room; without one, the next branch checks the room with id 0.
				if(mDevice != null && !checkDeviceName(mDevice.getDevicetype())){
					Toast.makeText(context.getApplicationContext(),
							context.getResources().getString(R.string.same_device), Toast.LENGTH_SHORT)
							.show();
								return;
				}
				if (mDevice == null && !RoomManager.getInstance(context).checkDeviceName(name, 0)) {
					Toast.makeText(context.getApplicationContext(),
							context.getResources().getString(R.string.same_device), Toast.LENGTH_SHORT)
							.show();
				} else {
					// An empty alias is allowed. A non-empty alias that NumberUtil.isNumber
					// accepts shows the no_number toast and keeps the dialog open.
					if(aliasName.isEmpty() || "".equals(aliasName) || !NumberUtil.isNumber(aliasName)) {
						isModify = true;
						ModifyNameDialog.this.dismiss();
					} else {
						Toast.makeText(context.getApplicationContext(),
								context.getResources().getString(R.string.no_number), Toast.LENGTH_SHORT)
								.show();
					}
				}
				break;
			case R.id.cancle:
				ModifyNameDialog.this.dismiss();
				break;
			}
		}
	};

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}


	public ModifyNameDialog(Context context) {
		super(context, R.style.dialog_transparent);
		this.context = context;
		view = LayoutInflater.from(context).inflate(
				R.layout.modify_name_dialog_layout, null);
		this.setContentView(view);
		this.setCanceledOnTouchOutside(false); // 点击对话框外部不取消
		WindowManager.LayoutParams params = getWindow().getAttributes();
		WindowManager windowManager = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
		Display d = windowManager.getDefaultDisplay();
		params.dimAmount = 0.5f;
		// The dialog is 90% of the display width; for example, a 1080 px wide display gives 972
		// px.
		params.width = (int) (d.getWidth() * 0.9);
		getWindow().setAttributes(params);
		initView();
	}

	/**
	 * Without this constructor mDevice stays null, so OK uses the room-wide check instead of the
	 * sibling-name check.
	 */
	public ModifyNameDialog(Context context, Device mDevice, String[] values, int curName) {
		this(context);
		this.mDevice = mDevice;
		this.values = values;
		this.curName = curName;
	}

	private void initView() {
		nameTv = (EditText) view.findViewById(R.id.native_name);
		AliasNameTv = (EditText) view.findViewById(R.id.alias_name);
		cancleTv = (TextView) view.findViewById(R.id.cancle);
		okTv = (TextView) view.findViewById(R.id.ok);

		cancleTv.setOnClickListener(onClickListener);
		okTv.setOnClickListener(onClickListener);

		nameTv.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence text, int arg1, int arg2,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
										  int arg3) {
			}

			@Override
			public void afterTextChanged(Editable edt) {
				// Surrounding spaces are stripped before validation, so "  Lamp " is stored and
				// checked as "Lamp".
				name = edt.toString().trim();
			}
		});


		AliasNameTv.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence text, int arg1, int arg2,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
										  int arg3) {
			}

			@Override
			public void afterTextChanged(Editable edt) {
				aliasName = edt.toString().trim();
			}
		});
	}

	public void setName(String name) {
		this.name = name;
		// The add_name placeholder is shown as a hint rather than text, but the field still holds
		// it, so pressing OK without typing validates the placeholder string.
		if (name.equals(context.getString(R.string.add_name))) {
			nameTv.setHint(R.string.add_name);
		} else {
			nameTv.setText(name);
			nameTv.setSelection(name.length());// 将光标移至文字末尾

		}
	}

	public void setAliasName(String aliasName) {
		this.aliasName = aliasName;
		if (aliasName.equals(context.getString(R.string.add_name))) {
			AliasNameTv.setHint(R.string.add_name);
		} else {
			AliasNameTv.setText(aliasName);
			AliasNameTv.setSelection(aliasName.length());// 将光标移至文字末尾

		}
	}

	public boolean isModify(){
		return isModify;
	}

	public String getName(){
		return name;
	}

	public String getAliasName() {
		return aliasName;
	}

	/**
	 * The device type sets the highest index of values to compare: 25/30 gives 1, 26/31 gives 2,
	 * 27/28 gives 3, and any other type gives 0. The loop skips index curName and compares
	 * ignoring case. For example, with type 26, curName 1, name "fan" and values {"Fan","X","Y"},
	 * index 2 differs, index 1 is skipped and index 0 matches, so the method returns false. values
	 * must hold at least count+1 entries.
	 */
	private boolean checkDeviceName(int deviceType){
		int count = 0;

		if(30 == deviceType || 25 == deviceType){
			count = 1;
		}else if(31 == deviceType || 26 == deviceType){
			count = 2;
		}else if(28 == deviceType || 27 == deviceType){
			count = 3;
		}

		for(int i = count; i >= 0; i--){
			if(curName != i && name.equalsIgnoreCase(values[i].toString())){
				return false;
			}
		}
		// The room-wide check passes mDevice's id.
		if (!RoomManager.getInstance(context).checkDeviceName(name, mDevice.getId())) {
			return false;
		}

		return true;
	}
}

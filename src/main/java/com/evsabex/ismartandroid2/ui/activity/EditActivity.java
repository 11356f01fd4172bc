/*
 * Shows an edit menu with brand, learn and delete rows. The brand row opens BrandActivity with a
 * message and button label. The learn row returns result code 1 to the caller and closes. The
 * delete row does nothing, and the back button closes without setting a result.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.activity.ir.BrandActivity;

import java.util.Map;

public class EditActivity extends Activity implements View.OnClickListener{
	private LinearLayout brandLyt, delDeviceLyt;
	private RelativeLayout studyLyt;
	private iSmartApplication isapp;
	private TextView brandText;
	private Map<String ,String> device;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_layout);
		// The cast requires the manifest's application class to be iSmartApplication.
		isapp = (iSmartApplication) getApplication();
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		brandLyt = (LinearLayout) findViewById(R.id.brand_layout);
		studyLyt = (RelativeLayout) findViewById(R.id.study_layout);
		delDeviceLyt = (LinearLayout) findViewById(R.id.del_device_layout);
		brandText = (TextView) findViewById(R.id.choose_equipment);
		
		brandLyt.setOnClickListener(this);
		studyLyt.setOnClickListener(this);
		delDeviceLyt.setOnClickListener(this);
		
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.brand_layout:
			gotoActivity(BrandActivity.class);
			break;
		case R.id.study_layout:
			// The result is set before finish so the calling activity receives code 1 in its
			// onActivityResult.
			setResult(1);
			finish();
			break;
		case R.id.del_device_layout:
			break;
		default:
			break;
		}
	}
	
	/**
	 * Starts the given activity with a fixed message and button label under "replaceTip" and
	 * "sureText". The same extras are sent whatever class is passed.
	 */
	private void gotoActivity(Class<?> cl){
		Intent intent = new Intent(EditActivity.this, cl);
		Bundle bundle = new Bundle();
		bundle.putString("replaceTip", getResources().getString(R.string.login_no_title));
		bundle.putString("sureText", getResources().getString(R.string.login_go));
		intent.putExtras(bundle);
		startActivity(intent);
	}
}

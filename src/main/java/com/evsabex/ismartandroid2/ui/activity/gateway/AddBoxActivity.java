/*
 * Collects a name for a gateway before its rooms are chosen. onCreate copies the gateway's
 * address, IP, port, type and version from the intent extras. The next button resolves the name,
 * with an empty field meaning the default gateway string, and rejects it if it is invalid or
 * already taken. It then forwards the same extras plus "boxTitle" to AssociateRoomActivity, while
 * the ignore link just closes the screen.
 */
package com.evsabex.ismartandroid2.ui.activity.gateway;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.utils.Constant;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;

public class AddBoxActivity extends Activity implements View.OnClickListener{
	private String gateIpAddr;
	private String gateAddr;//zhujiamac
	private int gatePort;
	private EditText boxEditText;

	private int bindBoxSize = 0;
	private String deviceType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_box_layout);
			((iSmartApplication)getApplication()).setBoxActivity(this);
		    Bundle bundle = getIntent().getExtras();
		    if(bundle!=null){
		    	gateAddr = bundle.getString("gateaddr");
		    	gateIpAddr = bundle.getString("gateipaddr");
				gatePort = bundle.getInt("gateport");
		    	deviceType = bundle.getString("deviceType");
		        // Only the low 8 bits survive the byte cast, and gotoActivity widens the value
		        // back to int, so 200 arrives there as -56.
		        deviceVersion = (byte) bundle.getInt("deviceVersion");
		    	GLog.d("TAG", "gateaddr ======= "+gateAddr+"  gateipaddr==== "+gateIpAddr+
		    			"   gateport===== "+gatePort + " bindBoxSize===" + bindBoxSize);
		    }
		    initView();
	}
	private byte deviceVersion;
	private void initView() {
		((Button)findViewById(R.id.next_btn)).setOnClickListener(this);
		boxEditText = (EditText) findViewById(R.id.box_name_edit);
		((TextView)findViewById(R.id.ignore_gateway)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.next_btn){
			gotoActivity();
		}
	}

	private void gotoActivity() {
		Bundle bundle = new Bundle();
		// Only a truly empty field takes the default; the default name still goes through the
		// duplicate check but skips Constant.checkDeviceName.
		if(boxEditText.getText().toString().equals("")){//如果没有输入，取默认值存储。
			String name = getResources().getString(R.string.default_gate);
			if(isHasBoxName(name)){
				Toast.makeText(AddBoxActivity.this, getResources().getString(R.string.same_device), Toast.LENGTH_SHORT).show();
				return;
			}
			bundle.putString("boxTitle", name);
		}else{
			String editIDStr = boxEditText.getText().toString();
			// A false result just stops here; this class shows no toast of its own for it.
			if (!Constant.checkDeviceName(AddBoxActivity.this,editIDStr)) {
				return;
			}
			if(isHasBoxName(editIDStr)){
				Toast.makeText(AddBoxActivity.this, getResources().getString(R.string.same_device), Toast.LENGTH_SHORT).show();
				return;
			}
			bundle.putString("boxTitle", editIDStr);
		}
		bundle.putString("gateaddr", gateAddr);
		bundle.putString("gateipaddr", gateIpAddr);
		bundle.putInt("gateport", gatePort);
		bundle.putString("deviceType", deviceType);
		bundle.putInt("deviceVersion", deviceVersion);
		Intent intent = new Intent(this, AssociateRoomActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * True when RoomManager.checkDeviceName reports the name unusable for id 0, which callers
	 * treat as a duplicate.
	 */
	private boolean isHasBoxName(String boxTitle){
		return !RoomManager.getInstance(this).checkDeviceName(boxTitle, 0);
	}
}

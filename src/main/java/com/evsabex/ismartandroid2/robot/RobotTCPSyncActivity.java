/*
 * Sends a user name and password over TCP to the robot whose IP arrives in the intent extras, and
 * reports progress and the result in the tips text. onCreate reads "ip", creates a
 * RobotTCPClientServer and registers this activity as its listener. Text watchers keep strName and
 * strPwd in step with the two fields and show or hide the clear buttons. A sysBtn tap validates
 * the values, sets isSync and calls sendData. robotTcpResult clears isSync and shows the outcome
 * on the UI thread. onDestroy releases the client.
 */
package com.evsabex.ismartandroid2.robot;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.robot.server.RobotTCPClientServer;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;

public class RobotTCPSyncActivity extends BaseActivity implements RobotTCPClientServer.RobotTcpListener,View.OnClickListener{
	private final static String TAG =RobotTCPSyncActivity.class.getSimpleName();
	private EditText nameEt,passwordEt;
	private ImageButton mClearName,mClearPwd;
	private Button sysBtn;
	/**
	 * Hold the trimmed field text, updated in afterTextChanged; they start as "" so checkString
	 * rejects a send before anything is typed.
	 */
	private String strName="",strPwd="";
	/**
	 * Blocks repeated sends: it is set just before sendData and cleared only when robotTcpResult
	 * reports back.
	 */
	private boolean isSync=false;
	private RobotTCPClientServer tcpClientServer;
	private TextView tips;
	/**
	 * Stays null when the intent has no extras, and is passed to sendData unchanged.
	 */
	private String ip;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_robot_sync_layout);
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			ip = bundle.getString("ip");
		}
		tcpClientServer=new RobotTCPClientServer();
		tcpClientServer.setRobotTcpListener(this);
		initView();
	}
	
	@SuppressLint("StringFormatInvalid")
	private void initView(){
		TextView textTv=(TextView) findViewById(R.id.text);
		// Fills the placeholder in the please_sys_data template with the ROBOT string.
		textTv.setText(String.format(getString(R.string.please_sys_data), getString(R.string.ROBOT)));
		tips=(TextView) findViewById(R.id.tips);
		nameEt = (EditText) findViewById(R.id.gateway_account);
		passwordEt = (EditText) findViewById(R.id.gateway_passward);
		mClearName=(ImageButton) findViewById(R.id.clear1);
		mClearPwd=(ImageButton) findViewById(R.id.clear2);

		mClearName.setOnClickListener(this);
		mClearPwd.setOnClickListener(this);
		sysBtn = (Button) findViewById(R.id.sysBtn);
		sysBtn.setOnClickListener(this);

		nameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// A clear button shows only while its field has focus and non-blank text, and it
				// hides as soon as focus leaves.
				if(!hasFocus){
					mClearName.setVisibility(View.GONE);
				}else{
					int length = nameEt.getText().toString().trim().length();
					if(length>0){
						mClearName.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		nameEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Emptying the name also empties the password field; that triggers the password
				// watcher, which resets strPwd to "" and hides its clear button.
				if(s == null || s.length() == 0){
					passwordEt.setText("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The value is trimmed, so a name of only spaces counts as empty: it hides the
				// clear button and fails checkString.
				strName = s.toString().trim();
				if(strName.length()>0){
					mClearName.setVisibility(View.VISIBLE);
				}else{
					mClearName.setVisibility(View.GONE);
				}
			}
		});
		
		passwordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					mClearPwd.setVisibility(View.GONE);
				}else{
					int length = passwordEt.getText().toString().trim().length();
					if(length>0){
						mClearPwd.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		passwordEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				strPwd = s.toString().trim();
				if(strPwd.length()>0){
					mClearPwd.setVisibility(View.VISIBLE);
				}else{
					mClearPwd.setVisibility(View.GONE);
				}
			}
		});

	}
	/**
	 * Returns false when either value is empty. Both arguments come from String fields that start
	 * as "" and are only set from Editable.toString(), so neither is null here.
	 */
	private boolean checkString(String name,String pwd){
		if(name.equals("")||pwd.equals("")){
			return false;
		}else{
			return true;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.clear1:
			nameEt.setText("");
			break;
		case R.id.clear2:
			passwordEt.setText("");
			break;
		case R.id.sysBtn:
			if(!checkString(strName,strPwd)){
				SystemUtil.toast(this, getString(R.string.user_or_pwd_not_null),Toast.LENGTH_SHORT);
				return;
			}
			// While a send is pending, more taps only re-run validation and do nothing else; tips
			// switches to the sync_now text.
			if(!isSync){
				isSync=true;
				tips.setText(getString(R.string.sync_now));
				tcpClientServer.sendData(ip, strName, strPwd);
			}
		    break;
		}
	}
	@Override
	public void robotTcpResult(final int status) {
		GLog.i(TAG,"-----status:"+status);
		isSync=false;
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(status==2){
					tips.setText(getString(R.string.sync_success));
				}else{
					tips.setText(getString(R.string.failed));
				}
			}
			
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the TCP client after the base teardown; the client was created in onCreate, so
		// it is non-null here.
		tcpClientServer.destory();
	}

}

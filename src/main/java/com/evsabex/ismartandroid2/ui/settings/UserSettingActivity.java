/*
 * Account screen that shows the login name saved in the "CONFIG" preferences and sends taps on its
 * rows to ActivityManager screen ids. Logout clears the application's current user and the saved
 * password, then closes.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.manager.ActivityManager;

/**
 * Account page of the logged-in user: user QR code, manager password, linked accounts and
 * logout. Logging out forgets the user and the saved password; the name stays for the next login.
 */
public class UserSettingActivity extends Activity implements View.OnClickListener {

	/**
	 * The application object holds the logged-in user that other screens share, and logout clears
	 * it here.
	 */
	private iSmartApplication isapp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_setting);
		isapp = (iSmartApplication) getApplication();
		((TextView) findViewById(R.id.title)).setText(R.string.user_setting_title);
		// An empty name is shown when no login name has been stored.
		SharedPreferences sp = getSharedPreferences("CONFIG", MODE_PRIVATE);
		((TextView) findViewById(R.id.user_name)).setText(sp.getString("login_name", ""));
		findViewById(R.id.backBtn).setOnClickListener(this);
		findViewById(R.id.user_qrcode_layout).setOnClickListener(this);
		findViewById(R.id.manager_pwd_layout).setOnClickListener(this);
		findViewById(R.id.account_association_layout).setOnClickListener(this);
		findViewById(R.id.logout_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.backBtn) {
			finish();
		} else if (id == R.id.user_qrcode_layout) {
			ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_USER_QRCODE, null);
		} else if (id == R.id.manager_pwd_layout) {
			ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_MANAGER_PWD, null);
		} else if (id == R.id.account_association_layout) {
			ActivityManager.gotoActivity(this, ActivityManager.ACTIVITY_ACCOUNT_ASSOCIATION, null);
		} else if (id == R.id.logout_btn) {
			isapp.setIsmartuser(null);
			// In SharedPreferences, putting null removes the key. commit writes synchronously
			// before finish, and "login_name" is left in place.
			getSharedPreferences("CONFIG", MODE_PRIVATE).edit().putString("login_password", null).commit();
			finish();
		}
	}
}

/*
 * Lets the user change the gateway's login password by typing the old password, a new one and a
 * confirmation. A TextWatcher on each field updates that field's check icon and two flags on each
 * text change, and checkOkBtn enables the OK button only when both flags are set. Pressing OK
 * rejects a new password equal to the old, encrypts both with Encoder.encryptDES and sends them
 * through GatewaySettingsManger. On a true result the new password is saved in the "CONFIG"
 * preferences under a key built from the gateway's address, which is also where the old-password
 * check reads from, and the screen closes.
 */
package com.evsabex.ismartandroid2.ui.activity.gateway;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.gateway.GatewaySettingsManger;
import com.ixdelor.ismartandroid2.utils.Encoder;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.widge.LoadDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class GatewayResetPasswordActicity extends BaseActivity implements View.OnClickListener {
	private ImageButton back;
	private EditText reset_password;
	private EditText reset_again_password;
	private ImageView pwdCheck;
	private ImageView pwdCheckAgain;
	/**
	 * passFlag is true while the new password meets its rules; passAgainFlag is true while the
	 * confirmation matches it. Both must hold to enable OK.
	 */
	private boolean passFlag = false;// 密码
	private boolean passAgainFlag = false;// 密码
	private Button ok;
	private String verifyCode = null;
	private LoadDialog loadDialog;
	private SharedPreferences gatewayLoginPreferences;
	private Device mDevice;
	private EditText old_password;
	private ImageView pwdOldCheck;
	private String userEmail;
	iSmartApplication isapp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		// Private preferences holding the last saved login password for each gateway, keyed by
		// "gateway_login_password" plus the device address.
		gatewayLoginPreferences = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
		isapp = (iSmartApplication) getApplication();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// The device's address forms the preferences key used both to check the old password
			// and to store the new one.
			mDevice = (Device) bundle.get("DeviceData");
		}
		init();

	}

	private void init() {
		back = (ImageButton) findViewById(R.id.backBtn);
		ok = (Button) findViewById(R.id.ok);
		reset_password = (EditText) findViewById(R.id.reset_password);
		reset_again_password = (EditText) findViewById(R.id.reset_pass_again);
		pwdCheck = (ImageView) findViewById(R.id.pwdCheck);
		pwdCheckAgain = (ImageView) findViewById(R.id.pwdAgainCheck);
		old_password = (EditText) findViewById(R.id.reset_old_password);
		pwdOldCheck = (ImageView) findViewById(R.id.reset_old_password_image);
		back.setOnClickListener(this);
		ok.setOnClickListener(this);
		((LinearLayout) findViewById(R.id.reset_old_password_view)).setVisibility(View.VISIBLE);

		// Each watcher carries its field's id so one class can serve all three fields.
		old_password.addTextChangedListener(new TextWatcherListener(old_password.getId()));
		reset_password.addTextChangedListener(new TextWatcherListener(reset_password.getId()));
		reset_again_password.addTextChangedListener(new TextWatcherListener(reset_again_password.getId()));
//判断按钮是否可用
		ok.setClickable(false);
		ok.setBackgroundResource(R.drawable.zq_public_green_btn_c);
		
	}

	private class TextWatcherListener implements TextWatcher {

		private int id;

		public TextWatcherListener(int id) {
			super();
			this.id = id;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			switch (id) {
			// Matching the stored password only switches the icon between ok and error; it sets no
			// flag, so it does not gate the OK button.
			case R.id.reset_old_password:
				pwdOldCheck.setVisibility(View.VISIBLE);
				String password = gatewayLoginPreferences.getString("gateway_login_password"+mDevice.getAddr(), "");
				if (old_password.getText().toString().equals(password)) {
					pwdOldCheck.setClickable(false);
					pwdOldCheck.setBackgroundResource(R.drawable.zq_setting_ok_icon);
				} else {
					pwdOldCheck.setClickable(true);
					pwdOldCheck.setBackgroundResource(R.drawable.zq_setting_erro_icon);
				}
				break;
			case R.id.reset_password:
				pwdCheck.setVisibility(View.VISIBLE);
				// New password rule: at least 6 characters, no space, and different from the old
				// field, e.g. "abc1234" passes, "abc12" is too short and "abc 1234" has a space.
				if (reset_password.getText().toString().length() >= 6 && !reset_password.getText().toString().equals(old_password.getText().toString())
						&&!reset_password.getText().toString().contains(" ")) {
					pwdCheck.setClickable(false);
					pwdCheck.setBackgroundResource(R.drawable.zq_setting_ok_icon);
					passFlag = true;
				} else {
					pwdCheck.setClickable(true);
					pwdCheck.setBackgroundResource(R.drawable.zq_setting_erro_icon);
					passFlag = false;
				}
				// >>>>>>>>>>>>
				if (reset_again_password.getText().toString().length() > 0) {
					pwdCheckAgain.setVisibility(View.VISIBLE);
					if (reset_password.getText().toString().equals(reset_again_password.getText().toString())) {
						pwdCheckAgain.setClickable(false);
						pwdCheckAgain.setBackgroundResource(R.drawable.zq_setting_ok_icon);
						passAgainFlag = true;
					} else {
						pwdCheckAgain.setClickable(true);
						pwdCheckAgain.setBackgroundResource(R.drawable.zq_setting_erro_icon);
						passAgainFlag = false;
					}
				}
				break;
			case R.id.reset_pass_again:
				pwdCheckAgain.setVisibility(View.VISIBLE);
				if (reset_again_password.getText().toString().equals(reset_password.getText().toString())) {
					pwdCheckAgain.setClickable(false);
					pwdCheckAgain.setBackgroundResource(R.drawable.zq_setting_ok_icon);
					passAgainFlag = true;
				} else {
					pwdCheckAgain.setClickable(true);
					pwdCheckAgain.setBackgroundResource(R.drawable.zq_setting_erro_icon);
					passAgainFlag = false;
				}
				break;

			default:
				break;
			}

			// Every text change in any of the three fields re-evaluates whether OK is enabled.
			checkOkBtn();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}

	/**
	 * Enables OK and swaps to the active background only when both flags hold; otherwise disables
	 * it with the dimmed background.
	 */
	public void checkOkBtn() {
		if (passFlag  && passAgainFlag) {
			ok.setClickable(true);
			ok.setBackgroundResource(R.drawable.zq_public_green_btn);
		} else {
			ok.setClickable(false);
			ok.setBackgroundResource(R.drawable.zq_public_green_btn_c);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.pwdAgainCheck:
			reset_again_password.setText("");
			reset_again_password.requestFocus();
			pwdCheckAgain.setVisibility(View.GONE);
			break;
		case R.id.pwdCheck:
			reset_password.setText("");
			reset_password.requestFocus();
			pwdCheck.setVisibility(View.GONE);
			break;
		case R.id.ok:
			String newPassword = reset_password.getText().toString();
			String oldPassword = old_password.getText().toString();

			// The old-password watcher does not recompute passFlag, so editing the old field after
			// the new one can make them equal while the flag stays true; this check catches that
			// case.
			if (newPassword.equals(oldPassword)) {
				Toast.makeText(GatewayResetPasswordActicity.this, R.string.old_password_must_not_same, Toast.LENGTH_SHORT).show();
				return;
			} else {
				resetPassword();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Shows the dialog, encrypts both passwords and sends the change; success saves the new
	 * password locally and closes the screen, while a false result shows the gateway's error text.
	 */
	public void resetPassword() {
		if(loadDialog == null){
			loadDialog = new LoadDialog(this);
		}
		loadDialog.setText(getString(R.string.gateway_modify_password));
		loadDialog.show();

		String oldPassword = old_password.getText().toString();
		final String password = reset_password.getText().toString();
		try {
			// Both passwords are DES-encrypted through Encoder and stripped of newline characters
			// before being sent.
			String oldEncryPwd = Encoder.encryptDES(oldPassword).replace("\n", "");
			String newEncryPwd = Encoder.encryptDES(password).replace("\n", "");

			// Hides the soft keyboard from the focused view before the request goes out.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// 隐藏软键盘
			imm.hideSoftInputFromWindow(GatewayResetPasswordActicity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			GatewaySettingsManger.getInstance().setLoginPassword(oldEncryPwd, newEncryPwd, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable error, String content) {
					loadDialog.dismiss();
					SystemUtil.toast(GatewayResetPasswordActicity.this, getString(R.string.gateway_modify_password_fail), Toast.LENGTH_SHORT);
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					loadDialog.dismiss();
					try {
						JSONObject jObject = new JSONObject(content);
						if (jObject.getBoolean("result")) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									SystemUtil.toast(GatewayResetPasswordActicity.this, getString(R.string.gateway_modify_password_success), Toast.LENGTH_SHORT);

									// Stores the plain new password so the old-password check on
									// this screen matches it the next time it is opened for this
									// gateway.
									SharedPreferences.Editor editor = gatewayLoginPreferences.edit();
									editor.putString("gateway_login_password"+mDevice.getAddr(), reset_password.getText().toString());
									editor.commit();
									finish();
								}
							});
						} else {
							SystemUtil.toast(GatewayResetPasswordActicity.this, jObject.getString("err"), Toast.LENGTH_SHORT);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e1) {
			// Exceptions from encryption, the keyboard call or starting the request are only
			// printed here.
			e1.printStackTrace();
		}
	}
}

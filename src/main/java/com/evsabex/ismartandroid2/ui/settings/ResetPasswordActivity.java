/*
 * Lets the user set a new account password, either as a change that also shows an old-password
 * field (no VerifyCode extra) or as a recovery step carrying a verification code. Each password
 * field has a TextWatcherListener that validates it, updates a check icon and sets passFlag or
 * passAgainFlag, and checkOkBtn enables OK only when both are true. Tapping OK shows a progress
 * dialog and calls RemoteUserService.ResetPassword. The callback builds a TipDialog message and,
 * on success, may rewrite the cached user and saved login. onActivityResult closes the screen once
 * TipDialog reports SUCCESS.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.NetworkUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.iSmartUser;
import com.evsabex.ismartandroid2.ui.widge.TipDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends Activity implements OnClickListener
{

	private ImageButton back;
	private String userEmail;
	/**
	 * The CONFIG preferences; their login_password entry is compared with the old-password field
	 * and rewritten after a successful reset.
	 */
	private SharedPreferences loginPreferences;
	private ProgressDialog progressDialog;
	iSmartApplication isapp;
	private ImageView pwdCheck, pwdAgainCheck, pwdOldCheck;
	private Button ok;
	private EditText reset_password, reset_again_password, old_password;
	/**
	 * True while the new password passes its rules; together with passAgainFlag it decides whether
	 * OK is enabled.
	 */
	private boolean passFlag = false;
	private boolean passAgainFlag = false;
	/**
	 * Null means change mode with the old-password field; non-null means recovery mode, and the
	 * value is passed unchanged to the reset request.
	 */
	private String verifyCode = null;
	private int enCrypt = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);

		Bundle data = getIntent().getExtras();
		loginPreferences = getSharedPreferences("CONFIG", MODE_PRIVATE);
		isapp = (iSmartApplication) getApplication();

		// Without extras both verifyCode and userEmail remain null, so the screen runs in change
		// mode and the request is sent with a null email.
		if (data != null)
		{
			verifyCode = data.getString("VerifyCode");
			userEmail = data.getString("UserEmail");
			TextView title = (TextView) findViewById(R.id.title);
			if (verifyCode != null)
			{
				title.setText(getResources().getString(R.string.find_password));
			}
		}

		// Runs after verifyCode is read because init uses it to decide whether the old-password
		// row is shown and watched.
		init();
	}

	private void init()
	{
		back = (ImageButton) this.findViewById(R.id.backBtn);
		ok = (Button) findViewById(R.id.ok);
		reset_password = (EditText) findViewById(R.id.reset_password);
		reset_again_password = (EditText) findViewById(R.id.reset_pass_again);
		pwdCheck = (ImageView) findViewById(R.id.pwdCheck);
		pwdAgainCheck = (ImageView) findViewById(R.id.pwdAgainCheck);

		old_password = (EditText) findViewById(R.id.reset_old_password);
		pwdOldCheck = (ImageView) findViewById(R.id.reset_old_password_image);

		back.setOnClickListener(this);
		ok.setOnClickListener(this);

		// The old-password row is made visible and watched only in change mode.
		if (verifyCode == null)
		{
			LinearLayout oldPswView = (LinearLayout) findViewById(R.id.reset_old_password_view);
			oldPswView.setVisibility(View.VISIBLE);
			old_password.addTextChangedListener(new TextWatcherListener(old_password.getId()));
		}
		reset_password.addTextChangedListener(new TextWatcherListener(reset_password.getId()));
		reset_again_password.addTextChangedListener(new TextWatcherListener(reset_again_password.getId()));
		// Both flags start false, so OK starts unclickable with the inactive background until the
		// watchers pass both checks.
		ok.setClickable(false);
		ok.setBackgroundResource(R.drawable.zq_public_green_btn_c);
	}

	/**
	 * One watcher class serves all three fields; the view id given at construction picks which
	 * rule runs on each text change, and every change ends in checkOkBtn.
	 */
	private class TextWatcherListener implements TextWatcher
	{
		private int id;

		public TextWatcherListener(int id)
		{
			this.id = id;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			switch (id)
			{
				case R.id.reset_password:
					pwdCheck.setVisibility(View.VISIBLE);
					// The new password must have at least 6 characters, differ from the
					// old-password field and contain no space: "abc12" fails on length, "abc 123"
					// fails on the space.
					if ((reset_password.getText().toString().length() >= 6)
							&& (!reset_password.getText().toString().equals(old_password.getText().toString()))
							&& (!reset_password.getText().toString().contains(" ")))
					{
						// A passing icon is made unclickable; a failing one becomes clickable so
						// onClick can use it to clear the field.
						pwdCheck.setClickable(false);
						pwdCheck.setBackgroundResource(R.drawable.zq_setting_ok_icon);
						passFlag = true;
					}
					else
					{
						pwdCheck.setClickable(true);
						pwdCheck.setBackgroundResource(R.drawable.zq_setting_erro_icon);
						passFlag = false;
					}

					// Editing the first field can make or break the match, so the confirmation is
					// rechecked when it is not empty: with both at "secret1", typing "secret12" in
					// the first field sets passAgainFlag false.
					if (reset_again_password.getText().toString().length() > 0)
					{
						pwdAgainCheck.setVisibility(View.VISIBLE);
						if (reset_password.getText().toString()
								.equals(reset_again_password.getText().toString()))
						{
							pwdAgainCheck.setClickable(false);
							pwdAgainCheck.setBackgroundResource(R.drawable.zq_setting_ok_icon);
							passAgainFlag = true;
						}
						else
						{
							pwdAgainCheck.setClickable(true);
							pwdAgainCheck.setBackgroundResource(R.drawable.zq_setting_erro_icon);
							passAgainFlag = false;
						}
					}

					break;
				case R.id.reset_pass_again:
					pwdAgainCheck.setVisibility(View.VISIBLE);
					if (reset_again_password.getText().toString()
							.equals(reset_password.getText().toString()))
					{
						pwdAgainCheck.setClickable(false);
						pwdAgainCheck.setBackgroundResource(R.drawable.zq_setting_ok_icon);
						passAgainFlag = true;
					}
					else
					{
						pwdAgainCheck.setClickable(true);
						pwdAgainCheck.setBackgroundResource(R.drawable.zq_setting_erro_icon);
						passAgainFlag = false;
					}
					break;
				case R.id.reset_old_password:
					pwdOldCheck.setVisibility(View.VISIBLE);
					String password = loginPreferences.getString("login_password", "");
					// Compared with the saved login password (empty when none is stored); only the
					// icon changes and no flag is set, so this check never enables or disables OK.
					if (old_password.getText().toString().equals(password))
					{
						pwdOldCheck.setClickable(false);
						pwdOldCheck.setBackgroundResource(R.drawable.zq_setting_ok_icon);
					}
					else
					{
						pwdOldCheck.setClickable(true);
						pwdOldCheck.setBackgroundResource(R.drawable.zq_setting_erro_icon);
					}
					break;
				default:
					break;
			}
			checkOkBtn();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{

		}

	}

	/**
	 * Enables OK with the active background only when passFlag and passAgainFlag are both true;
	 * otherwise makes it unclickable with the inactive one.
	 */
	public void checkOkBtn()
	{
		if (passFlag && passAgainFlag)
		{
			ok.setClickable(true);
			ok.setBackgroundResource(R.drawable.zq_public_green_btn);
		}
		else
		{
			ok.setClickable(false);
			ok.setBackgroundResource(R.drawable.zq_public_green_btn_c);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.backBtn:
				finish();
				break;
			case R.id.ok:
				// A new password equal to the old field aborts with a toast before any dialog or
				// request is made.
				if (reset_password.getText().toString().equals(old_password.getText().toString()))
				{
					Toast.makeText(this, R.string.old_password_must_not_same, Toast.LENGTH_SHORT).show();
					return;
				}
				// The progress dialog is created before the request because both callbacks dismiss
				// it.
				createDialog();
				resetPassword();
				break;

			case R.id.pwdCheck: /* 清除按钮 */
				// setText fires the watcher, which shows the error icon and clears passFlag;
				// hiding the icon afterwards keeps it gone, and OK ends up disabled.
				reset_password.setText("");
				reset_password.requestFocus();
				pwdCheck.setVisibility(View.GONE);
				break;
			case R.id.pwdAgainCheck: /* 清除按钮 */
				reset_again_password.setText("");
				reset_again_password.requestFocus();
				pwdAgainCheck.setVisibility(View.GONE);
				break;

			default:
				break;
		}
	}

	public void resetPassword()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

		String oldPsw = old_password.getText().toString();
		String newPsw = reset_password.getText().toString();
		final String email = userEmail;
		RemoteUserService.ResetPassword(email, enCrypt, oldPsw, newPsw, verifyCode, 0,
				new AsyncHttpResponseHandler()
				{
					@Override
					public void onFailure(Throwable arg0, String arg1)
					{
						// Any transport failure shows the send_verifycode_failed text and launches
						// TipDialog with FAIL as request code.
						progressDialog.dismiss();
						Bundle bundle = new Bundle();
						bundle.putString("TipMessage",
								getResources().getString(R.string.send_verifycode_failed));

						Intent intent = new Intent(ResetPasswordActivity.this, TipDialog.class);

						bundle.putBoolean("success", false);
						intent.putExtras(bundle);

						startActivityForResult(intent, TipDialog.FAIL);
					}

					@Override
					public void onSuccess(int statusCode, String content)
					{
						GLog.v("LZP", "statusCode:" + statusCode + " content:" + content.toString());
						progressDialog.dismiss();

						Bundle bundle = new Bundle();
						// RESULT is only the TipDialog request code and becomes SUCCESS only for
						// status 200 with result true; onActivityResult acts on the result code
						// TipDialog returns.
						int RESULT = TipDialog.FAIL;
						if (statusCode == 200)
						{
							JSONObject jsonObject;
							try
							{
								jsonObject = new JSONObject(content);
								boolean result = jsonObject.getBoolean("result");
								if (result)
								{
									bundle.putString("TipMessage", getResources()
											.getString(R.string.reset_password_success));
									RESULT = TipDialog.SUCCESS;
									bundle.putBoolean("success", true);

									// In change mode the cached user and the saved login name and
									// password are replaced with the returned Email, id and
									// UserName plus the new password.
									if (verifyCode == null)
									{
										JSONObject value = new JSONObject(content).getJSONObject("value");
										iSmartUser ismartuser = new iSmartUser();
										ismartuser.setEmail(value.getString("Email"));
										ismartuser.setLoginID(value.getString("id"));
										ismartuser.setPassword(reset_password.getText().toString());
										ismartuser.setUserName(value.getString("UserName"));
										isapp.setIsmartuser(ismartuser);

										Editor editor = loginPreferences.edit();
										editor.putString("login_name", value.getString("UserName"));
										editor.putString("login_password", reset_password.getText().toString());
										editor.commit();
									}
									else
									{
										String oldPassword = loginPreferences.getString("login_password", "");
										// In recovery mode the saved login is updated only if a
										// password was already stored, so a device with no saved
										// login keeps none.
										if (!oldPassword.isEmpty())
										{
											JSONObject value = new JSONObject(content).getJSONObject("value");
											iSmartUser ismartuser = new iSmartUser();
											ismartuser.setEmail(value.getString("Email"));
											ismartuser.setLoginID(value.getString("id"));
											ismartuser.setPassword(reset_password.getText().toString());
											ismartuser.setUserName(value.getString("UserName"));
											isapp.setIsmartuser(ismartuser);

											Editor editor = loginPreferences.edit();
											editor.putString("login_name", value.getString("UserName"));
											editor.putString("login_password", reset_password.getText()
													.toString());
											editor.commit();
										}
									}

								}
								else
								{
									bundle.putString(
											"TipMessage",
											getResources().getString(
													NetworkUtils.getMessageByErrCode(jsonObject
															.getInt("errno"))));
									bundle.putBoolean("success", false);

								}
							}
							catch (JSONException e)
							{
								// Malformed JSON, or a missing value field after success, replaces
								// the message with reset_password_failed and success false, while
								// RESULT keeps the value it had already reached.
								e.printStackTrace();
								bundle.putString("TipMessage",
										getResources().getString(R.string.reset_password_failed));
								bundle.putBoolean("success", false);
							}

						}
						else
						{
							bundle.putString("TipMessage",
									getResources().getString(R.string.reset_password_failed));
							bundle.putBoolean("success", false);
						}
						Intent intent = new Intent(ResetPasswordActivity.this, TipDialog.class);
						intent.putExtras(bundle);

						startActivityForResult(intent, RESULT);
					}
				});
	}

	public void createDialog()
	{
		progressDialog = ProgressDialog.show(ResetPasswordActivity.this, getResources()
						.getString(R.string.is_requesting_data), getResources().getString(
						R.string.please_wait), true, false);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Either mode closes the screen when TipDialog returns SUCCESS; any other result leaves it
		// open for another try.
		if (resultCode == TipDialog.SUCCESS)
		{
			if (verifyCode != null)
			{
				finish();
			}
			else
			{
				finish();
			}
		}

	}
}
